// Stand-in for Flurry's analytics FlurryAgent: a plain stand-in of the analytics service. It keeps
// the sessions and events in memory (for this process) and writes each to the log when event
// logging is on.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class FlurryAgent {

	private static final String TAG = "FlurryAgent";

	private static final List<String> sessions = new ArrayList<String>();
	private static final List<String> events = new ArrayList<String>();
	private static int openSessions;
	private static boolean logEvents;
	private static boolean reportLocation;

	private FlurryAgent() {
	}

	public static synchronized void setReportLocation(boolean report) {
		// Only written into later session entries here; the real agent sends the device location
		// with its reports.
		reportLocation = report;
	}

	public static synchronized void setLogEvents(boolean log) {
		logEvents = log;
	}

	/** Opens a session for context (an activity), under the app's API key. */
	public static synchronized void onStartSession(Context context, String apiKey) {
		openSessions++;
		String entry = "start " + context.getClass().getName() + " key=" + apiKey
				+ " reportLocation=" + reportLocation;
		sessions.add(entry);
		log(entry);
	}

	/** Closes the session of context. */
	public static synchronized void onEndSession(Context context) {
		if (openSessions > 0) {
			openSessions--;
		}
		String entry = "end " + context.getClass().getName();
		sessions.add(entry);
		log(entry);
	}

	/** Records an event by name. */
	public static synchronized void logEvent(String eventId) {
		events.add(eventId);
		log("event " + eventId + (openSessions == 0 ? " (no session)" : ""));
	}

	private static void log(String message) {
		if (logEvents) {
			Log.i(TAG, message);
		}
	}
}
