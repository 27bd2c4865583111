/*
 * Hosts a web page inside YdpWebFragment and carries out the native work the page asks for:
 * barcode scanning, picking and uploading files, app upgrade checks, and handing payment requests
 * to the cmbapi SDK and AbcPayUtil. Results from each of these go back to the page through
 * mWebFragment (onHandleResult, uploadFileSuccess, cmbPayCallback, abcPayCallback), and each
 * forwarder does nothing while that fragment is null. The scanner lives in a BarcodeFragment
 * inside mCameraContainer; showCamera attaches it and starts the camera, and hideCamera releases
 * the camera and removes it. A file upload first needs uploadData from setUploadData and
 * apiService from getApiService. InnerHandler runs on the main looper and clears the upgrade-check
 * flag after a delay.
 */
package com.elnora.yxc.web;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import cmbapi.CMBApi;
import cmbapi.CMBApiFactory;
import cmbapi.CMBEventHandler;
import cmbapi.CMBRequest;
import cmbapi.CMBResponse;

import com.ckr.common.mvp.MvpPresenter;
import com.ckr.common.util.CommonUtils;
import com.ckr.common.util.FileUtils;
import com.ckr.common.util.MMKVHelper;
import com.ckr.common.util.ToastUtil;
import com.ckr.common.util.Utils;
import com.ckr.network.api.ApiFactory;
import com.ckr.network.api.ApiService;
import com.ckr.network.entity.Accessory;
import com.ckr.network.entity.ApiResult;
import com.ckr.network.entity.LoginResult;
import com.ckr.network.entity.ResourceSignature;
import com.ckr.network.exception.ApiException;
import com.ckr.network.network.RetrofitFactory;
import com.ckr.network.util.JacksonEngine;
import com.fasterxml.jackson.core.type.TypeReference;
import com.elnora.yxc.AppActivity;
import com.elnora.yxc.MyApplication;
import com.elnora.yxc.R;
import com.elnora.yxc.scan.BarcodeFragment;
import com.elnora.yxc.scan.OnBarcodeListener;
import com.elnora.yxc.scan.OnCameraListener;
import com.elnora.yxc.util.AbcPayUtil;
import com.elnora.yxc.util.ContentUriUtils;
import com.elnora.yxc.util.ThreadManager;
import com.elnora.yxc.util.UpgradeUtil;
import com.elnora.yxc.web.interaction.HybridPlugin;
import com.elnora.yxc.widget.CMBTipsDialog;
import com.elnora.yxc.widget.ProgressDialog;
import com.elnora.yxc.widget.SaveWindow;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import me.dm7.barcodescanner.core.ViewFinderView1;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import retrofit2.Response;

/**
 * 网页
 *
 */
public class PayActivity extends AppActivity implements OnCameraListener, OnBarcodeListener, CMBEventHandler {

    private static final String TAG = "WebActivity";
    /**
     * Request code for the file picker; onActivityResult sends results with this code to
     * onSelectFileResult.
     */
    public final static int SELECT_FILE = 100;
    public static final String KEY_URL = "url";
    public static final String IS_TEST= "isTest";
    private static final int STATUS_IDLE = 0;
    private static final int STATUS_HANDLING = 1;
    public static final int REQUEST_CODE_CHOOSE = 23;
    private InnerHandler mInnerHandler;
    private FragmentManager mFragmentManager;

    /*条形码扫码页面*/
    private BarcodeFragment mScannerFragment;
    @BindView(R.id.web_container)
    View mWebContainer;
    @BindView(R.id.camera_container)
    View mCameraContainer;
    YdpWebFragment mWebFragment;

    /**
     * Only ever set, to STATUS_IDLE, when MSG_GO_BACK is handled.
     */
    private int status = STATUS_IDLE;
    /**
     * Set by setUploadData and read by onSelectFileResult and postFile. It must be set before a
     * picked file is uploaded.
     */
    HybridPlugin.UploadData uploadData;

