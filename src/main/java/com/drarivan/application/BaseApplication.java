package com.drarivan.application;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * The application (manifest android:name). It keeps the open screens, so that exit() can close them
 * all at once.
 */
public class BaseApplication extends Application {

	private final String TAG = "BaseApplication";
	private static BaseApplication instance = null;
	private final List<Activity> mActivityList = new ArrayList<>();

	public static BaseApplication getInstance() {

		return instance;
	}

	@Override
	public void onCreate() {

		super.onCreate();
		instance = this;
	}

	public void addActivity(Activity activity) {

		if (activity != null && !mActivityList.contains(activity)) {

			mActivityList.add(activity);
		}
	}

	/**
	 * Called from onDestroy: the screen leaves the list, and is finished if it is not already.
	 */
	public void finishActivity(Activity activity) {

		if (activity == null) return;
		mActivityList.remove(activity);
		if (!activity.isFinishing()) {

			activity.finish();
		}
	}

	/**
	 * Finishes every open screen.
	 */
	public void exit() {

		Log.i(TAG, "exit: " + mActivityList.size());
		List<Activity> list = new ArrayList<>(mActivityList);
		mActivityList.clear();
		for (Activity activity : list) {

			if (!activity.isFinishing()) {

				activity.finish();
			}
		}
	}
}
