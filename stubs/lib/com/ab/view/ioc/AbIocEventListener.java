// Stand-in for the AndBase library's AbIocEventListener: a view listener that calls the handler
// methods named in AbIocView on the handler object (an Activity or Fragment) by reflection.
package com.ab.view.ioc;

import android.view.View;
import android.widget.AdapterView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class AbIocEventListener implements View.OnClickListener, View.OnLongClickListener,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
		AdapterView.OnItemSelectedListener {

	private static final Class<?>[] ITEM_ARGS = { AdapterView.class, View.class, int.class, long.class };

	private final Object handler;
	private String clickMethod;
	private String longClickMethod;
	private String itemClickMethod;
	private String itemLongClickMethod;
	private String selectMethod;
	private String noSelectMethod;

	public AbIocEventListener(Object handler) {
		this.handler = handler;
	}

	public AbIocEventListener click(String method) {
		this.clickMethod = method;
		return this;
	}

	public AbIocEventListener longClick(String method) {
		this.longClickMethod = method;
		return this;
	}

	public AbIocEventListener itemClick(String method) {
		this.itemClickMethod = method;
		return this;
	}

	public AbIocEventListener itemLongClick(String method) {
		this.itemLongClickMethod = method;
		return this;
	}

	public AbIocEventListener select(String method) {
		this.selectMethod = method;
		return this;
	}

	public AbIocEventListener noSelect(String method) {
		this.noSelectMethod = method;
		return this;
	}

	@Override
	public void onClick(View v) {
		invoke(clickMethod, new Class<?>[] { View.class }, v);
	}

	@Override
	public boolean onLongClick(View v) {
		return isTrue(invoke(longClickMethod, new Class<?>[] { View.class }, v));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		invoke(itemClickMethod, ITEM_ARGS, parent, view, position, id);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		return isTrue(invoke(itemLongClickMethod, ITEM_ARGS, parent, view, position, id));
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		invoke(selectMethod, ITEM_ARGS, parent, view, position, id);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		invoke(noSelectMethod, new Class<?>[] { AdapterView.class }, parent);
	}

	private static boolean isTrue(Object result) {
		return result instanceof Boolean && (Boolean) result;
	}

	/** Calls handler.name(args) (any visibility, declared on the handler's class or a superclass). */
	private Object invoke(String name, Class<?>[] types, Object... args) {
		if (name == null || name.length() == 0) {
			return null;
		}
		Method method = null;
		for (Class<?> c = handler.getClass(); c != null && method == null; c = c.getSuperclass()) {
			try {
				method = c.getDeclaredMethod(name, types);
			} catch (NoSuchMethodException e) {
				// look further up
			}
		}
		if (method == null) {
			throw new IllegalStateException("No method " + name + " on " + handler.getClass().getName());
		}
		try {
			method.setAccessible(true);
			return method.invoke(handler, args);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		} catch (InvocationTargetException e) {
			Throwable cause = e.getCause();
			if (cause instanceof RuntimeException) {
				throw (RuntimeException) cause;
			}
			if (cause instanceof Error) {
				throw (Error) cause;
			}
			throw new RuntimeException(cause);
		}
	}
}
