/*
 * Hosts a barcode entry screen that either reads codes continuously from a RemoteView camera
 * preview or lets the user type one, and passes each accepted code to the host activity through
 * OnBarcodeListener. RemoteView is built in onCreate, and the fragment's lifecycle callbacks are
 * forwarded to it. Scanning is resumed through an 80 ms delayed runnable and paused when the
 * fragment hides. The flags isDestroyed, isRemoteViewDestroyed and isStopCamera gate the camera
 * calls, and releaseRemoteView sets the view to null so later lifecycle and scan calls skip it.
 * Results from the RemoteView callback and from the ZXing handleResult path both end in
 * onBarcodeUpdate, which beeps, clears the text box and forwards the code.
 */
package com.elnora.yxc.scan;

import android.Manifest;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.OnClick;
import cn.hugo.android.scanner.BeepManager;

import com.ckr.common.permission.PermissionManager;
import com.ckr.common.util.ToastUtil;
import com.ckr.logger.log.CommonLogger;
import com.google.zxing.Result;
import com.google.zxing.client.result.ResultParser;
import com.huawei.hms.hmsscankit.OnLightVisibleCallBack;
import com.huawei.hms.hmsscankit.OnResultCallback;
import com.huawei.hms.hmsscankit.RemoteView;
import com.huawei.hms.ml.scan.HmsScan;
import com.elnora.yxc.AppFragment;
import com.elnora.yxc.R;

import java.lang.ref.WeakReference;

/**
 * Implements the ZXing ResultHandler so handleResult can deliver decoded results alongside the
 * RemoteView callback registered in onCreate.
 */
public class BarcodeFragment extends AppFragment implements ZXingScannerView.ResultHandler {
    private static final String TAG = "BarcodeFragment";

    @BindView(R.id.editContainer)
    View editContainer;
    @BindView(R.id.etBarcode)
    EditText etBarcode;
    @BindView(R.id.scanTip)
    TextView mScanTipView;
    @BindView(R.id.barcodeScannerContainer)
    View scannerContainer;
    @BindView(R.id.ivWrite)
    ImageView ivWrite;

    /**
     * Argument keys written by newInstance and read back in onAttach.
     */
    private static final String KEY = "type";
    private static final String MANUAL = "manual";

    /**
     * Only 0 makes init check the camera permission and attach the preview; any other value leaves
     * the preview container empty.
     */
    private int type;
    /**
     * Defaults to true when arguments exist but lack the key; with no arguments at all it keeps
     * the field default of false.
     */
    private boolean manual;
    private OnBarcodeListener mOnBarcodeListener;
    private BeepManager beepManager;
    private boolean isOpenCamera;
    /**
     * Starts true so the first switch back to the scanner panel through inVisibleWrite schedules
     * startCamera.
     */
    private boolean isStopCamera = true;

    public static BarcodeFragment newInstance(int type, boolean manual) {
        Bundle args = new Bundle();
        args.putInt(KEY, type);
        args.putBoolean(MANUAL, manual);
        BarcodeFragment fragment = new BarcodeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // If the host activity does not implement OnBarcodeListener, the listener stays null and
        // results are dropped without error.
        if (context instanceof OnBarcodeListener) {
            mOnBarcodeListener = (OnBarcodeListener) context;
        }
        Bundle bundle = getArguments();
        if (bundle != null) {
            type = bundle.getInt(KEY, 0);
            manual = bundle.getBoolean(MANUAL, true);
        }
    }

