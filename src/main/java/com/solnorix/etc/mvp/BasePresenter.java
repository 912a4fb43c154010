/*
 * Base presenter that holds its view through a weak reference and records every task it starts, so
 * that detachView can cancel them and release the view.
 */
package com.solnorix.etc.mvp;

import com.solnorix.etc.http.task.PluginHttpTask;
import com.solnorix.etc.http.task.RequestParams;
import com.solnorix.utils.common.check.Checks;
import com.solnorix.utils.collection.CollectionUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BasePresenter<V extends MvpView> {

    private WeakReference<V> viewRef;
    private List<PluginHttpTask> tasks;

    public BasePresenter(V mView) {
        Checks.checkNotNull(mView, MvpView.class.getName() + " cannot be null");
        // The presenter alone does not keep the view alive; getView returns null after detach or
        // once the view is collected.
        this.viewRef = new WeakReference<>(mView);
        // Runs inside the constructor, before a subclass's own field initializers.
        onInit();
    }

    public void onInit() {
    }

    public V getView() {
        return viewRef == null ? null : viewRef.get();
    }

    public void detachView() {
        // After detach, executeTask still works and starts a new task list.
        if (!CollectionUtils.isEmpty(tasks)) {
            for (PluginHttpTask task : tasks) {
                if (task != null) {
                    task.cancelCurTask();
                }
            }
            tasks.clear();
            tasks = null;
        }
        if (viewRef != null) {
            viewRef.clear();
            viewRef = null;
        }
    }

    public void executeTask(PluginHttpTask task, Map<String, Object> params) {
        if(task == null) {
            return;
        }

        // Null params are sent as an empty map.
        if(params == null) {
            params = new HashMap<>();
        }

        // Started before being recorded for later cancellation.
        task.execute(new RequestParams(params));
        if (tasks == null) {
            tasks = new ArrayList<>();
        }
        tasks.add(task);
    }


    public void executeTask(PluginHttpTask task) {
        executeTask(task, null);
    }
}
