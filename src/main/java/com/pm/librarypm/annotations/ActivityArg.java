package com.pm.librarypm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 用于设置进入Activity时所使用的参数
 * 
 * */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.FIELD })
public @interface ActivityArg {

	/**
	 * 名称(适用于发送与接收)
	 */
	public String name() default "";

	/**
	 * 名称(专用于发送)
	 */
	public String sendName() default "";

	/**
	 * 名称(专用于接收)
	 */
	public String recieveName() default "";

	/**
	 * 请求码，发送或接收内容时按此过滤属性 (若设置为默认值，则表明通用)
	 */
	public int requestCode() default 0;

	/**
	 * 返回码，当接收内容（setResult）时由此注解给属性设置值 (若设置为默认值，则表明对于Intent data通用)
	 */
	public int resultCode() default -1;

}
