package com.peltetec.mezone.b.global;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the live activities, so that all of them (or all but one) can be finished at once.
 */
public class ActivityManager {

	private static ActivityManager instance;

	private final List<Activity> activities = new ArrayList<Activity>();

	private ActivityManager() {
	}

	public static synchronized ActivityManager getInstance() {
		if (instance == null) {
			instance = new ActivityManager();
		}
		return instance;
	}

	public synchronized void putActivity(Activity activity) {
		// Each activity is kept once, however often it is put.
		if (!activities.contains(activity)) {
			activities.add(activity);
		}
	}

	public synchronized void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	/** Finishes every live activity. */
	public void exit() {
		exitWithOutActivity(null);
	}

	/** Finishes every live activity except keep. */
	public void exitWithOutActivity(Activity keep) {
		// Loops over a copy taken under the lock, so puts and removes during the loop cannot
		// disturb it, and finish() runs outside the lock.
		List<Activity> list;
		synchronized (this) {
			list = new ArrayList<Activity>(activities);
		}
		for (Activity activity : list) {
			// A null keep (from exit) matches no activity, so all are finished; ones already
			// finishing are skipped.
			if (activity != keep && !activity.isFinishing()) {
				activity.finish();
			}
		}
	}
}
