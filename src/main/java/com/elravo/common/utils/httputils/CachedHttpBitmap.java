/*
 * Loads images by URL in three layers: soft-referenced bitmaps in memory, decoded files in
 * diskCacheDir, and finally a background download. Every cache, the executor and the per-URL
 * callback lists are static, so all instances share them. getBitmap returns a bitmap at once when
 * one is cached; otherwise it returns null and records the callback under the URL. When the
 * download finishes, a Handler on the calling thread delivers the bitmap to every callback waiting
 * on that URL and then drops the list.
 */
package com.elravo.common.utils.httputils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import com.elravo.common.utils.BitmapUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class CachedHttpBitmap {
	private static final boolean DBG = false;
    // 轮循队列
    private static BlockingQueue queue = new LinkedBlockingQueue();
    /**
     * Because the queue is unbounded, the pool never grows past its single core thread, so
     * downloads run one at a time in submission order.
     */
    private static ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 6, 60, TimeUnit.SECONDS, queue);
    //内存缓存没有时，去存储里面找
    private static String diskCacheDir;
    //缓存safe map, key 为图片的url全路径
    private static ConcurrentHashMap<String, SoftReference<Bitmap>> memoryCache = new ConcurrentHashMap<String, SoftReference<Bitmap>>();
    //下载队列，根据URL分组
    private static HashMap<String, ArrayList<CallbackStruct>> downThreadOnUrl = new HashMap<String, ArrayList<CallbackStruct>>();

    //下载队列锁
    private Lock lock = new ReentrantLock(false);

    /**
     * Writes the shared static directory, so the last instance constructed decides the folder for
     * all of them. File names are appended directly, so the path needs a trailing separator.
     */
    public CachedHttpBitmap(String diskCacheDir) {
        this.diskCacheDir = diskCacheDir;
    }

    //内存中寻找图片，因为是软引用，可能为空
    private Bitmap findInMemory(String url) {
        Bitmap bm = null;
        if (memoryCache.containsKey(url)) {
            SoftReference srefBitmap = memoryCache.get(url);
            bm = (Bitmap) srefBitmap.get();
        }
        
        return bm;
    }

    //在磁盘找图片，找到再BitmapFactory一下。
    private Bitmap findInDisk(String url) {
        Bitmap bm = null;
        String cacheName = url.substring(url.lastIndexOf("/") + 1);
        File cacheFile = new File(diskCacheDir + cacheName);
        
        
        if (cacheFile.exists()) {
        	
            //如果找到就放入软引用中。
            bm = BitmapFactory.decodeFile(cacheFile.toString());
            memoryCache.put(url, new SoftReference(bm));
        }
        
        return bm;
    }

    //下载图片
    private void downloadImage(final String url, final Object params) {
        // A Handler built with no arguments binds to the calling thread's Looper, so callbacks run
        // on that thread, and the caller must have a Looper.
        final Handler handler = new Handler() {
            //下载完成后，调用回调。
            @Override
            public void handleMessage(final Message msg) {
                lock.lock();
                List<CallbackStruct> cbs = downThreadOnUrl.get(url);
                // When decoding failed, msg.obj is null and each waiting callback receives a null
                // bitmap.
                for (CallbackStruct cb : cbs) {
                    cb.cb.imageLoaded(cb.params, (Bitmap) msg.obj);
                }

                // Removing the entry lets the next request for this URL go back to the caches or
                // download again.
                downThreadOnUrl.remove(url);
                lock.unlock();
            }
        };

        //轮训队列
        executor.execute(new Runnable() {
            @Override
            public void run() {
                InputStream is = HttpResourcesUtils.getStreamFromURL(url);
                Bitmap bm = BitmapFactory.decodeStream(is);
                // Caches and saves before the message; a failed download is reported as null too,
                // so the URL leaves downThreadOnUrl and a later request downloads again.
                if (bm != null) {
                    memoryCache.put(url, new SoftReference(bm));
                    try {
                        BitmapUtils.saveBitmapToFile(bm, diskCacheDir + url.substring(url.lastIndexOf("/") + 1));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                handler.sendMessage(handler.obtainMessage(0, bm));


            }
        });
    }

    // 队列callback类
    public class CallbackStruct<U> {
        public LoadedCallBack cb;
        public U params;

        public CallbackStruct(LoadedCallBack cb, U params) {
            this.cb = cb;
            this.params = params;
        }
    }

    //回调接口预置
    public interface LoadedCallBack<T> {
        void imageLoaded(T params, Bitmap bitmap);
    }

    /**
     * Returns the cached bitmap, or null when a download was started or is already running, in
     * which case callback.imageLoaded receives params and the bitmap later.
     */
    public Bitmap getBitmap(String url, LoadedCallBack callback, Object params) {
        //首先看内存有没有
        Bitmap bitmap = fetchExisting(url);
        if (bitmap == null) {//没有则进行其他动作
            if (!downThreadOnUrl.containsKey(url))    //没有下载队列，新建并下载
                doDownImg(url, callback, params);
            else {
                lock.lock();
                ArrayList<CallbackStruct> css = downThreadOnUrl.get(url);
                // The entry can vanish between containsKey and this get when the Handler finishes
                // in between, so the caches are checked again before a new download starts.
                if (css == null)//取得本URL的下载队列callback并看是否下载完成了
                {
                	bitmap = fetchExisting(url);
                	if (bitmap != null) {
                		lock.unlock();
                		return bitmap ;
                	}
                	
                	doDownImg(url, callback, params);
                } else//已有下载队列，将新回调加入即可，然后返回null
                    css.add(new CallbackStruct(callback, params));
                lock.unlock();
                bitmap = null;
            }
        }
        return bitmap;
    }
    
    private Bitmap fetchExisting(String url) {
        Bitmap bitmap = findInMemory(url);
        if (bitmap == null) {
        	bitmap = findInDisk(url);
        }
        
        return bitmap;
    }

	/**
	 * Registers the first callback before the download is queued, so requests arriving meanwhile
	 * join this list instead of downloading again.
	 */
	private void doDownImg(String url, LoadedCallBack callback, Object params) {
		ArrayList<CallbackStruct> css = new ArrayList<CallbackStruct>();
		css.add(new CallbackStruct(callback, params));
		downThreadOnUrl.put(url, css);
		downloadImage(url, params);
	}
}
