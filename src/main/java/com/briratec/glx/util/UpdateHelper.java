/*
 * Runs a two-step app update on the async HTTP client, both requests with a 5 second timeout.
 * startUpdate fetches JSON from the update path; if its data object holds a higher versionCode
 * than the installed one, it shows a dialog whose confirm button starts downloadApk. That download
 * writes the apk to the property's save folder, updates a non-cancelable progress dialog, and on
 * success passes the file to Utils.installApk. The optional Handler receives CHECK_FINISHED once
 * the check ends, whether it failed, found nothing or opened the dialog, so it never waits for the
 * download itself.
 */
package com.briratec.glx.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.briratec.glx.R;
import com.briratec.glx.model.UpdateProperty;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

import java.io.File;

/**
 * Checks UpdateProperty's update path for a newer versionCode than the installed one; a newer one
 * is offered in a dialog, downloaded with its progress shown and handed to the installer. The
 * handler, if any, gets what 99 when the check ends.
 */
public class UpdateHelper {

    public static final int CHECK_FINISHED = 99;

    private final Context mContext;
    private final UpdateProperty mProperty;
    private final Handler mHandler;
    /**
     * False unless set; while false, a check that finds no update or fails stays silent.
     */
    private boolean mShowToast;
    private final AsyncHttpClient mClient = new AsyncHttpClient();

    public UpdateHelper(Context context, UpdateProperty property) {
        this(context, property, null);
    }

    public UpdateHelper(Context context, UpdateProperty property, Handler handler) {
        mContext = context;
        mProperty = property;
        mHandler = handler;
        mClient.setTimeout(5000);
    }

    /**
     * Whether the check tells its outcome in a toast when there is no update or it fails.
     */
    public void setShowToast(boolean showToast) {
        mShowToast = showToast;
    }

    public void startUpdate() {
        mClient.get(mProperty.getUpdatePath(), new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                JSONObject data = response.optJSONObject("data");
                // The installed version is stored as text and compared as an int.
                int installed = Integer.parseInt(PreferencesUtil.getVersion(mContext));
                // A missing data object or versionCode counts as no update: optInt gives 0, which
                // is not above an installed version of 0 or more.
                if (data != null && data.optInt("versionCode") > installed) {
                    showUpdateDialog(data);
                } else if (mShowToast) {
                    toast(R.string.update_no);
                }
                finishCheck();
            }

            // The client reports a failure through one of two overloads, depending on whether the
            // error body parsed as JSON; both end the same way.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                failCheck();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                failCheck();
            }
        });
    }

    private void failCheck() {
        if (mShowToast) {
            toast(R.string.update_version_fail);
        }
        finishCheck();
    }

    /**
     * Sent on every outcome of the check, including when the update dialog was shown, so a waiting
     * screen can go on regardless of the user's answer.
     */
    private void finishCheck() {
        if (mHandler != null) {
            mHandler.sendEmptyMessage(CHECK_FINISHED);
        }
    }

    private void showUpdateDialog(final JSONObject data) {
        new AlertDialog.Builder(mContext)
                .setTitle(mContext.getString(R.string.update_version) + " " + data.optString("versionName"))
                .setMessage(data.optString("content"))
                .setPositiveButton(R.string.update_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        downloadApk(data.optString("url"));
                    }
                })
                .setNegativeButton(R.string.update_cancel, null)
                .show();
    }

    private void downloadApk(String url) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_update, null);
        final ProgressBar progress = (ProgressBar) view.findViewById(R.id.progress);
        final TextView percent = (TextView) view.findViewById(R.id.progress_percent);
        final TextView number = (TextView) view.findViewById(R.id.progress_number);
        // Not cancelable, so only the download's success or failure closes it.
        final AlertDialog dialog = new AlertDialog.Builder(mContext)
                .setTitle(R.string.update_download)
                .setView(view)
                .setCancelable(false)
                .show();
        File apk = new File(mProperty.getSDCardSavePath(), mProperty.getApkName());
        mClient.get(url, new FileAsyncHttpResponseHandler(apk) {
            @Override
            public void onProgress(int bytesWritten, int totalSize) {
                // An unknown total (0 or less) leaves the bar and texts unchanged.
                if (totalSize > 0) {
                    // Multiplied as long so large sizes don't overflow int: 30,000,000 bytes times
                    // 100 exceeds the int range. For example, 512000 of 2048000 bytes gives 25,
                    // shown as "25%", with 500 and 2000 passed to the KB format.
                    int percentage = (int) (bytesWritten * 100L / totalSize);
                    progress.setProgress(percentage);
                    percent.setText(percentage + "%");
                    number.setText(mContext.getString(R.string.update_progress_fmt, bytesWritten / 1024, totalSize / 1024));
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, File file) {
                dialog.dismiss();
                Utils.installApk(mContext, file);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                dialog.dismiss();
                toast(R.string.update_fail);
            }
        });
    }

    private void toast(int resId) {
        Toast.makeText(mContext, resId, Toast.LENGTH_SHORT).show();
    }
}
