/*
 * Contract a presenter uses to drive its screen and reach the host activity.
 */
package com.solnorix.etc.mvp;

import android.app.Activity;

public interface MvpView {

    void showLoading();

    void hideLoading();

    void showMessage(String msg);

    Activity getAct();

}
