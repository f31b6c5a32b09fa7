// Stand-in for the AndBase library's AbTaskQueue: one worker thread that runs task items in the
// order they are queued; each item's result is handed to its listener on the main thread.
package com.ab.task;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class AbTaskQueue {

	private static AbTaskQueue instance;

	private final ExecutorService worker;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	private AbTaskQueue() {
		worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "AbTaskQueue");
				t.setDaemon(true);
				return t;
			}
		});
	}

	public static synchronized AbTaskQueue getInstance() {
		if (instance == null) {
			instance = new AbTaskQueue();
		}
		return instance;
	}

	/** Queues item: getList runs on the worker thread, then update on the main thread. */
	public void execute(AbTaskItem item) {
		final AbTaskListListener listener = item.getListener();
		if (listener == null) {
			return;
		}
		worker.execute(new Runnable() {
			@Override
			public void run() {
				final List<?> list = listener.getList();
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						listener.update(list);
					}
				});
			}
		});
	}
}
