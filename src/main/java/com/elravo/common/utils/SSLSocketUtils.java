/*
 * Builds a TLS SSLContext from one BKS keystore, which supplies both this side's keys and the
 * certificates it trusts, and creates unbound server sockets or unconnected client sockets from
 * that context. Any failure, from opening the file to initializing the context, is printed and
 * turns into a null result, and the socket methods stop at a null context. The path overloads open
 * and close the file themselves, while the stream overloads leave the stream to the caller.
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
 * 使用BKS格式的keystore创建SSL上下文及Socket。
 * 
 *
 */
public class SSLSocketUtils {

	/**
	 * These names are passed to getInstance; if no registered security provider offers one of
	 * them, getInstance throws and the context comes back null.
	 */
	private static final String SSL_PROTOCOL = "TLS";
	private static final String KEYSTORE_TYPE = "BKS";
	private static final String KEY_MANAGER_ALGORITHM= "X509";
	private static final String TRUST_MANAGER_ALGORITHM = "X509";

	public static SSLContext getSSLContext(String keyStoreFile, String keyStorePassword){
		SSLContext context=null;
		// try-with-resources closes the file after the keystore load, whether or not the load
		// succeeds.
		try (FileInputStream fis=new FileInputStream(keyStoreFile)) {
			context=getSSLContext(fis, keyStorePassword);
		} catch (Exception e) {
			e.printStackTrace();
		}
       return context;
	}
	
	public static SSLContext getSSLContext(FileInputStream keyStoreFileFis, String keyStorePassword){
		SSLContext context=null;
		try {
			KeyManagerFactory kmfct=KeyManagerFactory.getInstance(KEY_MANAGER_ALGORITHM);
			TrustManagerFactory tmfct=TrustManagerFactory.getInstance(TRUST_MANAGER_ALGORITHM);
			KeyStore ks=KeyStore.getInstance(KEYSTORE_TYPE);
			// One password both checks the keystore's integrity and unlocks its private keys, so
			// the key entries must use the store password; a null password throws here, is caught
			// and gives null.
			ks.load(keyStoreFileFis, keyStorePassword.toCharArray());
			kmfct.init(ks, keyStorePassword.toCharArray());
			// Every certificate entry in the same store becomes a trusted anchor for the peer.
			tmfct.init(ks);
			SSLContext sslCtx=SSLContext.getInstance(SSL_PROTOCOL);
			// A null SecureRandom makes the context use the default source of randomness.
			sslCtx.init(kmfct.getKeyManagers(), tmfct.getTrustManagers(), null);
			context = sslCtx;
		} catch (Exception e) {
			e.printStackTrace();
		}
        return context;
	}
	
	/**
	 * 根据SSL创建服务器Socket
	 * @param keyStoreFile  keystore文件路径
	 * @param keyStorePassword keystore 密码
	 * @return
	 */
	public static SSLServerSocket getSSLServerSocket(String keyStoreFile, String keyStorePassword){
		// getSSLContext returns null on failure, so a bad keystore or password gives a null socket.
		SSLContext sslContext= getSSLContext(keyStoreFile, keyStorePassword);
		if (sslContext == null) return null;
		SSLServerSocketFactory  sslssfct= sslContext.getServerSocketFactory();
		SSLServerSocket serverSocket=null;
		try {
			// The no-argument factory call returns an unbound socket, which the caller must bind
			// before accepting connections.
			serverSocket = (SSLServerSocket) sslssfct.createServerSocket();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return serverSocket;
	}
		/**
	 * 根据SSL创建服务器Socket
	 * @param keyStoreFileFis  keystore文件输入流
	 * @param keyStorePassword keystore 密码
	 * @return
	 */
	public static SSLServerSocket getSSLServerSocket(FileInputStream keyStoreFileFis, String keyStorePassword){
		// Loads the keystore from the given stream and leaves it open.
		SSLContext sslContext= getSSLContext(keyStoreFileFis, keyStorePassword);
		if (sslContext == null) return null;
		SSLServerSocketFactory  sslssfct= sslContext.getServerSocketFactory();
		SSLServerSocket serverSocket=null;
		try {
			serverSocket = (SSLServerSocket) sslssfct.createServerSocket();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return serverSocket;
	}
	
	/**
	 * 根据SSL创建客户端Socket
	 * @param keyStoreFile  keystore文件路径
	 * @param keyStorePassword keystore 密码
	 * @return
	 */
	public static SSLSocket getSSLSocket(String keyStoreFile, String keyStorePassword){
		SSLContext sslContext= getSSLContext(keyStoreFile, keyStorePassword);
		if (sslContext == null) return null;
		SSLSocketFactory  sslsfct= sslContext.getSocketFactory();
		SSLSocket  socket=null;
		try {
			// The socket is unconnected, so the caller must connect it before use.
			socket = (SSLSocket) sslsfct.createSocket();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return socket;
	}
		/**
	 * 根据SSL创建客户端Socket
	 * @param keyStoreFileFis  keystore文件输入流
	 * @param keyStorePassword keystore 密码
	 * @return
	 */
	public static SSLSocket getSSLSocket(FileInputStream keyStoreFileFis, String keyStorePassword){
		SSLContext sslContext= getSSLContext(keyStoreFileFis, keyStorePassword);
		if (sslContext == null) return null;
		SSLSocketFactory  sslsfct= sslContext.getSocketFactory();
		SSLSocket  socket=null;
		try {
			socket = (SSLSocket) sslsfct.createSocket();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return socket;
	}
}
