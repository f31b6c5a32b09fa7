/*
 * Keeps a cache directory under a size limit. The constructor makes sure the folder exists, and
 * turning auto-maintenance on starts a timer that measures the folder and wipes it whenever it is
 * over cacheFolderSize. Turning it on or off first cancels any timer already running, so one
 * instance never runs two timers at once.
 */
package com.elravo.common.utils.filesutils;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class FileCache {
	private boolean isAutoMaintainCache;
    private String cacheFolder;
    private float cacheFolderSize;
    private Timer maintainTimer;
    
    
    
    public FileCache(String cacheFolder, float cacheFolderSize) {
        this.cacheFolder = cacheFolder;
        this.cacheFolderSize = cacheFolderSize;
        FileUtils.ensureDirExist(cacheFolder);
    }

    /**
     * Lowering the limit wipes the whole folder at once, even if the current contents would fit;
     * raising it keeps everything.
     */
    private void setCacheFolderSize(float size) {
    	//新设置的值小于原值时，清除Cache
    	if (cacheFolderSize > size) {
    		clearCache();
    	}
    	
    	cacheFolderSize = size;
    }
    
    /**
     * The result is in whatever unit FileUtils.getDirSize reports, and it is compared directly
     * against cacheFolderSize.
     */
    private float getCurCacheFolderSize() {
    	File cache = new File(cacheFolder);
    	return FileUtils.getDirSize(cache);
    }
    
    public void setAutoMaintainCache(boolean flag) {
    	isAutoMaintainCache = flag;
    	if (isAutoMaintainCache) {
    		startCacheAutoMaintainTask();
    	} else {
    		stopCacheAutoMaintainTask();
    	}
    }
    
    /** Checks the folder at once and then every minute; past cacheFolderSize it is cleared. */
    private void startCacheAutoMaintainTask() {
    	stopCacheAutoMaintainTask();
    	// A daemon timer, so the periodic check does not keep the process alive on its own.
    	maintainTimer = new Timer(true);
    	maintainTimer.schedule(new TimerTask() {
    		@Override
    		public void run() {
    			if (getCurCacheFolderSize() > cacheFolderSize) {
    				clearCache();
    			}
    		}
    	}, 0, 60000);
    }
    
    private void stopCacheAutoMaintainTask() {
    	if (maintainTimer != null) {
    		maintainTimer.cancel();
    		maintainTimer = null;
    	}
    }
    
    /**
     * Removes everything in the folder rather than trimming the oldest files, so the cache
     * restarts empty.
     */
    private void clearCache() {
    	FileUtils.clearAll(cacheFolder);
    }
}
