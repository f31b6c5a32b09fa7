// Stand-in for the AndBase library's AbIocView: marks an Activity/Fragment field for view injection
// by the base classes (BaseActivity, BaseFragment), with the listener methods to bind.
package com.ab.view.ioc;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface AbIocView {

	/** View id; 0 means the id is looked up by the field's name. */
	int id() default 0;

	/** Name of a handler method m(View) called on click. */
	String click() default "";

	/** Name of a handler method boolean m(View) called on long click. */
	String longClick() default "";

	/** Name of a handler method m(AdapterView, View, int, long) called on item click. */
	String itemClick() default "";

	/** Name of a handler method boolean m(AdapterView, View, int, long) called on item long click. */
	String itemLongClick() default "";

	/** Handler methods for item selection. */
	AbIocSelect select() default @AbIocSelect(selected = "");

	/** Layout inflated (detached) into the field instead of looking a view up. */
	int layout() default 0;

	/** Name of another field holding the View in which this field's view is looked up. */
	String fromView() default "";
}
