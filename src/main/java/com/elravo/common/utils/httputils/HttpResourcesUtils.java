/*
 * Fetches HTTP resources in three ways: as a decoded Bitmap, as a raw InputStream, or saved to a
 * file path. Two file downloaders do the same job: one POSTs through HttpURLConnection with a
 * JSESSIONID cookie, and one GETs through the Apache DefaultHttpClient with an optional
 * CookieStore. None of them throws. A failure shows up as a null result or false, and the stack
 * trace is printed.
 */
package com.elravo.common.utils.httputils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpResourcesUtils {
	
	/**
	 * Returns null on a malformed URL, a network error or undecodable data; the 6-second limit
	 * covers connecting, not reading.
	 */
	public static Bitmap getHttpBitmap(String url) {
		URL myFileURL;
		Bitmap bitmap = null;
		try {
			myFileURL = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) myFileURL.openConnection();
			// 设置超时间为6秒
			conn.setConnectTimeout(6 * 1000);
			
			conn.setDoInput(true);
		    conn.setUseCaches(false);
		    
			InputStream is = conn.getInputStream();
			bitmap = BitmapFactory.decodeStream(is);

			is.close();

		} catch (Exception e) {
			e.printStackTrace();
		}

		return bitmap;
	}

	/**
	 * Returns true only when the server answers 200 and the whole body has been copied to toPath;
	 * any other status or exception gives false.
	 */
	public static boolean getHttpXml(String url, String toPath, String cookie) {
		URL myFileURL;
		boolean result = true;
		try {
			myFileURL = new URL(url);
			// 转换为HttpURLConnection
			HttpURLConnection conn = (HttpURLConnection) myFileURL.openConnection();

			// The session id is sent as the JSESSIONID cookie.
			conn.setRequestProperty("Cookie", "JSESSIONID=" + cookie);
			// 设置连接超时时间
			conn.setConnectTimeout(6 * 1000);
			
			conn.setDoInput(true);
		    conn.setUseCaches(false);
		    // The request is sent as POST with no body, so only the URL and the cookie carry data.
		    conn.setRequestMethod("POST");
		    
		    conn.connect();

			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream is = conn.getInputStream();
				FileOutputStream fileOutputStream;
				File file;

				file = new File(toPath);

				fileOutputStream = new FileOutputStream(file);
				// Copies in 1024-byte chunks until read returns -1, writing only the j bytes
				// actually read each time.
				byte[] b = new byte[1024];
				int j = 0;
				while ((j = is.read(b)) != -1) {
					fileOutputStream.write(b, 0, j);
				}

				fileOutputStream.flush();
				fileOutputStream.close();
				is.close();
			} else {
				result = false;
			}

		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		
		return result;
	}
	
	/**
	 * Same contract as getHttpXml, but uses a GET and applies the given CookieStore when it is
	 * non-null.
	 */
	public static boolean getHttpXmlByApache(String strUrl, String toPath, CookieStore cookieStore) {
		boolean result = true;
		HttpGet httpGet;
		FileOutputStream fileOutputStream;
		File file;
		DefaultHttpClient httpclient = new DefaultHttpClient();
		
		try {
			
			httpGet = new HttpGet(strUrl); 
			
			if (cookieStore != null) {
                httpclient.setCookieStore(cookieStore);
            }
			
			HttpResponse response = httpclient.execute(httpGet);
			int code = response.getStatusLine().getStatusCode();
			// The status code is printed to standard output on every call, whatever its value.
			System.out.println(code);
			if (code == HttpStatus.SC_OK) {
				HttpEntity resEntity = response.getEntity();//获取响应信息
				InputStream is = resEntity.getContent();
				
				file = new File(toPath);

				fileOutputStream = new FileOutputStream(file);
				byte[] b = new byte[1024];
				int j = 0;
				while ((j = is.read(b)) != -1) {
					fileOutputStream.write(b, 0, j);
				}

				fileOutputStream.flush();
				fileOutputStream.close();
				is.close();
			} else {
				result = false;
			}

		} catch (Exception e) {
			result = false;
			e.printStackTrace();
		} finally {
			try{
                // Runs on every path, success or failure, so each call's client releases its
                // connections; errors while shutting down are ignored.
                httpclient.getConnectionManager().shutdown();
            } catch(Exception ignore){
                
            }
		}
		
		return result;
	}
	
	/**
	 * Returns the open response stream, or null on any failure; the caller must close it.
	 */
	public static InputStream getStreamFromURL(String strUrl) {
		InputStream is = null;

		try {
			URL myFileURL = new URL(strUrl);
			HttpURLConnection conn = (HttpURLConnection) myFileURL.openConnection();
			conn.setConnectTimeout(6 * 1000);
			conn.setDoInput(true);
		    conn.setUseCaches(false);
			is = conn.getInputStream();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return is;
	}
}
