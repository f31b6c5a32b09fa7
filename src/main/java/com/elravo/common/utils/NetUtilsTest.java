/*
 * Manual checks that send a POST through NetUtils to a local server and print the returned bytes,
 * decoded as UTF-8, to standard error. They assert nothing, so only an exception signals a
 * failure.
 */
package com.elravo.common.utils;

import java.util.Properties;

public class NetUtilsTest {

	public final void testRequestPostStringByteArray() throws Exception {
		Properties propertiesHttpRequest = new Properties();
		propertiesHttpRequest.put( "User-Agent","Mozilla/4.0(compatible; MSIE 6.0; Windows NT 5.1;SV1;TencentTraveler; .NET CLR 1.1.4322)" );
		byte[] b = NetUtils.requestPost("http://localhost:8080/zlex/post.do", "XML".getBytes());
		System.err.println(new String(b, "utf-8"));
	}

	/**
	 * The form fields are passed as a Properties map of field name to value.
	 */
	public final void testRequestPostForm() throws Exception{
		Properties pp=new Properties();
		pp.put("j_username", "Admin");
		pp.put("j_password", "manage");
		byte[] b= NetUtils.requestPostForm("http://localhost:8080/zlex/j_spring_security_check", pp);
		System.err.println(new String(b,"utf-8"));
	}
}
