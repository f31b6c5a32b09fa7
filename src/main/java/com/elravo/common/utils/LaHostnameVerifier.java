/*
 * Hostname verifier that prints the hostname and session, then returns whatever
 * HttpsURLConnection's default verifier decides.
 */
package com.elravo.common.utils;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * 自定义 HostnameVerifier
 *
 */
public class LaHostnameVerifier implements HostnameVerifier
{

	@Override
	public boolean verify(String hostname, SSLSession session)
	{
		System.out.println("hostname: " + hostname.toString() + ", session: " + session.toString());
		return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
	}

}
