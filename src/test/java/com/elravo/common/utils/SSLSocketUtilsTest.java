/*
 * Builds one BKS keystore for the whole class by running keytool with the BouncyCastle jar. Each
 * TLS test then takes both ends from that store through the two socket helper classes. The helper
 * talk connects a client to a server over loopback and swaps a single byte, which forces the
 * handshake. Other tests check that bad passwords or paths give null, that keystore file
 * descriptors are released, and that LaHostnameVerifier answers as the default verifier does. The
 * providers are added before the first test and removed after the last.
 */
package com.elravo.common.utils;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.Provider;
import java.security.Security;
import java.util.stream.Stream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.conscrypt.Conscrypt;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Runs on the JVM with Android's providers added: Conscrypt (X509 key managers) and BouncyCastle (BKS). */
public class SSLSocketUtilsTest {

	/**
	 * A class rule, so the keystore made once in makeKeyStore lasts for every test.
	 */
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();
	static final String PW = "secret";
	static String store;
	/**
	 * The instances are held in fields so that the ones added can be removed by name afterwards.
	 */
	static Provider conscrypt = Conscrypt.newProvider(), bc = new BouncyCastleProvider();

	@BeforeClass
	public static void makeKeyStore() throws Exception {
		// Position 1 puts Conscrypt ahead of the JVM's own providers.
		Security.insertProviderAt(conscrypt, 1);
		Security.addProvider(bc);
		store = new File(tmp.getRoot(), "k.bks").getPath();
		// The jar holding BouncyCastleProvider is passed to keytool so that the child process can
		// write the BKS type.
		String bcJar = new File(BouncyCastleProvider.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
		// keytool from the running JDK makes an RSA key pair with a self-signed CN=localhost
		// certificate, valid for two days, using one password for both store and key.
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "k", "-keyalg", "RSA",
				"-dname", "CN=localhost", "-validity", "2", "-storetype", "BKS", "-keystore", store, "-storepass", PW,
				"-keypass", PW, "-providerclass", BouncyCastleProvider.class.getName(), "-providerpath", bcJar).redirectErrorStream(true).start();
		// keytool's combined output becomes the failure message if it exits with a nonzero code.
		assertEquals(new String(p.getInputStream().readAllBytes()), 0, p.waitFor());
	}

	@AfterClass
	public static void removeProviders() {
		Security.removeProvider(conscrypt.getName());
		Security.removeProvider(bc.getName());
	}

	/** Binds the server on loopback, sends one byte from the client and expects it back plus one. */
	static SSLSession talk(SSLServerSocket server, SSLSocket client) throws Exception {
		server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
		// The server thread serves exactly one connection and answers the received byte plus one;
		// the handshake runs on that first read.
		Thread t = new Thread(() -> {
			try (Socket s = server.accept()) {
				s.getOutputStream().write(s.getInputStream().read() + 1);
				s.getOutputStream().flush();
			} catch (IOException e) {
				e.printStackTrace();
			}
		});
		t.start();
		try {
			client.connect(new InetSocketAddress(InetAddress.getLoopbackAddress(), server.getLocalPort()), 5000);
			// Without a read timeout, a stalled handshake would hang the test instead of failing
			// it.
			client.setSoTimeout(5000);
			client.getOutputStream().write(41);
			client.getOutputStream().flush();
			assertEquals(42, client.getInputStream().read());
			return client.getSession();
		} finally {
			client.close();
			server.close();
			t.join(5000);
		}
	}

	@Test
	public void serverAndClientTalkOverTls() throws Exception {
		// The server comes from a keystore path and the client from a stream; the other class
		// below uses the opposite overloads.
		SSLSession s = talk(SSLSocketUtils.getSSLServerSocket(store, PW), SSLSocketUtils.getSSLSocket(new FileInputStream(store), PW));
		// The peer name is the dname given to keytool, so the client accepted the self-signed
		// certificate from the same store.
		assertEquals("CN=localhost", s.getPeerPrincipal().getName());
	}

	@Test
	public void androidVariantTalksOverTls() throws Exception {
		talk(AndSSLSocketUtils.getSSLServerSocket(new FileInputStream(store), PW), AndSSLSocketUtils.getSSLSocket(store, PW));
	}

	@Test
	public void badKeyStoreGivesNoContext() {
		assertNull(SSLSocketUtils.getSSLContext(store, "wrong"));
		assertNull(AndSSLSocketUtils.getSSLContext(store + ".none", PW));
	}

	@Test
	public void badKeyStoreGivesNoSocket() {
		assertNull(SSLSocketUtils.getSSLSocket(store, "wrong"));
		assertNull(AndSSLSocketUtils.getSSLServerSocket(store, "wrong"));
	}

	/** Counts this process's open descriptors on the keystore file (Linux /proc). */
	static long openOnStore() throws IOException {
		// Descriptor links in /proc show resolved paths, so the keystore path is made canonical
		// before comparing.
		String real = new File(store).getCanonicalPath();
		try (Stream<Path> fds = Files.list(Paths.get("/proc/self/fd"))) {
			return fds.filter(fd -> {
				try {
					return Files.readSymbolicLink(fd).toString().equals(real);
				} catch (IOException e) {
					// A descriptor closed between listing and reading its link is simply not
					// counted.
					return false;
				}
			}).count();
		}
	}

	@Test
	public void keyStoreFileIsClosedAfterEachContext() throws Exception {
		long before = openOnStore();
		SSLSocketUtils.getSSLContext(store, PW);
		SSLSocketUtils.getSSLContext(store, "wrong");
		AndSSLSocketUtils.getSSLContext(store, PW);
		AndSSLSocketUtils.getSSLContext(store, "wrong");
		// Both the success path and the wrong-password path run, and neither may leave the file
		// open.
		assertTrue(openOnStore() <= before);
	}

	@Test
	public void hostnameVerifierDefersToDefault() throws Exception {
		HostnameVerifier old = HttpsURLConnection.getDefaultHostnameVerifier();
		// This default accepts only localhost with a session, so the two answers below show
		// LaHostnameVerifier following it.
		HttpsURLConnection.setDefaultHostnameVerifier((host, session) -> "localhost".equals(host) && session != null);
		try {
			SSLSession s = talk(SSLSocketUtils.getSSLServerSocket(store, PW), SSLSocketUtils.getSSLSocket(store, PW));
			assertTrue(new LaHostnameVerifier().verify("localhost", s));
			assertFalse(new LaHostnameVerifier().verify("example.com", s));
		} finally {
			HttpsURLConnection.setDefaultHostnameVerifier(old);
		}
	}
}
