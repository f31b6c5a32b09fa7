/*
 * Robolectric tests for static helper classes that handle bitmaps and HTTP downloads, a
 * disk-caching downloader, zip resources, matrix values, manifest meta-data, resources by name,
 * the device id, intent matching, a debug file, the cache directory and media URIs. A loopback
 * HTTP server is started once for the class. It serves a small PNG and counts requests per path,
 * so the tests can tell real downloads from cache hits. Asynchronous results land in got through
 * cb, and await polls got while running the main looper. Request counts last across tests, so each
 * test uses its own file names.
 */
package com.elravo.common.utils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.elravo.common.utils.httputils.CachedHttpBitmap;
import com.elravo.common.utils.httputils.HttpResourcesUtils;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AndroidUtilsTest {

	/**
	 * It has no behaviour; only its class name is needed to register receiver meta-data.
	 */
	public static class Rcv extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
		}
	}

	static HttpServer server;
	static String base;
	/**
	 * Bytes of a 5x4 PNG, served over HTTP and also stored as a zip entry.
	 */
	static byte[] png;
	/**
	 * Written from the server's threads and read by the tests, hence the concurrent map.
	 */
	static Map<String, Integer> hits = new ConcurrentHashMap<>();

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	Application app = RuntimeEnvironment.getApplication();
	/**
	 * Bitmaps delivered to cb, in arrival order; a null entry is a failed load.
	 */
	List<Bitmap> got = new ArrayList<>();
	/**
	 * The callback records only the bitmap and ignores its first argument.
	 */
	CachedHttpBitmap.LoadedCallBack<Object> cb = (p, b) -> got.add(b);

	/** Serves a 5x4 PNG at /img/ok*.png and text elsewhere, counting requests per path. */
	@BeforeClass
	public static void startServer() throws Exception {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(5, 4, BufferedImage.TYPE_INT_ARGB), "png", bos);
		png = bos.toByteArray();
		// Port 0 lets the system pick a free port; the server listens on loopback only.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", ex -> {
			String path = ex.getRequestURI().getPath();
			hits.merge(path, 1, Integer::sum);
			// Non-image paths still get status 200, so a failure can only show up when the body is
			// decoded.
			byte[] body = path.startsWith("/img/ok") ? png : "no image".getBytes();
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort() + "/img/";
	}

	@AfterClass
	public static void stopServer() {
		server.stop(0);
	}

	private void await(int n) throws InterruptedException {
		// Up to 500 rounds of 10 ms, about 5 s, running main-looper tasks each round so callbacks
		// posted there are delivered.
		for (int i = 0; i < 500 && got.size() < n; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The exact count is asserted, so an extra callback fails the test too.
		assertEquals(n, got.size());
	}

	@Test
	public void bitmapIsSavedAndDownloaded() throws Exception {
		// The subdirectory a does not exist yet, so saving has to create it.
		String path = new File(tmp.getRoot(), "a/b.png").getPath();
		BitmapUtils.saveBitmapToFile(Bitmap.createBitmap(6, 3, Bitmap.Config.ARGB_8888), path);
		assertEquals(6, BitmapFactory.decodeFile(path).getWidth());
		// The served PNG is 4 pixels high.
		assertEquals(4, HttpResourcesUtils.getHttpBitmap(base + "ok0.png").getHeight());
	}

	@Test
	public void cachedHttpBitmapDownloadsOnceThenCaches() throws Exception {
		String dir = tmp.getRoot() + "/";
		CachedHttpBitmap cache = new CachedHttpBitmap(dir);
		// On a miss the call returns null at once and delivers the bitmap later through cb.
		assertNull(cache.getBitmap(base + "ok1.png", cb, "x"));
		await(1);
		assertEquals(5, got.get(0).getWidth());
		// The download is stored in dir under the URL's last path segment.
		assertTrue(new File(dir, "ok1.png").exists());
		assertNotNull(cache.getBitmap(base + "ok1.png", cb, "x"));
		// ok2.png is placed straight into the cache directory, so it must be served from disk.
		BitmapUtils.saveBitmapToFile(got.get(0), dir + "ok2.png");
		assertEquals(5, cache.getBitmap(base + "ok2.png", cb, "x").getWidth());
		assertEquals(Integer.valueOf(1), hits.get("/img/ok1.png"));
		// No request for ok2 ever reached the server.
		assertNull(hits.get("/img/ok2.png"));
	}

	@Test
	public void cachedHttpBitmapReportsFailureAndRetries() throws Exception {
		// Robolectric's decoder then returns null for data that is not an image, so the text body
		// counts as a failed load.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		CachedHttpBitmap cache = new CachedHttpBitmap(tmp.getRoot() + "/");
		cache.getBitmap(base + "bad.png", cb, null);
		await(1);
		// The failure is reported through the callback with a null bitmap.
		assertNull(got.get(0));
		cache.getBitmap(base + "bad.png", cb, null);
		await(2);
		// The second call reaches the server again, so a failure is not cached.
		assertEquals(Integer.valueOf(2), hits.get("/img/bad.png"));
	}

	@Test
	public void zipDrawableIsDecoded() throws Exception {
		File z = tmp.newFile("r.zip");
		ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(z));
		zos.putNextEntry(new ZipEntry("i.png"));
		zos.write(png);
		zos.close();
		assertEquals(5, ZipFileResources.getDrawable(z.getPath(), "i.png").getWidth());
		// Releases the zip file used by the helpers, so it is not left open for later tests.
		ZipFileHelper.closeZipFile();
	}

	@Test
	public void matrixScaleRotationAndTranslation() {
		Matrix m = new Matrix();
		m.setScale(2, 3);
		assertArrayEquals(new float[] { 2, 3 }, MatrixUtils.getScale(m), 1e-5f);
		// setRotate replaces the earlier scale; the later uniform scale leaves the 30 degree angle
		// unchanged.
		m.setRotate(30);
		m.postScale(2, 2);
		m.postTranslate(5, 6);
		assertEquals(30, MatrixUtils.getRotation(m), 1e-3);
		// The translation was applied last, so scaling does not alter it.
		assertArrayEquals(new float[] { 5, 6 }, MatrixUtils.getTranslate(m), 1e-5f);
		// For 90 degrees, the point (1, 0) is expected to come back as (0, 1).
		assertArrayEquals(new float[] { 0, 1 }, MatrixUtils.getUnRotatedPos(90, 1, 0), 1e-5f);
	}

	@Test
	public void metaDataIsReadFromManifestEntries() {
		Bundle md = new Bundle();
		md.putString("k", "app-v");
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = md;
		assertEquals("app-v", MetaDataUtils.getMetaDataForApplication(app, "k"));
		ActivityInfo ri = new ActivityInfo();
		ri.packageName = app.getPackageName();
		ri.name = Rcv.class.getName();
		ri.metaData = md;
		// md is the same Bundle the application already uses; its value was checked above, and the
		// new value serves the receiver.
		md.putString("k", "rcv-v");
		shadowOf(app.getPackageManager()).addOrUpdateReceiver(ri);
		assertEquals("rcv-v", MetaDataUtils.getMetaDataForReceiver(app, Rcv.class, "k"));
	}

	@Test
	public void resourcesAreLookedUpByName() {
		int id = ResourcesUtils.getIdentifier(app, "string", "app_name");
		assertNotEquals(0, id);
		assertEquals(app.getString(id), ResourcesUtils.getString(app, id));
		// An empty name gives id 0, and id 0 gives a null string.
		assertEquals(0, ResourcesUtils.getIdentifier(app, "string", ""));
		assertNull(ResourcesUtils.getString(app, 0));
	}

	@Test
	public void deviceUuidFallsBackToAndroidId() {
		// The permission lets the device id be read.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		ShadowTelephonyManager tm = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
		tm.setDeviceId("dev-1");
		// The result is cached in a static field, so it is cleared before each expected
		// recomputation.
		DeviceUuidUtils.uuid = null;
		assertEquals("dev-1", DeviceUuidUtils.getDeviceUuid(app));
		tm.setDeviceId(null);
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "aid-2");
		DeviceUuidUtils.uuid = null;
		// With no device id, ANDROID_ID is used instead.
		assertEquals("aid-2", DeviceUuidUtils.getDeviceUuid(app));
	}

	@Test
	public void activityIsMatchedByToken() {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://x"));
		ResolveInfo ri = new ResolveInfo();
		ri.activityInfo = new ActivityInfo();
		ri.activityInfo.packageName = "com.x";
		ri.activityInfo.name = "com.x.BrowserMain";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(intent, ri);
		// Browser appears in the activity name com.x.BrowserMain, giving its package and class;
		// Mail matches nothing, so the result is null.
		assertArrayEquals(new String[] { "com.x", "com.x.BrowserMain" }, ActivityUtils.getMatchingActivityByIntentAndToken(app, intent, new String[] { "Mail", "Browser" }));
		assertNull(ActivityUtils.getMatchingActivityByIntentAndToken(app, intent, new String[] { "Mail" }));
	}

	@Test
	public void debugLinesAreAppendedToCacheFile() throws Exception {
		// With external storage unavailable, the debug file must be placed elsewhere.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		DebugUtils.writeString(app, "one");
		DebugUtils.writeString(app, "two");
		List<String> lines = Files.readAllLines(DebugUtils.getCaCheFile(app).toPath());
		assertEquals(2, lines.size());
		// Each write adds one line, ending in two tabs and then the text.
		assertTrue(lines.get(1).endsWith("\t\ttwo"));
		// Deleting also leaves no file behind for other tests.
		assertTrue(DebugUtils.deleteCaCheFile(app));
	}

	@Test
	public void cacheDirectoryDependsOnStorage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		assertEquals(app.getCacheDir().getPath(), Utils.getCacheDirectory(app));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File dir = new File(Utils.getCacheDirectory(app));
		// With storage mounted, a temp directory under external storage is used and created.
		assertEquals(new File(Environment.getExternalStorageDirectory(), "temp"), dir);
		assertTrue(dir.isDirectory());
	}

	@Test
	public void mediaUrisGiveDataPaths() {
		// The fake provider answers any query with one row holding /sdcard plus the URI's path,
		// whatever columns are asked for.
		ShadowContentResolver.registerProviderInternal("media.test", new ContentProvider() {
			public boolean onCreate() { return true; }
			public Cursor query(Uri uri, String[] cols, String s, String[] a, String o) {
				MatrixCursor c = new MatrixCursor(cols);
				c.addRow(new Object[] { "/sdcard" + uri.getPath() });
				return c;
			}
			public String getType(Uri uri) { return null; }
			public Uri insert(Uri uri, ContentValues v) { return null; }
			public int delete(Uri uri, String s, String[] a) { return 0; }
			public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
		});
		Uri uri = Uri.parse("content://media.test/m/1");
		assertEquals("/sdcard/m/1", UriUtils.imageUri2Path(app, uri));
		assertEquals("/sdcard/m/1", UriUtils.audioUri2Path(app, uri));
		assertEquals("/sdcard/m/1", UriUtils.videoUri2Path(app, uri));
	}
}
