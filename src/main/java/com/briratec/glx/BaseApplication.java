/*
 * Application subclass that sets up app-wide services when the process starts and installs
 * downloads as they finish. onCreate stores the singleton, configures image loading and several
 * utilities, registers this object as a download-broadcast listener and starts DownloadService.
 * When a finish broadcast arrives, onBoardCast looks up the record in the service's DAO, opens the
 * APK installer if the file exists, and reports game downloads. onTerminate unregisters the
 * listener.
 */
package com.briratec.glx;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.baidu.frontia.FrontiaApplication;
import com.baidu.mobstat.StatService;
import com.briratec.glx.download.DownloadBoarCast;
import com.briratec.glx.download.DownloadConfig;
import com.briratec.glx.download.DownloadDao;
import com.briratec.glx.download.DownloadData;
import com.briratec.glx.download.DownloadService;
import com.briratec.glx.download.IResponse;
import com.briratec.glx.util.CrashHandler;
import com.briratec.glx.util.FileUtil;
import com.briratec.glx.util.HttpRequestUtil;
import com.briratec.glx.util.PreferencesUtil;
import com.briratec.glx.util.Utils;
import com.briratec.glx.util.app.AppManager;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.File;

public class BaseApplication extends FrontiaApplication implements IResponse {

	private static BaseApplication baseApplication;
	
	/**
	 * Returns null until onCreate has run.
	 */
	public static BaseApplication getInstance() {
		return baseApplication;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		baseApplication = this;

		initImageLoader(this);
		CrashHandler.getInstance().init(this);
		PreferencesUtil.setChannel(this,"BaiduMobAd_CHANNEL");
		PreferencesUtil.initLanguage();
		PreferencesUtil.setUUID(this);
		FileUtil.init(this);
		// Registered before the service is started, so finish broadcasts the service sends after
		// startup reach onBoardCast.
		DownloadBoarCast.getInstance().add(this);
		Intent intent = new Intent(this, DownloadService.class);
		startService(intent);
		AppManager.initInstalledAppList(this);
	}

	public static void initImageLoader(Context context) {
		File cacheDir = FileUtil.getCachePath(context);
		
		// Four worker threads. LIFO order loads the most recently requested image first. Weakly
		// referenced memory cache keeping one size per image. Connect timeout 5000 ms, read
		// timeout 30000 ms.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				.threadPoolSize(4)
				.threadPriority(4)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new WeakMemoryCache())
				.diskCache(new UnlimitedDiscCache(cacheDir))
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.imageDownloader(new BaseImageDownloader(context, 5000, 30000))
				.build();
		ImageLoader.getInstance().init(config);
		// Persistent flag. It is false on first launch, so both caches are wiped once and later
		// launches skip this block.
		boolean isClean = PreferencesUtil.getClean();
		// Clear image caches once, then remember that it was done
		if(!isClean){
			ImageLoader.getInstance().clearMemoryCache();
			ImageLoader.getInstance().clearDiskCache();
			PreferencesUtil.setClean(true);
		}		
	}
	
	@Override
	public void onTerminate() {
		DownloadBoarCast.getInstance().remove(this);
		super.onTerminate();
	}

	@Override
	public void onBoardCast(int what, Object... objs) {
		// Handles only WHAT_DOWNLOAD with at least two arguments: the action name, then the finished
		// download's URL. A null URL is ignored.
		if(what == DownloadConfig.WHAT_DOWNLOAD && objs.length > 1 && objs[0].equals(DownloadConfig.ACTION_DOWNLOAD_FINISH)){
			if(objs[1] == null) return;
			// The cast throws if the second argument is not a String.
			String URL = (String)objs[1];
			final DownloadDao downloadDao = DownloadService.getDownloadDao();
			// Null when the DAO has no record for this URL, in which case nothing further happens.
			DownloadData downdata = downloadDao.getDownloadData(URL);
			if(downdata != null){
				String dir = downloadDao.getFileDir(URL);
				String filename = downloadDao.getFileName(URL);
				File file = new File(dir + "/" + filename);
				if (file.exists()) {
					Utils.installApk(getApplicationContext(), file);
				}
				// Only game downloads are reported to the log server and to the stats service.
				if(downdata.getDownloadType() == DownloadConfig.DOWNLOAD_GAME){
					Log.d("download_id", downdata.getDownloadName() + "统计");
					// Sends the event type constant.complete together with the device UUID,
					// channel, download id, path, version name and the app's own version.
					HttpRequestUtil.sendDownloadLog(PreferencesUtil.getUUID(), PreferencesUtil.getChannel(), downdata.getDownloadId(), downdata.getDownloadPath(),downdata.getDownloadVersionName(), PreferencesUtil.getVersion(this), constant.complete);
					StatService.onEvent(this, "download_id", downdata.getDownloadName(),1);
				}
			}			
		}
	}
}
