/*
 * Keeps a list of the SDK's open activities so they can be finished together. Callers add and
 * remove activities themselves, and the finish methods then finish them and drop them from the
 * list. The single instance is created on first use.
 */
package com.android.mk.game.sdk.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * SDK界面的栈，便于统一关闭
 */
public class MKActivityManager {

	private static MKActivityManager instance;
	private final List<Activity> activityStack = new ArrayList<>();

	public static MKActivityManager getAppManager() {
		if (instance == null) {
			instance = new MKActivityManager();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	public void removeActivity(Activity activity) {
		activityStack.remove(activity);
	}

	/**
	 * 关闭最后加入的Activity
	 */
	public void finishActivity() {
		// On an empty list this does nothing. Otherwise it pops the most recently added entry, so
		// repeated calls finish activities in reverse order of adding.
		if (!activityStack.isEmpty()) {
			Activity activity = activityStack.remove(activityStack.size() - 1);
			activity.finish();
		}
	}

	/**
	 * 关闭该类的所有Activity
	 */
	public void finishActivity(Class<?> cls) {
		// The loop runs over a copy because removing from the list being iterated would throw
		// ConcurrentModificationException. The match is on the exact class, so subclasses are left
		// open.
		for (Activity activity : new ArrayList<>(activityStack)) {
			if (activity.getClass().equals(cls)) {
				activityStack.remove(activity);
				activity.finish();
			}
		}
	}

	public void finishAllActivity() {
		for (Activity activity : new ArrayList<>(activityStack)) {
			activity.finish();
		}
		// Entries are cleared after every finish() call has been made.
		activityStack.clear();
	}
}