    public static void start(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, PayActivity.class), requestCode);
    }

    public static void start(Fragment fragment, int requestCode) {
        fragment.startActivityForResult(new Intent(fragment.getContext(), PayActivity.class), requestCode);
    }

    /**
     * 启动网页H5
     */
    public static void start(Context context, String url, boolean isTest) {
        Intent intent = new Intent(context, PayActivity.class);
        intent.putExtra(KEY_URL, url);
        intent.putExtra(IS_TEST, isTest);
        context.startActivity(intent);

    }

    /**
     * 在新任务中启动网页H5
     */
    public static void start2(Context context, String url, boolean isTest) {
        Intent intent = new Intent(context, PayActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(KEY_URL, url);
        intent.putExtra(IS_TEST, isTest);
        context.startActivity(intent);

    }

    @Override
    protected MvpPresenter initPresenter() {
        return null;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        // The cmbapi instance is created first, so that handleCMB can act on the intent that
        // launched the activity.
        createCMB();
        // mWebFragment is still null here, so abcPayCallback has no page to forward to yet.
        // onResume checks the same intent again after the fragment exists.
        handleABCPayCallback(getIntent());
        mInnerHandler = new InnerHandler(new WeakReference<>(this));
        mFragmentManager = getSupportFragmentManager();
        Intent intent = getIntent();

        String url =intent .getStringExtra(KEY_URL);
        if(intent.getBooleanExtra(IS_TEST,false)){
            url = "http://"+ MMKVHelper.getString("ip",null)+url;
        }
        if (savedInstanceState == null) {
            mWebFragment = YdpWebFragment.newInstance(-1, "新的web", url);
            mFragmentManager.beginTransaction().add(R.id.web_container, mWebFragment, YdpWebFragment.class.getName()).commit();
        } else {
            // After recreation the fragment manager has already restored the fragment. It is found
            // again by the same class-name tag used in add, so no second copy is created.
            mWebFragment = (YdpWebFragment) mFragmentManager.findFragmentByTag(YdpWebFragment.class.getName());
            mFragmentManager.beginTransaction().show(mWebFragment).commit();
        }
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int pw = dm.widthPixels;
        // Usable height is the screen height minus the status and navigation bars. ViewFinderView1
        // uses it with the width to size the camera area, and the container height is set to
        // match.
        int ph = dm.heightPixels - Utils.getStatusBarHeight(this) - Utils.getNavigationBarHeight(this);
        int cameraHeight = ViewFinderView1.calcCameraHeight(getApplicationContext(), pw, ph);
        ViewGroup.LayoutParams params = mCameraContainer.getLayoutParams();
        params.height = cameraHeight;
        mCameraContainer.setLayoutParams(params);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_web;
    }

    private ApiService apiService;
    @Override
    public ApiService getApiService(){
        ApiFactory apiFactory = new ApiFactory();
        // The service is created once and cached. uploadFile reads this field directly, so it is
        // non-null there only after this method has run at least once.
        if(apiService==null) {
            apiService = apiFactory.createApiService();
        }
        return apiService;
    }
    @Override
    protected void goBack() {
        // The result is set before super.goBack so the caller of startActivityForResult receives
        // RESULT_OK.
        setResult(RESULT_OK);
        super.goBack();
    }

    @SuppressLint("HandlerLeak")
    class InnerHandler extends Handler {
        /**
         * The activity is held weakly, so queued messages do not keep it reachable. handleMessage
         * stops when it has been collected.
         */
        private WeakReference<PayActivity> weakReference;
        private static final int MSG_GO_BACK = 0;
        private static final int MSG_UPGRADE = 1;

        public InnerHandler(WeakReference<PayActivity> weakReference) {
            super(Looper.getMainLooper());
            this.weakReference = weakReference;
        }

        @Override
        public void handleMessage(Message msg) {
            PayActivity payActivity = weakReference.get();
            if (null == payActivity) {
                return;
            }
            // Any incoming message cancels a pending MSG_GO_BACK first, so at most one delayed
            // go-back is ever acted on.
            if (hasMessages(MSG_GO_BACK)) {
                removeMessages(MSG_GO_BACK);
            }
            switch (msg.what) {
                case MSG_GO_BACK:
                    payActivity.status = STATUS_IDLE;
                    payActivity.goBack();
                    break;
                case MSG_UPGRADE:
                    // Clears the flag set by checkUpgrade, so another check is allowed 3000 ms
                    // after the last one began.
                    isCheck = false;
                    break;
            }

        }
    }

    public void onBackPressedHandle(boolean isJsNavigation) {
        if (isJsNavigation) {
            if (null != mInnerHandler) {
                // When the page handles back itself, any pending go-back is cancelled and the
                // activity stays open.
                mInnerHandler.removeMessages(InnerHandler.MSG_GO_BACK);
            }
        } else {
            goBack();
        }
    }

    boolean isCheck = false;

    @Override
    public void onUpgradeState(int state) {
        // State 1 (up to date) and state 2 (network error) clear isCheck at once and show a toast.
        // Any other state leaves isCheck set until MSG_UPGRADE clears it.
        switch (state) {
            case 1:
                isCheck = false;
                ToastUtil.toast(getString(R.string.already_up_to_date));
                break;
            case 2:
                isCheck = false;
                ToastUtil.toast(R.string.network_error);
                break;
        }
    }

    public void checkUpgrade() {
        // Upgrade checks run only for a logged-in user, meaning a "loginResult" JSON is stored.
        // Without it, nothing happens and isCheck stays unchanged.
        LoginResult loginResult = JacksonEngine.fromJson(MMKVHelper.getString("loginResult", null), LoginResult.class);
        if (loginResult != null) {
            // isCheck debounces repeated calls, so a second call while a check is in progress
            // returns at once.
            if (isCheck) {
                return;
            }
            isCheck = true;
            UpgradeUtil upgradeUtil = new UpgradeUtil();
            upgradeUtil.checkUpgrade(this, false, loginResult);
            if (null == mInnerHandler) {
                mInnerHandler = new InnerHandler(new WeakReference<>(this));
            }
            // Any earlier timer is removed first, so the 3000 ms window always counts from the
            // latest check.
            mInnerHandler.removeMessages(InnerHandler.MSG_UPGRADE);
            mInnerHandler.sendEmptyMessageDelayed(InnerHandler.MSG_UPGRADE, 3000);
        }

    }

    @Override
    public void hideCamera() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (null != mScannerFragment) {
                    // The camera is released before the fragment is removed, so the device camera
                    // is freed even though the fragment object is then dropped.
                    mScannerFragment.releaseCamera();
                }
                hideFragment();
                if (mCameraContainer.getVisibility() != View.GONE) {
                    mCameraContainer.setVisibility(View.GONE);
                }
                if (null != mWebFragment) {
                    mWebFragment.requestWebFocus();
                }
            }

        });
    }

    @Override
    public void showCamera(final int marginTop, final int priority, final boolean showIdCard) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "run: updateFramingRect=VISIBLE");
                ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) mCameraContainer.getLayoutParams();
                // Layout params are only reapplied when the margin changes, which avoids a
                // needless layout pass on repeated calls.
                if (mlp.topMargin != marginTop) {
                    mlp.topMargin = marginTop;
                    mCameraContainer.setLayoutParams(mlp);
                }
                if (mCameraContainer.getVisibility() != View.VISIBLE) {
                    mCameraContainer.setVisibility(View.VISIBLE);
                }
                fixDisplay(priority, showIdCard);
                // startCamera is posted so that it runs after the container has been laid out with
                // its new margin and visibility. Visibility is checked again because hideCamera
                // may run in between.
                mCameraContainer.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mCameraContainer.getVisibility() == View.VISIBLE) {
                            if (null != mScannerFragment) {
                                mScannerFragment.startCamera();
                            }
                        }
                    }
                });
            }
        });
    }

    private void fixDisplay(int priority, boolean showIdCard) {
        FragmentTransaction mFragTransaction = mFragmentManager.beginTransaction();
        // A scanner is built with priority and showIdCard only when none exists. A later call with
        // different arguments reuses the existing one until hideFragment clears it.
        if (mScannerFragment == null) {
            mScannerFragment = BarcodeFragment.newInstance(priority, showIdCard);
        }
        if (!mScannerFragment.isAdded()) {
            mFragTransaction.add(R.id.camera_container, mScannerFragment, mScannerFragment.getClass().getSimpleName());
        } else {
            mFragTransaction.show(mScannerFragment);
        }
        mFragTransaction.commitAllowingStateLoss();
        // Runs the transaction at once, so the fragment is attached before the startCamera call
        // posted in showCamera.
        mFragmentManager.executePendingTransactions();
    }

    private void hideFragment() {
        if (mScannerFragment == null) {
            return;
        }
        FragmentTransaction mFragTransaction = mFragmentManager.beginTransaction();
        mFragTransaction.remove(mScannerFragment);
        mFragTransaction.commitAllowingStateLoss();
        mFragmentManager.executePendingTransactions();
        // The reference is dropped after removal, so the next showCamera creates a new
        // BarcodeFragment with that call's arguments.
        mScannerFragment = null;
    }

    @OnClick({R.id.bt_show, R.id.bt_hide})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.bt_show:
                mWebFragment.setItem();
                break;
            case R.id.bt_hide:
                hideCamera();
                break;
        }
    }

    @Override
    public void updateBarcode(String barcode) {
        getBarcode(barcode);
    }

    private SaveWindow saveWindow;

    public void showSaveWindow(HybridPlugin.ShareContent shareContent) {
        // The window is built and initialised once, then reused, anchored to the web container.
        if (saveWindow == null) {
            saveWindow = new SaveWindow(this);
            saveWindow.init(null);
        }
        saveWindow.show(mWebContainer,shareContent);

    }

    /**
     * Returns true when an open window was dismissed, which lets a caller treat the event as
     * consumed.
     */
    public boolean closeSaveWindow() {
        if (saveWindow != null && saveWindow.isShowing()) {
            saveWindow.dismiss();
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is first offered to the cmbapi SDK, whatever its request code.
        handleCMB(data);
        if (requestCode == SELECT_FILE) {
            onSelectFileResult(resultCode, data);
        } else if (requestCode == 79 && resultCode == Activity.RESULT_OK) {
            getBarcode(data.getStringExtra("barcode"));
        }
    }

    public void onSelectFileResult(int resultCode, Intent data) {
        // A cancelled picker may return no intent, and then nothing is shown.
        if (null == data) {
            return;
        }
        Uri uri = data.getData();
        String filePath = ContentUriUtils.getPath(this, uri);
        File file = new File(filePath);
        // The extension is checked before the size. A file with an unsupported type gets the type
        // error even if it is also too large.
        if (!isFileSupport(file)) {
            ToastUtil.toast(R.string.file_type_error);
            return;
        }
        // 非图片文件不能超过4M
        if (FileUtils.getFileLength(file) > 4194304d && !isJpgOrPngFile(file)) {
            ToastUtil.toast(getString(R.string.over_max_file_size_tips, 4));
            return;
        }
        // The result code is only checked after validation, so the toasts above can also appear
        // when resultCode is not RESULT_OK.
        if(resultCode ==Activity.RESULT_OK) {
            uploadFile(uploadData, file);
        }
    }
    public void setUploadData(HybridPlugin.UploadData uploadData){
       this.uploadData  = uploadData;
    }

    public void uploadFile(HybridPlugin.UploadData uploadData, File file) {
        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage(getString(R.string.uploading));
        dialog.show();
        String uri = uploadData.getUploadUrl();
        String signUri = uploadData.getSignatureUrl();

        // Network calls run on a pool thread. The dialog is dismissed back on the UI thread once
        // both the signature step and postFile have finished, or when any Throwable occurs.
        ThreadManager.getInstance().createShortPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    LoginResult result = JacksonEngine.fromJson(MMKVHelper.getString("loginResult", null), LoginResult.class);
                    String jwtToken = result.getJwtToken();
                    // The URL-encoded name is used both to request the signature and as the
                    // multipart filename.
                    String filename = URLEncoder.encode(file.getName());
                    // A signature is requested synchronously for this file, using the JWT from the
                    // stored login result. A missing login result throws here and ends in the
                    // image_upload_error toast.
                    Response<ApiResult<ResourceSignature>> signatureResult = apiService.getResSignature("/api"+signUri,jwtToken,filename).execute();
                    ApiException exception =  ApiException.analyzeResponse(MyApplication.getContext(),signatureResult,19);
                    if(exception!=null){
                        ToastUtil.toast(R.string.api_error);
                    }else {
                        ResourceSignature resourceSignature = signatureResult.body().data;
                        if(resourceSignature ==null){
                            ToastUtil.toast(R.string.api_data_error);
                        }else {
                            // The signature fields become form fields of the upload.
                            // success_action_status 200 is sent as the string "200", because
                            // postFile converts each value with String.valueOf.
                            Map<String, Object> params = new HashMap<>();
                            params.put("key", resourceSignature.getKey());
                            params.put("policy", resourceSignature.getPolicy());
                            params.put("callback", resourceSignature.getCallback());
                            params.put("signature", resourceSignature.getSignature());
                            params.put("OSSAccessKeyId", resourceSignature.getAccessId());
                            params.put("host", resourceSignature.getHost());
                            params.put("success_action_status",200);
                            // postFile runs synchronously on this worker thread, so the dialog
                            // stays open for the whole upload.
                            postFile(uri, params, file,filename);
                        }
                    }
                    if (null != PayActivity.this) {
                        PayActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (null != dialog) {
                                    if (dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                }
                            }
                        });
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                    ToastUtil.toast(R.string.image_upload_error);
                    if (null != PayActivity.this) {
                        PayActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (null != dialog) {
                                    if (dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                }
                            }
                        });
                    }

                }
            }
        });
    }


    /**
     * Sends the params and the file as one multipart/form-data POST and blocks until it finishes.
     * On success, the server's ApiResult<Accessory> is passed to the page.
     */
    protected void postFile(String url, Map<String, Object> params, File file, String filename) {
        OkHttpClient client = RetrofitFactory.getHttpClient();
        MultipartBody.Builder multipartBodyBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (null != params) {
            Iterator<String> iterator = params.keySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                multipartBodyBuilder.addFormDataPart(key, String.valueOf(params.get(key)));
            }
        }
        if (file != null) {
            RequestBody fileBody = RequestBody.create(MediaType.parse(FileUtils.getMIMEType(file)),
                    file);
            // The file part is named "file" and carries the MIME type that FileUtils derives from
            // the file.
            multipartBodyBuilder.addFormDataPart("file", filename, fileBody);
        }
        Request request = new Request.Builder().url(url).
                post(multipartBodyBuilder.build()).tag(this).build();
        try {
            // newBuilder creates a separate client with a 20000 ms (20 s) read timeout, leaving
            // the shared client's settings as they were.
            client = client.newBuilder().readTimeout(20000L,TimeUnit.MILLISECONDS).build();
            okhttp3.Response response = client.newCall(request).execute();
            if (response.isSuccessful()) {
                String result = response.body().string();
                ApiResult<Accessory> accessoryApiResult =  JacksonEngine.fromJson(result, new TypeReference<ApiResult<Accessory>>() {
                });
                Accessory accessory = accessoryApiResult.data;
                // The JSON is built from the uploadData field, not a parameter. The uid is
                // inserted unquoted: for uid 7 the page gets {"fileInfo": {...}, "uid": 7}.
                uploadFileSuccess("{\"fileInfo\": "+JacksonEngine.toJson(accessory)+", \"uid\": "+uploadData.getUid()+"}");
            } else {
                response.close();
                ToastUtil.toast(R.string.file_upload_error);
            }
        } catch (IOException e) {
            e.printStackTrace();
            ToastUtil.toast(R.string.file_upload_error);
        }
    }

    private boolean isJpgOrPngFile(File file) {
        String mimeType = FileUtils.getMIMEType(file);
        // Matches any MIME type containing "image". Only jpg, jpeg and png reach this check,
        // because isFileSupport runs first.
        return mimeType.contains("image");
    }

    private boolean isFileSupport(File file) {
        String fileName = file.getName();
        String extension = CommonUtils.getFileSuffixNameNoDot(fileName);
        if (extension == null) {
            return false;
        }
        // The extension is lowercased, so "PHOTO.JPG" matches "jpg".
        extension = extension.toLowerCase();
        return isExtensionSupport(extension);
    }

    private boolean isExtensionSupport(String extension) {
        List<String> strings = new ArrayList<>();
        strings.add("jpg");
        strings.add("jpeg");
        strings.add("png");
        strings.add("txt");
        strings.add("xls");
        strings.add("xlsx");
        strings.add("doc");
        strings.add("docx");
        return contains(strings.toArray(), extension);
    }

    /**
     * Compares with targetValue.equals, so targetValue must not be null. Null entries in arr are
     * fine.
     */
    public static <T> boolean contains(T[] arr, T targetValue) {
        for (T s : arr) {
            if (targetValue.equals(s))
                return true;
        }
        return false;
    }


    /**
     * 获取二维码信息
     *
     * @param barcode 二维码信息
     */
    private void getBarcode(String barcode) {
        if (null != mWebFragment) {
            mWebFragment.onHandleResult(barcode);
        }
    }

    public void uploadImageSuccess(String s) {
        if (null != mWebFragment) {
            mWebFragment.uploadImageSuccess(s);
        }
    }

    public void uploadFileSuccess(String s) {
        if (null != mWebFragment) {
            mWebFragment.uploadFileSuccess(s);
        }
    }

    public void cmbPayCallback(String s){
        if (null != mWebFragment) {
            mWebFragment.cmbPayCallback(s);
        }
    }

    /**
     * 招行实现 start
     */
    private CMBApi cmbApi;
    private void createCMB(){
        // The id passed to CMBApiFactory when the API instance is created.
        String appId="YOUR_CMB_APP_ID";
        cmbApi=CMBApiFactory.createCMBAPI(this,appId);
        handleCMB(getIntent());
    }

    private void handleCMB(Intent intent){
        Log.d(TAG, "handleCMB: intent="+intent +",cmbApi="+cmbApi);
        if(cmbApi!=null) {
           // handleIntent is given this activity as the handler, so a payment result carried by
           // the intent reaches onResp.
           boolean b = cmbApi.handleIntent(intent, this);
           Log.d(TAG, "handleCMB: b="+b);
        }
    }

    /**
     *
     * @param method 支付接口
     */
    public void cmbPay( String requestData,String CMBJumpAppUrl, String CMBH5Url ,String method){
        // Uses cmbApi without a null check; it is set in createCMB during init. If the app is
        // missing, a dialog offers H5 payment or installing the app.
        if (cmbApi.isCMBAppInstalled()) {
            CMBRequest req=new CMBRequest();
            req.requestData=requestData;
            req.CMBJumpAppUrl=CMBJumpAppUrl;
            req.CMBH5Url=CMBH5Url;
            req.method=method;
            // 设置是否在APP支付完成后显示导航条
            req.isShowNavigationBar=true;
            // APP跳转地址和H5地址不能都为空
            if (TextUtils.isEmpty(req.CMBH5Url) && TextUtils.isEmpty(req.CMBJumpAppUrl)){
                ToastUtil.toast( R.string.cmb_pay_url_empty);
            }else{
                try {
                    cmbApi.sendReq(req);
                }catch (IllegalArgumentException e){
                    ToastUtil.toast( R.string.cmb_pay_error);
                }
            }
        }else{
            CMBTipsDialog tipsDialog = new CMBTipsDialog.Builder(this)
                    .setOnCMBPayListener(new CMBTipsDialog.OnCMBPayListener() {
                        @Override
                        public void h5Pay() {
                            jumpH5Pay(requestData,CMBH5Url,method);
                        }

                        @Override
                        public void gotoInstall() {
                            goToMarket("cmb.pb");
                        }
                    })
                    .build();
            tipsDialog.show();
        }
    }

    /**
     * 跳转至应用商店
     */
    public void goToMarket(String pkg) {
        try {
            Uri uri = Uri.parse("market://details?id=" + pkg);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Opens the store listing for pkg. ActivityNotFoundException means no app can handle
            // the market scheme.
            startActivity(intent);

        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.market_not_installed, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 跳转H5支付
     */
    private void jumpH5Pay( String requestData,String CMBH5Url,String method) {
        CMBRequest req = new CMBRequest();
        req.requestData = requestData;
        // The app-jump URL is emptied so only the H5 URL is used, which is why that URL alone must
        // be non-empty.
        req.CMBJumpAppUrl = "";
        req.CMBH5Url = CMBH5Url;
        req.method = method;
        // 设置是否在APP支付完成后显示导航条
        req.isShowNavigationBar = true;

        // H5地址不能为空
        if (TextUtils.isEmpty(req.CMBH5Url)) {
            ToastUtil.toast(R.string.h5_url_empty);
        } else {
            try {
                cmbApi.sendReq(req);
            }catch (IllegalArgumentException e){
                ToastUtil.toast( R.string.cmb_pay_error);
            }
        }
    }

    @Override
    public void onResp(CMBResponse cmbResponse) {
        Log.d(TAG, "handleCMB: response="+cmbResponse);
        // The numeric respCode is turned into a string by concatenation, for example 0 becomes
        // "0", and passed to the page.
        cmbPayCallback(""+cmbResponse.respCode);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so onResume's getIntent sees this new intent, not the one
        // that first started the activity.
        setIntent(intent);
        handleCMB(intent);
        handleABCPayCallback(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Also covers the launch intent whose ABC callback came before mWebFragment existed in
        // init.
        handleABCPayCallback(getIntent());
    }

    private void handleABCPayCallback(Intent intent) {
        // Returns early on a null or empty result, so only intents carrying callback JSON reach
        // the page.
        String result = AbcPayUtil.takeCallbackJson(intent);
        if(TextUtils.isEmpty(result)){
            return;
        }
        abcPayCallback(result);
    }

    public void abcPayCallback(String s){
        if (null != mWebFragment) {
            mWebFragment.abcPayCallback(s);
        }
    }

}
