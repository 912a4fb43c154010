/*
 * Runs work on the Android main thread through one shared Handler bound to the main Looper. Work
 * runs inline when the caller is already on that thread, unless a post is forced.
 */
package com.solnorix.etcobureader.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * UI thread utility methods
 */
public class UIUtils {
	private static final String TAG = "UIUtils";

	private static long lastClickTime;

	private static Handler sHandler = new Handler(Looper.getMainLooper());

	public static Handler getHandler() {
		return sHandler;
	}

	public static Thread getUIThread() {
		return Looper.getMainLooper().getThread();
	}

	public static boolean isOnUIThread() {
		if (Thread.currentThread() == getUIThread()) {
			return true;
		} else {
			return false;
		}
	}

	public static void runOnUIThread(Runnable r) {
		runOnUIThread(r, false);
	}

	/**
	 * A forceDelay of true always posts, so r runs after the caller returns even on the main
	 * thread.
	 */
	public static void runOnUIThread(Runnable r, boolean forceDelay) {
		if (isOnUIThread() && !forceDelay) {
			r.run();
		} else {
			sHandler.post(r);
		}
	}

	public static void runOnUIThreadDelayed(Runnable r, long delayMillis) {
		sHandler.postDelayed(r, delayMillis);
	}

	// 防止重复点击
	public synchronized static boolean isFastClick() {
		long time = System.currentTimeMillis();
		// Calls at 10000 and 11500 ms return false, then true, and the true result leaves
		// lastClickTime unchanged.
		if (Math.abs(time - lastClickTime) < 2 * 1000) {
			return true;
		}
		lastClickTime = time;
		return false;
	}

	private UIUtils() {
	}
}
