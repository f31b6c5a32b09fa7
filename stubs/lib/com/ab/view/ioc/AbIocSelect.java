// Stand-in for the AndBase library's AbIocSelect: names the handler methods of an
// OnItemSelectedListener, used as AbIocView.select().
package com.ab.view.ioc;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface AbIocSelect {

	/** Handler method m(AdapterView, View, int, long) called when an item is selected. */
	String selected() default "";

	/** Handler method m(AdapterView) called when nothing is selected. */
	String noSelected() default "";
}
