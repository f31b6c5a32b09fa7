// Stand-in for the AndBase library's AbTaskItem: one unit of work for AbTaskQueue.
package com.ab.task;

public class AbTaskItem {

	private AbTaskListListener listener;

	public AbTaskItem() {
	}

	public void setListener(AbTaskListListener listener) {
		this.listener = listener;
	}

	AbTaskListListener getListener() {
		return listener;
	}
}
