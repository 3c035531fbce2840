/*
 * Builds one row per GameModel: its icon and name, a progress bar, and either its introduction or
 * the download percent. It also builds a button whose label is picked from four facts. These are
 * the downloader running for the game's URL, the saved download row, the installed package, and
 * whether a finished file exists. The click listener acts on the label that was picked, so a row's
 * state is recomputed only when the list redraws it.
 */
package com.briratec.glx.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.briratec.glx.R;
import com.briratec.glx.download.DownloadConfig;
import com.briratec.glx.download.DownloadData;
import com.briratec.glx.download.DownloadHelper;
import com.briratec.glx.download.DownloadService;
import com.briratec.glx.download.FileDownloader;
import com.briratec.glx.model.GameModel;
import com.briratec.glx.util.Utils;
import com.briratec.glx.util.app.AppManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.List;

/**
 * Rows of the Settings game list. Each row's button shows the game's state and acts on it:
 * 下载, 暂停 while it downloads, 继续 after a pause, 重试 after a failure, 安装 for a finished file,
 * 打开 for an installed game and 更新 for an installed older version.
 */
public class GameAdapter extends BaseAdapter {

    private Context context;
    private List<GameModel> list;

    public GameAdapter(Context context, List<GameModel> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list gives no rows instead of failing.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final GameModel game = list.get(position);
        ViewHolder holder;
        // A new row gets a ViewHolder stored in its tag, so recycled rows skip the findViewById
        // lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_game, parent, false);
            holder = new ViewHolder();
            holder.mImageViewHead = (ImageView) convertView.findViewById(R.id.iv_item_game_head);
            holder.mTextViewName = (TextView) convertView.findViewById(R.id.tv_item_game_name);
            holder.mTextViewIntroduce = (TextView) convertView.findViewById(R.id.tv_item_game_introduce);
            holder.mProgressBar = (ProgressBar) convertView.findViewById(R.id.pb_item_game_download);
            holder.mTextViewDownload = (TextView) convertView.findViewById(R.id.tv_item_game_download);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ImageLoader.getInstance().displayImage(game.getIcon(), holder.mImageViewHead,
                Utils.displayImageOptions(R.drawable.ic_logo_normal, 0));
        holder.mTextViewName.setText(game.getName());

        final FileDownloader downloader = DownloadHelper.getFileDownloader(game.getUrl());
        // A running downloader's data is used before the table row because it is the one being
        // updated in memory. With neither, data is null and the game counts as never downloaded.
        final DownloadData data = downloader != null ? downloader.getDownloadData()
                : DownloadService.getDownloadDao().getDownloadData(game.getUrl());
        // Example: downLength 2,500,000 of fileSize 10,000,000 gives 250,000,000 / 10,000,000 =
        // 25. A missing row or a size of 0 gives 0 rather than dividing by zero.
        int percent = data != null && data.getFileSize() > 0 ? (int) (data.getDownLength() * 100 / data.getFileSize()) : 0;
        holder.mProgressBar.setProgress(percent);
        holder.mTextViewIntroduce.setText(downloader != null
                ? context.getString(R.string.download_downloading) + " " + percent + "%" : game.getIntroduce());

        final PackageInfo installed = AppManager.getInstalledApp(game.getPackages());
        final File finished = data == null ? null : DownloadHelper.getDownloadFinishFile(data);
        final int state;
        // The checks run in order, so the first match wins. A running download shows 暂停 even for
        // an installed game. An installed version that is not older shows 打开 even when a finished
        // file exists. A finished file shows 安装, also for an update. An older install with no file
        // shows 更新. A row that is neither failed nor finished-with-a-file, such as a paused one or
        // a finished one whose file is gone, shows 继续.
        if (downloader != null) {
            state = R.string.download_pause;
        } else if (installed != null && !isOlder(installed.versionName, game.getVersionName())) {
            state = R.string.download_open;
        } else if (finished != null) {
            state = R.string.download_install;
        } else if (installed != null) {
            state = R.string.download_update;
        } else if (data == null) {
            state = R.string.download_download;
        } else if (data.getStatus() == DownloadData.STATUS_FAIL) {
            state = R.string.download_retry;
        } else {
            state = R.string.download_continue;
        }
        holder.mTextViewDownload.setText(state);
        holder.mTextViewDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label and the objects it depends on were captured when the row was drawn, so
                // downloader is non-null on this branch.
                if (state == R.string.download_pause) {
                    downloader.stop();
                } else if (state == R.string.download_open) {
                    Intent intent = context.getPackageManager().getLaunchIntentForPackage(installed.packageName);
                    // The launch intent is null for a package with nothing to launch; the click
                    // then does nothing.
                    if (intent != null) {
                        context.startActivity(intent);
                    }
                } else if (state == R.string.download_install) {
                    Utils.installApk(context, finished);
                } else {
                    // Download, retry, continue and update all end here. initDownloadData reuses
                    // the saved row of that URL when there is one, or makes a new one.
                    DownloadHelper.startDownload(context,
                            DownloadHelper.initDownloadData(game, DownloadConfig.DOWNLOAD_GAME));
                }
            }
        });
        return convertView;
    }

    /**
     * Whether the installed version name is below the offered one, compared number by number,
     * e.g. "1.2" is below "1.10".
     */
    private static boolean isOlder(String installed, String offered) {
        // String.valueOf turns a null name into "null", which parse reads as 0.
        String[] a = String.valueOf(installed).split("\\."), b = String.valueOf(offered).split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            // A missing part counts as 0, so "1.2" equals "1.2.0". Example: "1.2" against "1.10"
            // gives 1 = 1, then 2 < 10, so the installed one is older.
            int x = i < a.length ? parse(a[i]) : 0, y = i < b.length ? parse(b[i]) : 0;
            if (x != y) {
                return x < y;
            }
        }
        // Equal versions are not older, so the row offers 打开.
        return false;
    }

    /**
     * Trims the part; one that isn't a whole number in int range, such as "2b", counts as 0.
     */
    private static int parse(String number) {
        try {
            return Integer.parseInt(number.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public class ViewHolder {
        ImageView mImageViewHead;
        TextView mTextViewName;
        TextView mTextViewIntroduce;
        ProgressBar mProgressBar;
        TextView mTextViewDownload;
    }
}