    @Override
    protected void init() {
        isOpenCamera = false;
        beepManager = new BeepManager(getActivity());
        // handleResult only schedules restarts once this handler exists, so results arriving
        // before init schedule none.
        innerHandler = new InnerHandler(this);
        if (type == 0) {
            if (PermissionManager.hasPermissionGranted(this, Manifest.permission.CAMERA)) {
                addScannerView();
                isOpenCamera = true;
            } else {
                // The request code 101 must match the check in onPermissionGranted, which attaches
                // the preview once access is granted.
                PermissionManager.requestPermission(this, 101, Manifest.permission.CAMERA);
            }
        }
        ivWrite.setVisibility(manual ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onPermissionGranted(int requestCode) {
        if (requestCode == 101) {
            // The grant can arrive after onResume has already run, so the preview is attached and
            // a start is scheduled here as well.
            addScannerView();
            startCamera();
            isOpenCamera = true;
        }
    }

    // 下面华为扫码代码
    private RemoteView remoteView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 扫码格式位掩码
        remoteView = new RemoteView.Builder().setContext(requireActivity()).setFormat(8191).build();
        // Light visibility changes are ignored; the callback is left empty.
        remoteView.setOnLightVisibleCallback(new OnLightVisibleCallBack() {
            @Override
            public void onVisibleChanged(boolean b) {

            }
        });
        remoteView.setOnResultCallback(new OnResultCallback() {
            @Override
            public void onResult(HmsScan[] result) {
                // Results can still arrive while the fragment is being torn down; isDestroyed is
                // volatile and set first in onDestroy and releaseCamera.
                if (isDestroyed) return;
                if (result == null || result.length <= 0 || result[0] == null || TextUtils.isEmpty(result[0].getOriginalValue())) {
                    return;
                }
                String value = result[0].getOriginalValue();
                // Visibility is snapshotted before the throttle check below, so the throttle
                // window advances even when the result is then withheld.
                boolean tempUserVisibleHint = getUserVisibleHint();
                boolean tempResumed = isResumed();
                boolean tempVisible = isVisible();
                boolean tempScannerContainerVisible = scannerContainer != null && scannerContainer.getVisibility() == View.VISIBLE;

                // 短时间内重复的扫码结果忽略
                long nowTimeMillis = System.currentTimeMillis();
                // Example with the 800 ms window: a result at 1000 sets the last time to 1000; one
                // at 1500 gives 500 and is dropped; one at 1800 gives 800, which is not less, so
                // it is accepted.
                if (nowTimeMillis - lastScanResultTime < SCANNER_DELAY_TIME) {
                    return;
                }
                lastScanResultTime = nowTimeMillis;
                Log.d(TAG, "handleResult: " + value + ",innerHandler: " + innerHandler);
                // A result is forwarded only while the fragment is user-visible, resumed and shown
                // and the scanner panel is visible, so codes read behind the manual panel are
                // discarded.
                if (tempUserVisibleHint && tempResumed && tempVisible && tempScannerContainerVisible) {
                    onBarcodeUpdate(value);
                }
            }
        });


        // Passes the saved state on to RemoteView so its own lifecycle starts alongside the
        // fragment's.
        remoteView.onCreate(savedInstanceState);

    }

    private void addScannerView() {
        CommonLogger.d(TAG, "addScannerView: ");

        // removeAllViews detaches any earlier copy of remoteView from this container first, since
        // adding a view that still has a parent throws; init and onPermissionGranted can both
        // reach this.
        final FrameLayout scanPreview = mRootView.findViewById(R.id.viewFinderContainer);
        scanPreview.removeAllViews();
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        scanPreview.addView(remoteView, layoutParams);

    }

    @Override
    protected void onVisible(boolean isFirst) {
        CommonLogger.d(TAG, "onVisible: HW scan, isFirst=" + isFirst);
        // onVisible and onResume may both call startCamera; its removeCallbacks step collapses
        // them into a single run.
        startCamera();
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG, "onStart");
        if (remoteView != null && !isDestroyed && !isRemoteViewDestroyed) {
            remoteView.onStart();
        }
    }

    @Override
    protected void onInvisible() {
        CommonLogger.d(TAG, "onInvisible: HW scan");
        // Drops pending restart messages, clears and refocuses the text box, then pauses scanning
        // while hidden.
        if (innerHandler != null) {
            innerHandler.removeCallbacksAndMessages(null);
        }
        requestFocus();
        stopCamera();
    }


    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onHiddenChanged: onResume");
        if (remoteView != null && !isDestroyed && !isRemoteViewDestroyed) {
            remoteView.onResume();
        }
        startCamera();
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onHiddenChanged: onPause");
        // Cancels queued restarts and any pending start so nothing resumes scanning while the
        // fragment is paused.
        if (innerHandler != null) {
            innerHandler.removeCallbacksAndMessages(null);
        }
        if (remoteView != null) {
            remoteView.removeCallbacks(startCameraRunnable);
        }

