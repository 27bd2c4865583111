/*
 * Methods annotated @JavascriptInterface are what the page can call. Most parse their arguments on
 * the bridge thread and post the work to the host's UI thread. web() and pay() make each forwarded
 * call reach only the host type that matches. app() covers features that any AppActivity offers.
 */
package com.elnora.yxc.web.interaction;

import android.app.Activity;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.ckr.network.util.JacksonEngine;
import com.elnora.yxc.AppActivity;
import com.elnora.yxc.scan.OnCameraListener;
import com.elnora.yxc.web.PayActivity;
import com.elnora.yxc.web.WebActivity;

/**
 * The page's bridge, registered as "hybrid". Calls arrive on a JavaScript thread and are run on
 * the UI thread of the hosting WebActivity or PayActivity.
 */
public class HybridPlugin {

    /**
     * The host passed in by YdpWebFragment. Its type decides which of web(), pay() and app() can
     * act.
     */
    private final Activity activity;

    public HybridPlugin(Activity activity) {
        this.activity = activity;
    }

    private void ui(Runnable r) {
        activity.runOnUiThread(r);
    }

    /**
     * Null for any other host, so the calls guarded by web() do nothing there.
     */
    private WebActivity web() {
        return activity instanceof WebActivity ? (WebActivity) activity : null;
    }

    private PayActivity pay() {
        return activity instanceof PayActivity ? (PayActivity) activity : null;
    }

    /**
     * An unchecked cast: a host that is not an AppActivity throws when one of these calls runs on
     * the UI thread.
     */
    private AppActivity app() {
        return (AppActivity) activity;
    }

    /**
     * Called directly on the bridge thread rather than through ui, so OnCameraListener
     * implementations take calls from any thread.
     */
    @JavascriptInterface
    public void showCamera(int paddingTop, int codeType, boolean openAlbum) {
        if (activity instanceof OnCameraListener) {
            ((OnCameraListener) activity).showCamera(paddingTop, codeType, openAlbum);
        }
    }

    @JavascriptInterface
    public void hideCamera() {
        if (activity instanceof OnCameraListener) {
            ((OnCameraListener) activity).hideCamera();
        }
    }

    /**
     * Keeps the page's upload data, then lets the user pick the file to upload.
     */
    @JavascriptInterface
    public void upload(String json) {
        // The JSON is parsed on the bridge thread, and only the result is handed to the UI thread.
        final UploadData data = JacksonEngine.fromJson(json, UploadData.class);
        ui(() -> {
            // The data is stored before the picker opens, so it is there when the picked file
            // returns.
            if (web() != null) web().setUploadData(data);
            if (pay() != null) pay().setUploadData(data);
            // Any openable file type may be picked. The result returns to the host under
            // WebActivity.SELECT_FILE.
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("*/*").addCategory(Intent.CATEGORY_OPENABLE);
            activity.startActivityForResult(intent, WebActivity.SELECT_FILE);
        });
    }

    @JavascriptInterface
    public void cmbPay(String requestData, String jumpAppUrl, String h5Url, String method) {
        // Posted to the UI thread because the payment step is started from the host.
        ui(() -> {
            if (web() != null) web().cmbPay(requestData, jumpAppUrl, h5Url, method);
            if (pay() != null) pay().cmbPay(requestData, jumpAppUrl, h5Url, method);
        });
    }

    @JavascriptInterface
    public void checkUpgrade() {
        ui(() -> {
            if (web() != null) web().checkUpgrade();
            if (pay() != null) pay().checkUpgrade();
        });
    }

    @JavascriptInterface
    public void showSaveWindow(String json) {
        // Parsed before posting, just as in upload.
        final ShareContent content = JacksonEngine.fromJson(json, ShareContent.class);
        ui(() -> {
            if (web() != null) web().showSaveWindow(content);
            if (pay() != null) pay().showSaveWindow(content);
        });
    }

    @JavascriptInterface
    public void closeSaveWindow() {
        ui(() -> {
            if (web() != null) web().closeSaveWindow();
            if (pay() != null) pay().closeSaveWindow();
        });
    }

    /**
     * The page's answer to back: true when it handled back itself.
     */
    @JavascriptInterface
    public void onBackPressedHandle(boolean isIntercept) {
        // The flag reaches the host, whose back handling decides what to do with it.
        ui(() -> {
            if (web() != null) web().onBackPressedHandle(isIntercept);
            if (pay() != null) pay().onBackPressedHandle(isIntercept);
        });
    }

    @JavascriptInterface
    public void openPayPage(String url) {
        // Starts PayActivity straight from the bridge thread for the given URL.
        PayActivity.start(activity, url, false);
    }

    @JavascriptInterface
    public void selectFiles(boolean multiple) {
        // The calls from here on reach any AppActivity host and answer the page through the
        // fragment's matching callbacks.
        ui(() -> app().selectFiles(multiple));
    }

    @JavascriptInterface
    public void requestPermission(String permission) {
        ui(() -> app().requestPermission(permission));
    }

    @JavascriptInterface
    public void openSettingPage(String permission) {
        ui(() -> app().openSettingPage(permission));
    }

    @JavascriptInterface
    public void initSaveFile(String fileName) {
        ui(() -> app().initSaveFile(fileName));
    }

    @JavascriptInterface
    public void receiveFile(String base64) {
        // The file content arrives from the page as one base64 string.
        ui(() -> app().receiveFile(base64));
    }

    /** What the page hands to upload: where to post, where to sign, and its own id for the file. */
    public static class UploadData {
        private String uploadUrl;
        private String signatureUrl;
        private String uid;

        public String getUploadUrl() {
            return uploadUrl;
        }

        public String getSignatureUrl() {
            return signatureUrl;
        }

        public String getUid() {
            return uid;
        }
    }

    /** What the page hands to the save window. */
    public static class ShareContent {
        public String title;
        public String content;
    }
}
