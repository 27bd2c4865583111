/*
 * Tests the scanner that WebActivity opens through showCamera, fed with QR frames drawn by ZXing.
 * open builds WebActivity with camera permission granted or not, shows the scanner and advances
 * the looper 200 ms so the fragment and its RemoteView are in place. camera() then finds that view
 * under viewFinderContainer. A result counts as delivered when the WebView's last evaluated
 * javascript calls onHandleResult with the code. Repeats are suppressed on wall-clock time, so
 * tests sleep SCANNER_DELAY_TIME plus 50 ms instead of advancing the looper.
 */
package com.elnora.yxc.scan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.elnora.yxc.R;
import com.elnora.yxc.web.WebActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.huawei.hms.hmsscankit.RemoteView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowToneGenerator;

import java.time.Duration;

/** The scanner as WebActivity shows it when the page calls showCamera. */
@RunWith(RobolectricTestRunner.class)
public class BarcodeFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private WebActivity activity;

    private void open(boolean cameraGranted) {
        if (cameraGranted) {
            // Granted before the activity is built so the first permission check passes; otherwise
            // showCamera asks for it.
            shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        }
        Intent intent = new Intent(app, WebActivity.class).putExtra(WebActivity.KEY_URL, "http://127.0.0.1/h5/index.html");
        activity = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        activity.showCamera(0, 0, true);
        // Looper time, not wall clock: main-thread work posted or delayed up to 200 ms runs here.
        idle(200);
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private RemoteView camera() {
        ViewGroup finder = activity.findViewById(R.id.viewFinderContainer);
        // Null while no scanner view has been added, as when permission is missing.
        return finder.getChildCount() == 0 ? null : (RemoteView) finder.getChildAt(0);
    }

    /** The camera sees a QR code holding text. */
    private static void show(RemoteView camera, String text) throws Exception {
        // A 160x160 module matrix; each set bit becomes a black pixel on white, so the frame is
        // sharp and readable by the decoder.
        BitMatrix m = new MultiFormatWriter().encode(text, BarcodeFormat.QR_CODE, 160, 160);
        Bitmap frame = Bitmap.createBitmap(160, 160, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 160; y++) {
            for (int x = 0; x < 160; x++) {
                frame.setPixel(x, y, m.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        // Handed to the RemoteView as a preview frame; idle(0) then runs whatever the decode
        // posted to the main thread.
        camera.onPreviewFrame(frame);
        idle(0);
    }

    private String page() {
        WebView web = (WebView) ((ViewGroup) activity.findViewById(R.id.web_container)).getChildAt(0);
        // String.valueOf makes no script read as the text null, which fails startsWith with a
        // readable message.
        return String.valueOf(shadowOf(web).getLastEvaluatedJavascript());
    }

    private void assertPageGot(String code) {
        // The page text is the failure message, so a failed check shows what the page actually
        // got.
        assertTrue(page(), page().startsWith("javascript:onHandleResult(") && page().contains(code));
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle(0);
    }

    @Test
    public void scannedCodeReachesPageOncePerWindowUntilReleased() throws Exception {
        open(true);
        RemoteView camera = camera();
        show(camera, "YXC-0001");
        assertPageGot("YXC-0001");
        // One tone and a vibration mark a delivered scan.
        assertEquals(1, ShadowToneGenerator.getPlayedTones().size());
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(shadowOf(vibrator).getMilliseconds() > 0);

        show(camera, "YXC-0001");
        // The same code again inside the window plays no tone, so it wasn't delivered a second
        // time.
        assertEquals(1, ShadowToneGenerator.getPlayedTones().size());

        Thread.sleep(BarcodeFragment.SCANNER_DELAY_TIME + 50); // the window is wall-clock time
        show(camera, "YXC-0002");
        assertPageGot("YXC-0002");

        Thread.sleep(BarcodeFragment.SCANNER_DELAY_TIME + 50); // the window is wall-clock time
        ((BarcodeFragment) activity.getSupportFragmentManager().findFragmentByTag("BarcodeFragment")).releaseCamera();
        show(camera, "YXC-0003");
        // After releaseCamera the frame is ignored: the page keeps the previous code and the tone
        // count stays at two.
        assertPageGot("YXC-0002");
        assertEquals(2, ShadowToneGenerator.getPlayedTones().size());
    }

    @Test
    public void scannerIsAddedOnlyAfterCameraGrant() throws Exception {
        // Without permission no RemoteView is added, and the camera permission is requested
        // instead.
        open(false);
        assertNull(camera());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, request.requestedPermissions);

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // Feeding a granted result through the activity's own callback is what adds the scanner.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        idle(200);
        show(camera(), "YXC-0101");
        assertPageGot("YXC-0101");
    }

    @Test
    public void manualEntryGoesToPageAndBlankShowsTip() throws Exception {
        open(true);
        click(R.id.ivWrite);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.editContainer).getVisibility());
        show(camera(), "YXC-0201");
        // While the manual entry box is shown, camera frames are ignored.
        assertEquals(0, ShadowToneGenerator.getPlayedTones().size());

        click(R.id.btnOK);
        // Blank input shows the tip and sends nothing to the page.
        assertEquals(activity.getString(R.string.tips_barcode), ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.etBarcode)).setText(" 6901234567892 ");
        click(R.id.btnOK);
        assertPageGot("6901234567892");
        // No space anywhere in the script shows the input was trimmed before sending.
        assertFalse(page().contains(" "));

        // ivCamera returns to the scanner; the sleep then clears the window started by the last
        // delivered code.
        click(R.id.ivCamera);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.barcodeScannerContainer).getVisibility());
        Thread.sleep(BarcodeFragment.SCANNER_DELAY_TIME + 50); // the window is wall-clock time
        show(camera(), "YXC-0202");
        assertPageGot("YXC-0202");
    }
}
