/*
 * Supplies what an app update needs: the download address chosen by version type, the local save
 * folder and a fresh APK file name.
 */
package com.briratec.glx.model;

import android.content.Context;

import com.briratec.glx.R;
import com.briratec.glx.util.FileUtil;
import com.briratec.glx.util.HttpRequestUtil;

public class UpdateProperty {
	public static final int TYPE_ALPHA = 1;
	public static final int TYPE_BETA = 2;
	public static final int TYPE_RELEASE = 3;

	private Context context;

	public UpdateProperty(Context context) {
		this.context = context;
	}

	/* version type */
	public int getVersionType() {
		// Fixed at beta, so getUpdatePath always takes the beta branch.
		return TYPE_BETA;
	}

	public String getAlphaUpdatePath() {
		return HttpRequestUtil.UPDATE_URL;
	}

	public String getBetaUpdatePath() {
		return HttpRequestUtil.UPDATE_URL;
	}

	public String getReleaseUpdatePath() {
		return HttpRequestUtil.UPDATE_URL;
	}

	public String getUpdatePath() {
		String updateUrl = "";
		int versionType = getVersionType();
		switch (versionType) {
		case TYPE_ALPHA:
			updateUrl = getAlphaUpdatePath();
			break;
		case TYPE_BETA:
			updateUrl = getBetaUpdatePath();
			break;
		case TYPE_RELEASE:
			updateUrl = getReleaseUpdatePath();
			break;
		default:
			break;
		}

		return updateUrl;
	}

	public String getSDCardSavePath() {

		return FileUtil.getUpdatePath(context);
	}
	
	public String getApkName(){
		// The current time in milliseconds keeps names distinct between downloads: app name, an
		// underscore, the millis value, then .apk.
		return context.getString(R.string.app_name) + "_" + System.currentTimeMillis() + ".apk";
		
	}
}
