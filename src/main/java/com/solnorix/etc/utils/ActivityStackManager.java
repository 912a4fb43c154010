/*
 * Keeps a process-wide record of activities in the order they were pushed, so callers can get the
 * most recent one, check for or finish every activity of one class, or finish them all. The stack
 * is a static field created on the first pushActivity call, and the single instance only gives
 * access to it. Finishing through these methods also removes the entry from the record.
 */
package com.solnorix.etc.utils;

import android.app.Activity;

import com.solnorix.utils.AppLog;

import java.util.Iterator;
import java.util.Stack;

/**
 * Activity管理类
 */
public class ActivityStackManager {

    private static ActivityStackManager instance = new ActivityStackManager();
    private static Stack<Activity> activityStack;

    public static ActivityStackManager getInstance() {
        return instance;
    }

    /**
     * 结束并移除指定类的所有activity
     */
    public void finishActivitiesOf(Class clazz) {
        if (activityStack != null && !activityStack.isEmpty()) {
            // An explicit Iterator is used so that matching entries can be removed during the walk
            // without a ConcurrentModificationException.
            for (Iterator<Activity> iterator = activityStack.iterator();
                    iterator.hasNext(); ) {
                Activity activity = iterator.next();
                // The class must match exactly, so instances of subclasses are left alone.
                if (activity.getClass().equals(clazz)) {
                    // An activity that is already finishing is not finished again, but it is still
                    // dropped from the record.
                    if (!activity.isFinishing()) {
                        activity.finish();
                    }
                    iterator.remove();
                }
            }
        }
    }

    /**
     * 是否有指定类的activity
     */
    public boolean hasActivityOf(Class clazz) {
        if (activityStack != null && !activityStack.isEmpty()) {
            for (Activity activity : activityStack) {
                // An activity that is already finishing counts as absent.
                if (activity.getClass().equals(clazz) && !activity.isFinishing()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 结束指定的Activity
     */
    public void finishActivity(Activity activity) {
        if (activity != null) {
            activity.finish();
            activityStack.remove(activity);
        }
    }

    /**
     * 获取当前Activity（activityStack中最后一个压入的）
     */
    public Activity getTopActivity() {
        Activity activity = null;
        if (!activityStack.empty()) {
            // lastElement is the most recently pushed activity.
            activity = activityStack.lastElement();
        }
        return activity;
    }

    public void pushActivity(Activity activity) {
        if (activityStack == null) {
            activityStack = new Stack<>();
        }
        activityStack.add(activity);
    }

    /**
     * 结束所有Activity
     */
    public void finishAll() {
        AppLog.logDebug(activityStack);
        // Each pass finishes and removes the current top, so the stack shrinks by one each time
        // and activities close newest first.
        while (!activityStack.empty()) {
            finishActivity(getTopActivity());
        }
    }

}
