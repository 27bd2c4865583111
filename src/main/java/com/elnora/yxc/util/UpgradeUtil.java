/*
 * Checks on a worker thread whether the backend offers a newer version code than the installed
 * one. It then returns to the UI thread, either to report a state to the activity or to show a
 * download dialog.
 */
package com.elnora.yxc.util;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

import com.ckr.network.entity.ApiResult;
import com.ckr.network.entity.AppVersion;
import com.ckr.network.entity.LoginResult;
import com.elnora.yxc.AppActivity;
import com.elnora.yxc.R;

/**
 * Asks the backend for the latest version and offers its download when it is newer than the app.
 */
public class UpgradeUtil {

    /**
     * State 0, meaning a newer version exists, opens the dialog instead of being reported.
     */
    private static final int STATE_UP_TO_DATE = 1;
    private static final int STATE_ERROR = 2;

    /**
     * Runs the request on the short pool; the answer reaches the activity on the UI thread:
     * onUpgradeState(1) when up to date, 2 on error, else a dialog offering the download.
     */
    public void checkUpgrade(final AppActivity activity, boolean force, final LoginResult loginResult) {
        // execute() blocks, so the request runs on the short pool and not on the UI thread.
        ThreadManager.getInstance().createShortPool().execute(new Runnable() {
            @Override
            public void run() {
                AppVersion version = null;
                // Stays -1 if the request succeeds but the package lookup throws. Any returned
                // version then counts as newer.
                int current = -1;
                try {
                    ApiResult<AppVersion> result = activity.getApiService().getLatestVersion(loginResult.getJwtToken()).execute().body();
                    // A missing body or a failed result leaves version null, which is reported as
                    // STATE_ERROR.
                    version = result != null && result.isSuccess() ? result.data : null;
                    current = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final AppVersion latest = version;
                // For example, with an installed code of 11, a latest code of 12 gives 0 and the
                // dialog, while 11 or lower gives STATE_UP_TO_DATE.
                final int state = latest == null ? STATE_ERROR : latest.getVersionCode() <= current ? STATE_UP_TO_DATE : 0;
                // Both the dialog and onUpgradeState touch views, so they run on the UI thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (state == 0) {
                            showDownload(activity, latest);
                        } else {
                            activity.onUpgradeState(state);
                        }
                    }
                });
            }
        });
    }

    private void showDownload(final AppActivity activity, final AppVersion version) {
        // "Later" only dismisses the dialog. "Now" opens the download URL with ACTION_VIEW,
        // letting the system pick an app for it.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.upgrade_title)
                .setMessage(activity.getString(R.string.upgrade_message, version.getVersionName()))
                .setNegativeButton(R.string.upgrade_later, null)
                .setPositiveButton(R.string.upgrade_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(version.getDownloadUrl())));
                    }
                })
                .show();
    }
}
