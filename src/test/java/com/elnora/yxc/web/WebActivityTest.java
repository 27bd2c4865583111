package com.elnora.yxc.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ckr.common.util.MMKVHelper;
import com.elnora.yxc.R;
import com.elnora.yxc.scan.BarcodeFragment;
import com.elnora.yxc.web.interaction.HybridPlugin;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private WebActivity activity;
    private WebView webView;
    private HybridPlugin hybrid;

    /** Starts WebActivity as the app does and takes the page's bridge from its WebView. */
    private void open(String url, boolean isTest) {
        Activity caller = Robolectric.setupActivity(Activity.class);
        WebActivity.start(caller, url, isTest);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        activity = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        webView = (WebView) activity.getSupportFragmentManager()
                .findFragmentByTag(YdpWebFragment.class.getName()).getView();
        hybrid = (HybridPlugin) shadowOf(webView).getJavascriptInterface("hybrid");
    }

    /** The argument the page's function fn got last, unquoted as the page's JavaScript would. */
    private String pageArg(String fn) {
        String js = shadowOf(webView).getLastEvaluatedJavascript();
        String prefix = "javascript:" + fn + "(";
        assertTrue(js, js.startsWith(prefix) && js.endsWith(")"));
        return new Gson().fromJson(js.substring(prefix.length(), js.length() - 1), String.class);
    }

    private File file(String name, String text) throws Exception {
        File file = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return file;
    }

    @Test
    public void startOpensPage_backWalksHistoryThenFinishesWithOk() {
        MMKVHelper.putString("ip", "127.0.0.1:8080");
        open("/h5/index.html", true);
        assertEquals("http://127.0.0.1:8080/h5/index.html", shadowOf(webView).getLastLoadedUrl());
        assertFalse(activity.getSupportActionBar().isShowing());

        // The page went on to a second page: history holds both.
        shadowOf(webView).pushEntryToHistory("http://127.0.0.1:8080/h5/index.html");
        shadowOf(webView).pushEntryToHistory("http://127.0.0.1:8080/h5/next.html");
        activity.onBackPressed();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void alipayQrPageGetsBackButton() {
        open("https://qr.alipay.com/abc", false);
        assertEquals("https://qr.alipay.com/abc", shadowOf(webView).getLastLoadedUrl());
        TextView back = activity.getSupportActionBar().getCustomView().findViewById(R.id.tv_left);
        assertEquals(View.VISIBLE, back.getVisibility());
        assertEquals("返回", back.getText().toString());
        back.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pageShowsScanner_typedCodeReachesPage_hideRemovesIt() {
        open("http://127.0.0.1:8080/h5/index.html", false);
        View camera = activity.findViewById(R.id.camera_container);
        assertEquals(View.GONE, camera.getVisibility());

        hybrid.showCamera(40, 1, true);
        assertEquals(View.VISIBLE, camera.getVisibility());
        assertEquals(40, ((ViewGroup.MarginLayoutParams) camera.getLayoutParams()).topMargin);
        BarcodeFragment scanner = (BarcodeFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.camera_container);
        // Quotes in the code must reach the page unchanged.
        ((EditText) scanner.getView().findViewById(R.id.etBarcode)).setText("69'01\"23\\");
        scanner.getView().findViewById(R.id.btnOK).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("69'01\"23\\", pageArg("onHandleResult"));

        hybrid.hideCamera();
        assertEquals(View.GONE, camera.getVisibility());
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.camera_container));

        activity.onActivityResult(79, Activity.RESULT_OK, new Intent().putExtra("barcode", "X79"));
        assertEquals("X79", pageArg("onHandleResult"));

        // The activity's own buttons: bt_show asks the page for setItem, bt_hide hides the scanner.
        activity.findViewById(R.id.bt_show).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("javascript:setItem()", shadowOf(webView).getLastEvaluatedJavascript());
        hybrid.showCamera(0, 1, true);
        activity.findViewById(R.id.bt_hide).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, camera.getVisibility());
    }

    @Test
    public void saveWindowOpensOverPage_closesAndSaves() throws Exception {
        open("http://127.0.0.1:8080/h5/index.html", false);
        hybrid.showSaveWindow("{\"title\":\"订单\",\"content\":\"No.42\"}");
        PopupWindow window = shadowOf(app).getLatestPopupWindow();
        assertTrue(window.isShowing());
        TextView content = window.getContentView().findViewById(R.id.tv_save_content);
        assertEquals("No.42", content.getText().toString());

        hybrid.closeSaveWindow();
        assertFalse(window.isShowing());

        hybrid.showSaveWindow("{\"title\":\"订单\",\"content\":\"No.43\"}");
        window.getContentView().findViewById(R.id.btn_save).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(window.isShowing());
        File[] saved = app.getFilesDir().listFiles((dir, name) -> name.startsWith("share_"));
        assertEquals(1, saved.length);
        assertEquals("No.43", new String(Files.readAllBytes(saved[0].toPath()), StandardCharsets.UTF_8));
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains(saved[0].getPath()));
    }

    @Test
    public void pageSelectsFiles_pickedOnesReachPage() throws Exception {
        open("http://127.0.0.1:8080/h5/index.html", false);
        hybrid.selectFiles(true);
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        assertEquals(23, picker.requestCode);
        assertTrue(picker.intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));

        ClipData clip = ClipData.newRawUri("files", Uri.fromFile(file("a.txt", "aa")));
        clip.addItem(new ClipData.Item(Uri.fromFile(file("b.doc", "bbb"))));
        Intent picked = new Intent();
        picked.setClipData(clip);
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, picked);
        String json = pageArg("onSelectFilesSuccess");
        assertTrue(json, json.contains("\"name\":\"a.txt\"") && json.contains("\"size\":2"));
        assertTrue(json, json.contains("\"name\":\"b.doc\"") && json.contains("\"size\":3"));
    }

    @Test
    public void permissionAndSettingsResultsReachPage() {
        open("http://127.0.0.1:8080/h5/index.html", false);
        hybrid.requestPermission(Manifest.permission.CAMERA);
        int code = shadowOf(activity).getLastRequestedPermission().requestCode;
        activity.onRequestPermissionsResult(code, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("{\"permission\":\"android.permission.CAMERA\",\"granted\":false}",
                pageArg("onNotifyPermissionResult"));

        hybrid.openSettingPage(Manifest.permission.CAMERA);
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertEquals("{\"permission\":\"android.permission.CAMERA\",\"granted\":true}",
                pageArg("notifySettingPageResult"));
    }

    @Test
    public void pageSavesFileWhereUserChose() throws Exception {
        open("http://127.0.0.1:8080/h5/index.html", false);
        hybrid.receiveFile("aGk=");
        assertEquals("false", pageArg("notifyReceiveFileResult"));

        hybrid.initSaveFile("report.txt");
        ShadowActivity.IntentForResult create = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, create.intent.getAction());
        shadowOf(activity).receiveResult(create.intent, Activity.RESULT_CANCELED, null);
        assertEquals("false", pageArg("notifyInitSaveFileResult"));

        hybrid.initSaveFile("report.txt");
        File target = file("report.txt", "");
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(Uri.fromFile(target)));
        assertEquals("true", pageArg("notifyInitSaveFileResult"));
        hybrid.receiveFile("aGk=");
        assertEquals("true", pageArg("notifyReceiveFileResult"));
        assertEquals("hi", new String(Files.readAllBytes(target.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void publicForwardsReachPage() {
        open("http://127.0.0.1:8080/h5/index.html", false);
        activity.setScanData("{\"code\":\"A1\"}");
        assertEquals("{\"code\":\"A1\"}", pageArg("onScanResult"));
        activity.uploadImageSuccess("img");
        assertEquals("img", pageArg("uploadImageSuccess"));
        activity.uploadVideoSuccess("vid");
        assertEquals("vid", pageArg("uploadVideoSuccess"));
    }
}
