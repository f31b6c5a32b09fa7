/*
 * Drives the HTTP helpers against an in-process JDK HttpServer on loopback. Its /echo reply starts
 * with the request method and the Content-Type and Cookie headers, then returns the body, so each
 * test can read exactly what a helper sent. /missing shows how each helper reports an error
 * status. The server is started once for the class and stopped after the last test.
 */
package com.elravo.common.utils;

import static org.junit.Assert.*;

import com.elravo.common.utils.httputils.HttpResourcesUtils;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Properties;

import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class NetHttpUtilsTest {

	static HttpServer server;
	static String base;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** /echo answers "METHOD content-type|cookie\nbody"; /missing answers 404. */
	@BeforeClass
	public static void startServer() throws IOException {
		// Port 0 lets the system pick a free port; base is built from the bound port once the
		// server has started.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/echo", ex -> {
			String head = ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("Content-Type") + "|" + ex.getRequestHeaders().getFirst("Cookie") + "\n";
			// Length 0 sends the reply chunked, since its size is not known before writing.
			ex.sendResponseHeaders(200, 0);
			ex.getResponseBody().write(head.getBytes("UTF-8"));
			ex.getResponseBody().write(ex.getRequestBody().readAllBytes());
			ex.close();
		});
		server.createContext("/missing", ex -> {
			// Length -1 means the reply has no body.
			ex.sendResponseHeaders(404, -1);
			ex.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@AfterClass
	public static void stopServer() {
		server.stop(0);
	}

	@Test
	public void requestPostSendsRawBytes() throws Exception {
		byte[] reply = NetUtils.requestPost(base + "/echo", "XML\u00e9".getBytes("UTF-8"));
		// A header the request lacked is printed as null; the é shows that the bytes pass through
		// unchanged.
		assertEquals("POST application/octet-stream|null\nXML\u00e9", new String(reply, "UTF-8"));
	}

	@Test
	public void requestPostFormSendsEncodedFields() throws Exception {
		Properties pp = new Properties();
		pp.put("j_password", "a&b c");
		String reply = new String(NetUtils.requestPostForm(base + "/echo", pp), "UTF-8");
		// Fields are URL-encoded as UTF-8: & becomes %26 and the space becomes +.
		assertEquals("POST application/x-www-form-urlencoded; charset=UTF-8|null\nj_password=a%26b+c", reply);
	}

	@Test(expected = IOException.class)
	public void requestPostFailsOnErrorStatus() throws Exception {
		NetUtils.requestPost(base + "/missing", new byte[0]);
	}

	@Test
	public void httpXmlIsSavedWithSessionCookie() throws Exception {
		File f = new File(tmp.getRoot(), "a.xml");
		assertTrue(HttpResourcesUtils.getHttpXml(base + "/echo", f.getPath(), "s1"));
		// The session id travels as a JSESSIONID cookie and the POST has no Content-Type; with an
		// empty body, only the echoed head ends up in the file.
		assertEquals("POST null|JSESSIONID=s1\n", new String(Files.readAllBytes(f.toPath()), "UTF-8"));
		assertFalse(HttpResourcesUtils.getHttpXml(base + "/missing", f.getPath(), "s1"));
	}

	@Test
	public void httpXmlByApacheSendsCookieStore() throws Exception {
		BasicCookieStore cookies = new BasicCookieStore();
		BasicClientCookie c = new BasicClientCookie("JSESSIONID", "s2");
		// The domain and path must match the request URL, or the store would not offer the cookie
		// to this host.
		c.setDomain("127.0.0.1");
		c.setPath("/");
		cookies.addCookie(c);
		File f = new File(tmp.getRoot(), "b.xml");
		assertTrue(HttpResourcesUtils.getHttpXmlByApache(base + "/echo", f.getPath(), cookies));
		assertEquals("GET null|JSESSIONID=s2\n", new String(Files.readAllBytes(f.toPath()), "UTF-8"));
		// A null cookie store is accepted; the 404 yields false rather than an exception.
		assertFalse(HttpResourcesUtils.getHttpXmlByApache(base + "/missing", f.getPath(), null));
	}

	@Test
	public void streamFromUrlReadsBody() throws Exception {
		assertEquals("GET null|null\n", new String(HttpResourcesUtils.getStreamFromURL(base + "/echo").readAllBytes(), "UTF-8"));
		// An error status gives null instead of a stream.
		assertNull(HttpResourcesUtils.getStreamFromURL(base + "/missing"));
	}
}
