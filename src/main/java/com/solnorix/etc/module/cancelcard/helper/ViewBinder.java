package com.solnorix.etc.module.cancelcard.helper;

import android.view.View;

/**
 * Wrapper interface for view binder. Binds data to specified {@link View}.
 * <tt>T</tt> means the type of the target to bind.
 */
public interface ViewBinder<T> {

    /**
     * Bind view to the data of target
     *
     * @param view   view to be bound
     * @param target target whose data will be bound
     */
    void bind(View view, T target);
}
