package com.elnora.yxc.web;

import static com.elnora.yxc.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.webkit.WebView;

import com.ckr.common.util.MMKVHelper;
import com.ckr.network.api.ApiFactory;
import com.ckr.network.entity.ApiResult;
import com.ckr.network.entity.LoginResult;
import com.ckr.network.network.RetrofitFactory;
import com.ckr.network.util.JacksonEngine;
import com.elnora.yxc.R;
import com.elnora.yxc.TestSupport;
import com.elnora.yxc.web.interaction.HybridPlugin;
import com.elnora.yxc.widget.CMBTipsDialog;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import backend.BackendServer;
import cmbapi.CMBApi;

@RunWith(RobolectricTestRunner.class)
public class WebPayTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private BackendServer backend;
    private ActivityController<? extends FragmentActivity> controller;
    private WebView webView;
    private HybridPlugin hybrid;

    /** Logs in against the stand-in and stores the result as the login screen does. */
    @Before
    public void login() throws Exception {
        backend = TestSupport.startBackend();
        Map<String, Object> params = new HashMap<>();
        params.put("loginType", 1);
        params.put("userName", "13800000000");
        params.put("password", "123456");
        ApiResult<LoginResult> result = new ApiFactory().createApiService().login(params).execute().body();
        MMKVHelper.putString("loginResult", JacksonEngine.toJson(result.data));
    }

    @After
    public void stop() {
        backend.stop();
    }

    /** Starts the activity as the app does and takes the page's bridge from its WebView. */
    private <T extends FragmentActivity> T open(Class<T> cls) {
        String url = RetrofitFactory.getBaseUrl() + "h5/index.html";
        if (cls == WebActivity.class) {
            WebActivity.start2(app, url, false);
        } else {
            PayActivity.start2(app, url, false);
        }
        controller = Robolectric.buildActivity(cls, shadowOf(app).getNextStartedActivity()).setup();
        T activity = cls.cast(controller.get());
        webView = (WebView) activity.getSupportFragmentManager()
                .findFragmentByTag(YdpWebFragment.class.getName()).getView();
        hybrid = (HybridPlugin) shadowOf(webView).getJavascriptInterface("hybrid");
        return activity;
    }

    private String lastJs() {
        return shadowOf(webView).getLastEvaluatedJavascript();
    }

    /** The argument the page's function fn got last, unquoted as the page would see it. */
    private String pageArg(String fn) {
        String js = lastJs();
        String prefix = "javascript:" + fn + "(";
        assertTrue(js, js != null && js.startsWith(prefix) && js.endsWith(")"));
        return new Gson().fromJson(js.substring(prefix.length(), js.length() - 1), String.class);
    }

    /** The page asks to upload, and the user picks file in the system picker. */
    private void uploadPicked(Activity activity, File file) {
        hybrid.upload("{\"uploadUrl\":\"" + RetrofitFactory.getBaseUrl() + "oss/upload\","
                + "\"signatureUrl\":\"/oss/signature\",\"uid\":7}");
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(WebActivity.SELECT_FILE, picker.requestCode);
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    private File file(String name, String text) throws Exception {
        File file = new File(app.getCacheDir(), name);
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /** Waits for the page's uploadFileSuccess; answers the stored file its fileInfo names. */
    private File uploadedFile(String fileName) throws Exception {
        await(() -> lastJs() != null && !ShadowDialog.getLatestDialog().isShowing());
        Map<?, ?> answer = new Gson().fromJson(pageArg("uploadFileSuccess"), Map.class);
        assertEquals(7.0, answer.get("uid"));
        Map<?, ?> info = (Map<?, ?>) answer.get("fileInfo");
        assertEquals(fileName, info.get("fileName"));
        return backend.storedFile(info.get("fileUrl").toString().substring((RetrofitFactory.getBaseUrl() + "files/").length()));
    }

    @Test
    public void uploadOfPickedFile_reachesServerAndPage_typeAndSizeRules() throws Exception {
        WebActivity activity = open(WebActivity.class);
        uploadPicked(activity, file("备注 1.txt", "hello"));
        assertEquals("hello", new String(Files.readAllBytes(uploadedFile("备注 1.txt").toPath()), StandardCharsets.UTF_8));

        uploadPicked(activity, file("setup.exe", "MZ"));
        assertEquals("不支持的文件类型", ShadowToast.getTextOfLatestToast());

        File big = new File(app.getCacheDir(), "big.doc");
        try (RandomAccessFile raf = new RandomAccessFile(big, "rw")) {
            raf.setLength(5 * 1024 * 1024);
        }
        uploadPicked(activity, big);
        assertEquals("文件大小不能超过4M", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pickedLargeImage_isUploadedScaledDown() throws Exception {
        WebActivity activity = open(WebActivity.class);
        File photo = new File(app.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(3000, 1500, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        uploadPicked(activity, photo);
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        byte[] stored = Files.readAllBytes(uploadedFile("photo.png").toPath());
        BitmapFactory.decodeByteArray(stored, 0, stored.length, bounds);
        assertEquals(750, bounds.outWidth);
        assertEquals("image/png", bounds.outMimeType);
    }

    @Test
    public void uploadRejectedBySignatureService_toastsApiError() throws Exception {
        WebActivity activity = open(WebActivity.class);
        MMKVHelper.putString("loginResult", "{\"jwtToken\":\"expired\"}");
        uploadPicked(activity, file("a.txt", "a"));
        await(() -> ShadowToast.shownToastCount() > 0);
        assertEquals("接口请求失败", ShadowToast.getTextOfLatestToast());
        assertNull(lastJs());
    }

    @Test
    public void cmbPay_tipsDialogH5Choice_emptyUrls_bankResponse() {
        WebActivity activity = open(WebActivity.class);
        hybrid.cmbPay("req=1", "cmbmobilebank://pay", "https://h5.cmb.test/pay", "pay");
        Dialog tips = ShadowDialog.getLatestDialog();
        assertTrue(tips instanceof CMBTipsDialog && tips.isShowing());
        tips.findViewById(R.id.bt_h5_pay).performClick();
        assertFalse(tips.isShowing());
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sent.getAction());
        assertEquals("https://h5.cmb.test/pay", sent.getDataString());
        assertEquals("req=1", sent.getStringExtra("requestData"));

        PackageInfo cmb = new PackageInfo();
        cmb.packageName = "cmb.pb";
        shadowOf(app.getPackageManager()).installPackage(cmb);
        hybrid.cmbPay("req=1", "", "", "pay");
        assertEquals("APP跳转地址和H5地址不能都为空", ShadowToast.getTextOfLatestToast());
        hybrid.cmbPay("req=1", "cmbmobilebank://pay", "https://h5.cmb.test/pay", "pay");
        assertEquals("cmbmobilebank://pay", shadowOf(activity).getNextStartedActivity().getDataString());

        controller.newIntent(new Intent().putExtra(CMBApi.EXTRA_RESP_CODE, 0));
        assertEquals("0", pageArg("cmbPayCallback"));
    }

    @Test
    public void abcReturnLink_reachesPageOnce() {
        open(PayActivity.class);
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("yxcabcpay://pay/callback?orderNo=A1&status=0000"));
        assertEquals(PayActivity.class.getName(),
                app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        controller.newIntent(link);
        assertEquals("{\"orderNo\":\"A1\",\"status\":\"0000\"}", pageArg("abcPayCallback"));

        webView.evaluateJavascript("marker", null);
        controller.pause().resume();
        assertEquals("marker", lastJs());
    }

    @Test
    public void checkUpgrade_upToDateOncePer3s_newerOffersDownload() throws Exception {
        WebActivity activity = open(WebActivity.class);
        hybrid.checkUpgrade();
        hybrid.checkUpgrade();
        await(() -> ShadowToast.shownToastCount() > 0);
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());

        backend.setLatestVersion(2, "2.0");
        hybrid.checkUpgrade();
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent download = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertTrue(download.getDataString().endsWith("/files/app/yxc-2.0.apk"));
    }

    @Test
    public void checkUpgrade_serverDown_toastsNetworkError() {
        open(PayActivity.class);
        backend.stop();
        hybrid.checkUpgrade();
        await(() -> ShadowToast.shownToastCount() > 0);
        assertEquals("网络异常，请稍后重试", ShadowToast.getTextOfLatestToast());
    }
}
