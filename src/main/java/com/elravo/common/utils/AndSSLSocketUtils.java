/*
 * Builds TLS contexts from a BKS keystore, given as a file path or an open stream, and turns them
 * into server sockets or client sockets. Each socket method first builds a context through one of
 * the two loaders and returns null if that failed; otherwise it asks the context's factory for a
 * socket. The same keystore and password supply both the key managers and the trust managers.
 * Exceptions are printed and not thrown, so callers see failure only as a null return.
 */
package com.elravo.common.utils;

import java.io.FileInputStream;
import java.io.IOException;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * 提供安卓环境下得SSLServerSocket和SSLSocket创建
 *
 */
public class AndSSLSocketUtils
{

	private static final String KEY_MANAGER_ALGORITHM = "X509";
	private static final String TRUST_MANAGER_ALGORITHM = "X509";
	private static final String SSL_PROTOCOL = "TLS";

	private static final String KEYSTORE_TYPE = "BKS";

	/**
	 * 通过创建SSL上下文获取keystore文件
	 * 
	 * @param keyStoreFile
	 *            keystore文件路径
	 * @param keyStorePassword
	 *            keystore文件cyrptic密码
	 * @return
	 */
	public static SSLContext getSSLContext(String keyStoreFile, String keyStorePassword)
	{
		SSLContext sslContext = null;
		// Try-with-resources closes the file once the context is built; the stream overload leaves
		// closing to its caller.
		try (FileInputStream fis = new FileInputStream(keyStoreFile))
		{
			sslContext = getSSLContext(fis, keyStorePassword);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return sslContext;
	}

	/**
	 * 通过创建SSL上下文获取keystore文件
	 * 
	 * @param keyStoreFileFis
	 *            keystore文件流
	 * @param keyStorePassword
	 *            keystore文件cyrptic密码
	 * @return
	 */
	public static SSLContext getSSLContext(FileInputStream keyStoreFileFis, String keyStorePassword)
	{
		SSLContext sslContext = null;
		try
		{
			KeyManagerFactory kmfct = KeyManagerFactory.getInstance(KEY_MANAGER_ALGORITHM);
			TrustManagerFactory tmfct = TrustManagerFactory.getInstance(TRUST_MANAGER_ALGORITHM);
			KeyStore ks = KeyStore.getInstance(KEYSTORE_TYPE);
			// One password both opens the store and, on the next line, unlocks its private keys,
			// so every key entry must share the store password.
			ks.load(keyStoreFileFis, keyStorePassword.toCharArray());
			kmfct.init(ks, keyStorePassword.toCharArray());
			// The trust managers come from the same keystore, so a peer is accepted only through
			// certificates stored alongside this side's own key.
			tmfct.init(ks);

			SSLContext sslCtx = SSLContext.getInstance(SSL_PROTOCOL);
			// A null SecureRandom lets the provider pick its default source of randomness.
			sslCtx.init(kmfct.getKeyManagers(), tmfct.getTrustManagers(), null);

			sslContext = sslCtx;
		}
		catch (final Exception e)
		{
			e.printStackTrace();
		}

		return sslContext;
	}

	/**
	 * 通过键文件启用 SSL 的服务器套接字工厂
	 * 
	 * @param keyStoreFile
	 *            keystore文件路径
	 * @param keyStorePassword
	 *            keystore文件cyrptic密码
	 * @return
	 */
	public static SSLServerSocket getSSLServerSocket(String keyStoreFile, String keyStorePassword)
	{
		// A null context from a failed load gives a null socket.
		SSLContext sslCtx = getSSLContext(keyStoreFile, keyStorePassword);
		if (sslCtx == null)
			return null;
		final SSLServerSocketFactory sslssfct = sslCtx.getServerSocketFactory();

		SSLServerSocket serverSocket = null;
		try
		{
			// The no-argument factory call returns an unbound server socket, so the caller must
			// bind it before accepting connections.
			serverSocket = (SSLServerSocket) sslssfct.createServerSocket();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return serverSocket;
	}

	/**
	 * 通过键文件流启用 SSL 的服务器套接字工厂
	 * 
	 * @param keyStoreFileFis
	 *            keystore文件流
	 * @param keyStorePassword
	 *            keystore文件cyrptic密码
	 * @return
	 */
	public static SSLServerSocket getSSLServerSocket(FileInputStream keyStoreFileFis, String keyStorePassword)
	{
		SSLContext sslCtx = getSSLContext(keyStoreFileFis, keyStorePassword);
		if (sslCtx == null)
			return null;
		final SSLServerSocketFactory sslssfct = sslCtx.getServerSocketFactory();

		SSLServerSocket serverSocket = null;
		try
		{
			serverSocket = (SSLServerSocket) sslssfct.createServerSocket();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return serverSocket;
	}

	/**
	 * Same steps as the server variant, but yields a client socket from the context's socket
	 * factory.
	 */
	public static SSLSocket getSSLSocket(String keyStoreFile, String keyStorePassword)
	{
		SSLContext sslCtx = getSSLContext(keyStoreFile, keyStorePassword);
		if (sslCtx == null)
			return null;
		final SSLSocketFactory sslsfct = sslCtx.getSocketFactory();
		
		SSLSocket socket = null;
		try
		{
			// The socket is unconnected; the caller must connect it, after which the handshake
			// runs with this context's keys.
			socket = (SSLSocket) sslsfct.createSocket();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return socket;
	}
	
	public static SSLSocket getSSLSocket(FileInputStream keyStoreFileFis, String keyStorePassword)
	{
		SSLContext sslCtx = getSSLContext(keyStoreFileFis, keyStorePassword);
		if (sslCtx == null)
			return null;
		final SSLSocketFactory sslsfct = sslCtx.getSocketFactory();
		
		SSLSocket socket = null;
		try
		{
			socket = (SSLSocket) sslsfct.createSocket();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return socket;
	}

}
