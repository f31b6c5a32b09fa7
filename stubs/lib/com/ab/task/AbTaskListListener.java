// Stand-in for the AndBase library's AbTaskListListener: the work of an AbTaskItem that produces a
// list in the background and then hands it to the main thread.
package com.ab.task;

import java.util.List;

public abstract class AbTaskListListener {

	/** Runs on AbTaskQueue's worker thread. */
	public abstract List<?> getList();

	/** Runs on the main thread with what getList returned. */
	public abstract void update(List<?> list);
}
