/*
 * Keeps one eagerly created, process-wide list of IResponse listeners and passes each boardCast
 * call, with its what code and params, to them in registration order. add, remove and boardCast
 * all lock the same syn object, so registration from another thread waits until a broadcast
 * finishes.
 */
package com.briratec.glx.download;

import java.util.ArrayList;
import java.util.List;

public class DownloadBoarCast {

	private static DownloadBoarCast downloadBoarCast = new DownloadBoarCast();

	private List<IResponse> responseList = new ArrayList<IResponse>();

	private byte[] syn = new byte[1];

	public static DownloadBoarCast getInstance() {
		return downloadBoarCast;
	}

	public void add(IResponse iResponse) {
		synchronized (syn) {
			responseList.add(iResponse);
		}
	}

	public void remove(IResponse iResponse) {
		synchronized (syn) {
			responseList.remove(iResponse);
		}
	}

	public void boardCast(int what, Object... params) {
		synchronized (syn) {
			System.out.println("DownloadBoarCast===" + responseList.size());
			for (int i = 0; i < responseList.size(); i++) {
				IResponse iResponse = responseList.get(i);
				if (iResponse instanceof IResponse) {
					iResponse.onBoardCast(what, params);
				}
			}
		}
	}
}