        if (remoteView != null && !isRemoteViewDestroyed) {
            remoteView.onPause();
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d(TAG, "onStop");
        if (remoteView != null && !isRemoteViewDestroyed) {
            remoteView.onStop();
        }
    }


    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        // Set before teardown so the result callback, handler messages and delayed runnables that
        // race with it return early.
        isDestroyed = true;
        if (innerHandler != null) {
            innerHandler.removeCallbacksAndMessages(null);
        }
        releaseRemoteView();
        super.onDestroy();
    }

    /**
     * Debounced start: removing then reposting means several calls within 80 ms lead to a single
     * resume of scanning.
     */
    public void startCamera() {
        if (remoteView != null && !isDestroyed) {
            remoteView.removeCallbacks(startCameraRunnable);
            remoteView.postDelayed(startCameraRunnable, 80);
        }
    }

    private final Runnable startCameraRunnable = new Runnable() {
        @Override
        public void run() {
            // State can change during the 80 ms delay, so the runnable re-checks that the view is
            // alive, the fragment is resumed and shown and the scanner panel is visible before
            // resuming.
            if (remoteView == null || isDestroyed || isRemoteViewDestroyed || scannerContainer == null) {
                return;
            }
            if (!isResumed() || !isVisible() || scannerContainer.getVisibility() != View.VISIBLE) {
                return;
            }
            remoteView.resumeContinuouslyScan();
            // Cleared so inVisibleWrite does not schedule a redundant start while scanning is
            // already running.
            isStopCamera = false;
        }
    };

    /**
     * Clears the text immediately but requests focus 500 ms later; the delayed step checks
     * etBarcode, which unbind sets to null.
     */
    public void requestFocus() {
        etBarcode.setText("");
        //延迟再请求焦点
        etBarcode.postDelayed(new Runnable() {


            @Override
            public void run() {
                if (!isDestroyed && etBarcode != null) {
                    etBarcode.setFocusable(true);
                    etBarcode.setFocusableInTouchMode(true);
                    etBarcode.requestFocus();
                }
            }
        }, 500);
    }

    /**
     * Only marks the camera stopped when the view is still alive; after release, isStopCamera is
     * already true from releaseRemoteView.
     */
    public void stopCamera() {
        if (remoteView != null && !isDestroyed && !isRemoteViewDestroyed) {
            remoteView.removeCallbacks(startCameraRunnable);
            remoteView.pauseContinuouslyScan();
            isStopCamera = true;
        }
    }

    /**
     * Same teardown as onDestroy but callable by the host; afterwards isDestroyed is true, so
     * startCamera and handler messages do nothing for the rest of this instance's life.
     */
    public void releaseCamera() {
        isDestroyed = true;
        if (innerHandler != null) {
            innerHandler.removeCallbacksAndMessages(null);
        }
        releaseRemoteView();
    }

    private boolean isRemoteViewDestroyed = false; // 标记 remoteView 是否已被彻底销毁

    /**
     * Idempotent: the null and flag checks make a second call return at once, and the finally
     * block marks the view released even if a lifecycle call throws.
     */
    private void releaseRemoteView() {
        if (remoteView == null || isRemoteViewDestroyed) {
            return;
        }

        try {
            Log.w(TAG, "releaseRemoteView...");

            // 1. 移除延迟启动扫码的任务
            remoteView.removeCallbacks(startCameraRunnable);

            // 2. 停止扫码
            remoteView.pauseContinuouslyScan();

            // 3. 按顺序触发生命周期销毁
            remoteView.onPause();
            remoteView.onStop();
            remoteView.onDestroy();

        } catch (Exception e) {
            // 4. 捕获异常，避免闪退
            Log.w(TAG, "releaseRemoteView failed", e);
        } finally {
            // 5. 标记状态：防止重复释放
            isStopCamera = true;
            isRemoteViewDestroyed = true;

            // 6. 置空 remoteView：防止后续误调用
            remoteView = null;
        }
    }


    /**
     * The three ids are bound to this method by BarcodeFragment_ViewBinding.
     */
    @OnClick({R.id.ivCamera, R.id.ivWrite, R.id.btnOK})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btnOK:
                // Trimmed, so input of only spaces counts as empty and shows the tip toast instead
                // of reaching the listener.
                String barcode = etBarcode.getText().toString().trim();
                if (!TextUtils.isEmpty(barcode)) {
                    if (mOnBarcodeListener != null) {
                        mOnBarcodeListener.updateBarcode(barcode);
                    }
                } else {
                    ToastUtil.toast(R.string.tips_barcode);
                }
                break;
            case R.id.ivCamera:
                // ivCamera hides the manual panel and shows the scanner; ivWrite does the reverse.
                inVisibleWrite();
                break;
            case R.id.ivWrite:
                inVisibleCamera();
                break;
        }
    }

    /**
     * Shows the manual entry panel and hides the scanner without pausing it; pending starts and
     * results are filtered out by the scanner container's visibility checks.
     */
    private void inVisibleCamera() {
        CommonLogger.d(TAG, "inVisibleCamera: isStopCamera=" + isStopCamera);
        etBarcode.setText("");
        if (editContainer.getVisibility() != View.VISIBLE) {
            editContainer.setVisibility(View.VISIBLE);
        }
        if (scannerContainer.getVisibility() != View.GONE) {
            scannerContainer.setVisibility(View.GONE);
        }


        etBarcode.setFocusable(true);
        etBarcode.setFocusableInTouchMode(true);
        etBarcode.requestFocus();
    }

    private void inVisibleWrite() {
        CommonLogger.d(TAG, "inVisibleWrite: isStopCamera=" + isStopCamera);
        if (editContainer.getVisibility() != View.GONE) {
            editContainer.setVisibility(View.GONE);
        }
        if (scannerContainer.getVisibility() != View.VISIBLE) {
            scannerContainer.setVisibility(View.VISIBLE);
        }
        // Restarts scanning only if it was stopped, so switching panels while scanning is already
        // running does not reschedule it.
        if (isStopCamera) {
            startCamera();
        }
    }


    /**
     * Used both as the throttle window for RemoteView results and as the delay before the ZXing
     * path restarts scanning.
     */
    public static final long SCANNER_DELAY_TIME = 800;


    @Override
    public void handleResult(Result result) {
        boolean tempUserVisibleHint = getUserVisibleHint();
        boolean tempResumed = isResumed();
        boolean tempVisible = isVisible();
        boolean tempScannerContainerVisible = scannerContainer != null && scannerContainer.getVisibility() == View.VISIBLE;
        // The restart message is queued before the visibility check, so scanning is rescheduled
        // 800 ms later even when the result is discarded.
        if (innerHandler != null) {
            innerHandler.sendEmptyMessageDelayed(InnerHandler.MSG_RESTART_CAMERA, SCANNER_DELAY_TIME);
        }
        CommonLogger.d(TAG, "handleResult: userVisibleHint=" + tempUserVisibleHint +
                ",resumed=" + tempResumed + ",visible=" + tempVisible
                + ",isVisible=" + tempScannerContainerVisible);
        if (tempUserVisibleHint && tempResumed && tempVisible && tempScannerContainerVisible) {
            // ZXing parses the raw result into a typed result whose string form becomes the
            // barcode passed on.
            String barcode = ResultParser.parseResult(result).toString();
            onBarcodeUpdate(barcode);
        }
    }

    public void onBarcodeUpdate(String barcode) {
        if (beepManager != null) {
            beepManager.playBeepSoundAndVibrate();
        }
        // Clears the text box and refocuses it after each scan before the listener receives the
        // code.
        requestFocus();

        if (mOnBarcodeListener != null) {
            mOnBarcodeListener.updateBarcode(barcode);
        }
    }

    /**
     * 重新开始扫码
     */
    public void restartPreviewAfterDelay() {
        // The delay comes from the handler message that leads here; this call itself adds only
        // startCamera's 80 ms.
        if (remoteView != null && !isDestroyed) {
            startCamera();
        }
    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_barcode;
    }


    /**
     * Time of the last RemoteView result that passed the null and empty checks; 0 lets the first
     * result through.
     */
    private long lastScanResultTime = 0;
    private InnerHandler innerHandler;
    private volatile boolean isDestroyed = false;

    /**
     * Static, holding only a weak reference and bound to the main looper, so queued messages do
     * not keep a discarded fragment alive, and they run on the UI thread.
     */
    public static class InnerHandler extends Handler {

        public static final int MSG_RESTART_CAMERA = 1;
        private final WeakReference<BarcodeFragment> weakReference;


        public InnerHandler(BarcodeFragment fragment) {
            super(Looper.getMainLooper());
            weakReference = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            BarcodeFragment fragment = weakReference.get();
            // Messages for a collected or destroyed fragment are ignored.
            if (fragment != null && !fragment.isDestroyed) {
                switch (msg.what) {
                    case MSG_RESTART_CAMERA:
                        fragment.restartPreviewAfterDelay();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
