/*
 * Collects shared download constants: broadcast action names, an id and a data extra key, two
 * message codes, numbered download kinds, and download routes.
 */
package com.briratec.glx.download;

public class DownloadConfig {
	public static final String FILE_ID = "fileId";
	/**
	 * 下载广播
	 */
	public static final String ACTION_DOWNLOAD_FINISH = "action_download_finish";
	public static final String ACTION_UPDATE_ALL_DATA = "action_update_all_data";
	public static final String ACTION_CHECK_STATE = "com.suning.market.action_check_state";

	public static final String ACTION_DATA_INIT_FINISH = "action_data_init_finish";

	public static final int WHAT_DOWNLOAD = 100;
	public static final int WHAT_DATA_SUCCESS = 200;
	public static final String DOWNLOAD_DATA = "downloadData";
	// app
	public static final int DOWNLOAD_APP = 0;
	public static final int DOWNLOAD_GAME = 1;
	public static final int DOWNLOAD_RING = 2;
	public static final int DOWNLOAD_WALLPAPER = 3;

	/**
	 * Route codes start at zero, like the kind codes above, so a bare number does not show which
	 * set it belongs to.
	 */
	public static final int DOWNLOAD_ROUTE_PUSH = 0;
	public static final int DOWNLOAD_ROUTE_AD = 1;
}
