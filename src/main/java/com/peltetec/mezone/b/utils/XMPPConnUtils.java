package com.peltetec.mezone.b.utils;

import com.peltetec.mezone.b.contants.URL;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;

import java.net.URI;

/**
 * Holds the app's single XMPP connection (for push messages). Its host is the server's host
 * (URL.ROOT); its port is 5222 unless the system property mezone.xmpp.port says otherwise.
 */
public final class XMPPConnUtils {

	private static XMPPConnection connection;

	private XMPPConnUtils() {
	}

	/** The connection, made (not yet connected) on first use. */
	public static synchronized XMPPConnection getConnection() {
		if (connection == null) {
			String host = URI.create(URL.ROOT).getHost();
			int port = Integer.getInteger("mezone.xmpp.port", 5222);
			ConnectionConfiguration config = new ConnectionConfiguration(host, port, host);
			config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
			connection = new XMPPConnection(config);
		}
		return connection;
	}
}
