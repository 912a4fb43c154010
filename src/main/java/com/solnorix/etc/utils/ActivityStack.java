/*
 * Keeps one process-wide, lazily created stack of activities that callers push onto, then query or
 * finish by exact class, one at a time, or all at once. The stack field is static, and getInstance
 * returns an object with no state of its own, so every caller shares the same list. The stack does
 * not exist until pushActivity first runs, and the class query, finishActivitiesByClass,
 * getTopActivity and finishAll treat that unset stack as empty.
 */
package com.solnorix.etc.utils;

import android.app.Activity;

import com.solnorix.utils.AppLog;

import java.util.Iterator;
import java.util.Stack;

/**
 * Activity栈管理类
 */

public class ActivityStack {

    private static Stack<Activity> activityStack;
    private static ActivityStack instance = new ActivityStack();

    public static ActivityStack getInstance() {
        return instance;
    }

    /**
     * 结束并移除指定类型的Activity
     */
    public void finishActivitiesByClass(Class activityClazz) {
        if (activityStack == null || activityStack.isEmpty()) {
            return;
        }
        // An explicit iterator is used because entries are removed during the walk; removing
        // through the stack itself here would throw ConcurrentModificationException.
        Iterator<Activity> iterator = activityStack.iterator();
        while (iterator.hasNext()) {
            Activity activity = iterator.next();
            // Matching uses exact class equality, so subclasses of activityClazz are left in
            // place.
            if (activity.getClass().equals(activityClazz)) {
                if (!activity.isFinishing()) {
                    activity.finish();
                }
                iterator.remove();
            }
        }
    }

    public boolean hasActivityOfClass(Class activityClazz) {
        if (activityStack == null || activityStack.isEmpty()) {
            return false;
        }
        for (Activity activity : activityStack) {
            // An activity that is already finishing does not count, even while it is still in the
            // stack.
            if (activity.getClass().equals(activityClazz) && !activity.isFinishing()) {
                return true;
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
     * 获取栈顶Activity
     */
    public Activity getTopActivity() {
        if (activityStack != null && !activityStack.empty()) {
            // The last element is the most recently pushed activity.
            return activityStack.lastElement();
        } else {
            return null;
        }

    }

    /**
     * 入栈
     */
    public void pushActivity(Activity activity) {
        if (activityStack == null) {
            activityStack = new Stack<Activity>();
        }
        activityStack.add(activity);
    }

    /**
     * 结束所有Activity
     */
    public void finishAll() {
        AppLog.logDebug(activityStack);
        // Each pass finishes and pops the current top, so activities close newest first until the
        // stack is empty.
        while (activityStack != null && !activityStack.empty()) {
            Activity activity = getTopActivity();
            finishActivity(activity);
        }
    }


}
