/*
 * Runtime type annotation whose value is a layout resource id; BaseFragment treats 0 as no layout.
 */
package com.pm.librarypm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 设置Activity界面
 * 
 * */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE })
public @interface EActivity {

	int value() default 0;
	
}
