/*
 * Hosts a hybrid web page in a YdpWebFragment and lays a barcode scanner fragment over it in a
 * camera container when the page asks for one. Results from several sources are relayed back into
 * the web fragment: scanned codes, picked files, CMB payment responses, permission and
 * file-selection callbacks. init builds or restores the web fragment and sizes the camera
 * container, and showCamera and hideCamera add and remove the scanner. A file upload first needs
 * uploadData to be set through setUploadData; it then runs on a pool thread that fetches a
 * signature, posts the file as a multipart form and reports the result to the page. The isCheck
 * flag stops upgrade checks from overlapping, and InnerHandler clears it after a delay.
 */
package com.elnora.yxc.web;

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
import com.google.gson.Gson;
import com.elnora.yxc.AppActivity;
import com.elnora.yxc.MyApplication;
import com.elnora.yxc.R;
import com.elnora.yxc.bean.SelectFilesData;
import com.elnora.yxc.scan.BarcodeFragment;
import com.elnora.yxc.scan.OnBarcodeListener;
import com.elnora.yxc.scan.OnCameraListener;
import com.elnora.yxc.util.BitmapUtil;
import com.elnora.yxc.util.ContentUriUtils;
import com.elnora.yxc.util.ThreadManager;
import com.elnora.yxc.util.UpgradeUtil;
import com.elnora.yxc.web.interaction.HybridPlugin;
import com.elnora.yxc.widget.CMBTipsDialog;
import com.elnora.yxc.widget.ProgressDialog;
import com.elnora.yxc.widget.SaveWindow;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import me.dm7.barcodescanner.core.ViewFinderView1;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import retrofit2.Response;

public class WebActivity extends AppActivity implements OnCameraListener, OnBarcodeListener, CMBEventHandler {

    /**
     * Intent extra key holding the page URL; init reads it and may prefix it with a stored host
     * when the IS_TEST extra is true.
     */
    public static final String KEY_URL = "url";

    /**
     * Request code that onActivityResult routes to onSelectFileResult.
     */
    public static final int SELECT_FILE = 100;
    public static final int REQUEST_CODE_CHOOSE = 23;
    private static final int STATUS_IDLE = 0;
    private static final int STATUS_HANDLING = 1;
    private static final String TAG = "WebActivity";
    public static final String IS_TEST = "isTest";

    /**
     * Starts without a URL extra, so init hands the fragment a null URL; the caller gets the
     * result under requestCode, and goBack sets RESULT_OK.
     */
    public static void start(final Activity context, int requestCode) {
        Intent intent = new Intent(context, WebActivity.class);
        context.startActivityForResult(intent, requestCode);
    }

    public static void start(final Fragment fragment, int requestCode) {
        Intent intent = new Intent(fragment.getContext(), WebActivity.class);
        fragment.startActivityForResult(intent, requestCode);
    }

    public static void start(Context context, String url, boolean isTest) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra(KEY_URL, url);
        intent.putExtra(IS_TEST, isTest);
        context.startActivity(intent);
    }

    /**
     * Same as the three-argument start but adds FLAG_ACTIVITY_NEW_TASK, which lets a non-Activity
     * context such as the application context launch the screen.
     */
    public static void start2(Context context, String url, boolean isTest) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(KEY_URL, url);
        intent.putExtra(IS_TEST, isTest);
        context.startActivity(intent);
    }

    private ApiService apiService;
    private BarcodeFragment mScannerFragment;
    private FragmentManager mFragmentManager;

    private int status = STATUS_IDLE;
    @BindView(R.id.camera_container)
    View mCameraContainer;
    /**
     * The web page fragment. It is created once and found again by its class-name tag after
     * recreation, and every result relay below targets it.
     */
    YdpWebFragment mWebFragment;
    @BindView(R.id.web_container)
    View mWebContainer;
    private SaveWindow saveWindow;

    @Override
    public int getLayoutId() {
        return R.layout.activity_web;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        // createCMB runs first, so a payment response carried in the launching intent is handed to
        // the CMB API before the UI is built.
        createCMB();
        // The handler holds the activity only weakly, so a delayed message does not keep a
        // finished activity alive; handleMessage returns early once the activity is gone.
        mInnerHandler = new InnerHandler(new WeakReference<>(this));
        mFragmentManager = getSupportFragmentManager();

        Intent intent = getIntent();
        String url = intent.getStringExtra(KEY_URL);
        // For a URL containing the checked host, an action-bar back button is shown that finishes
        // the activity directly, bypassing the web fragment's back handling.
        if (!TextUtils.isEmpty(url) && url.contains("qr.alipay.com")) {
            initActionBar();
            if (tvLeft != null) {
                setVisibility(tvLeft, View.VISIBLE);
                tvLeft.setText(R.string.button_back);
                tvLeft.setTextColor(getResources().getColor(R.color.black));
                tvLeft.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_back, 0, 0, 0);
                tvLeft.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                        // Reports the click to the analytics SDK after finishing.
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
            }
        }
        boolean isTest = intent.getBooleanExtra(IS_TEST, false);
        if (isTest) {
            String ip = MMKVHelper.getString("ip", null);
            url = "http://" + ip + url;
        }
        // On first creation the fragment is added. After recreation the FragmentManager has
        // already restored it, so it is looked up by the same tag instead of adding a second copy.
        if (savedInstanceState == null) {
            mWebFragment = YdpWebFragment.newInstance(-1, "新的web", url);
            mFragmentManager.beginTransaction().add(R.id.web_container, mWebFragment, YdpWebFragment.class.getName()).commit();
        } else {
            mWebFragment = (YdpWebFragment) mFragmentManager.findFragmentByTag(YdpWebFragment.class.getName());
            mFragmentManager.beginTransaction().show(mWebFragment).commit();

        }
        // The camera height is derived from the usable screen area. For example, 1080x2340 with a
        // 72 px status bar and a 126 px navigation bar passes width 1080 and height 2142 to
        // calcCameraHeight.
        DisplayMetrics size = getResources().getDisplayMetrics();
        int width = size.widthPixels;
        int height = size.heightPixels - Utils.getStatusBarHeight(this) - Utils.getNavigationBarHeight(this);
        int calcCameraHeight = ViewFinderView1.calcCameraHeight(getApplicationContext(), width, height);
        ViewGroup.LayoutParams layoutParams = mCameraContainer.getLayoutParams();
        layoutParams.height = calcCameraHeight;
        mCameraContainer.setLayoutParams(layoutParams);
    }

    @Override
    public ApiService getApiService() {
        ApiFactory apiFactory = new ApiFactory();
        if (apiService == null) {
            apiService = apiFactory.createApiService();
        }
        return apiService;
    }

    @Override
    protected MvpPresenter initPresenter() {
        return null;
    }

    @Override
    protected void goBack() {
        setResult(Activity.RESULT_OK);
        super.goBack();
    }

    /**
     * Runs on the main looper. MSG_GO_BACK resets status and leaves the screen, and MSG_UPGRADE
     * clears isCheck so another upgrade check may start.
     */
    class InnerHandler extends Handler {
        private static final int MSG_GO_BACK = 0;
        private static final int MSG_UPGRADE = 1;
        private WeakReference<WebActivity> weakReference;

        public InnerHandler(final WeakReference<WebActivity> weakReference) {
            super(Looper.getMainLooper());
            this.weakReference = weakReference;
        }

        @Override
        public void handleMessage(Message msg) {
            WebActivity webActivity = weakReference.get();
            if (webActivity == null) {
                return;
            }
            // Whatever message is handled, pending go-back messages are cleared first, so at most
            // one queued go-back takes effect, and an upgrade message also cancels one that is
            // waiting.
            if (this.hasMessages(MSG_GO_BACK))
                this.removeMessages(MSG_GO_BACK);
            switch (msg.what) {
                case MSG_GO_BACK:
                    webActivity.status = STATUS_IDLE;
                    webActivity.goBack();
                    break;
                case MSG_UPGRADE:
                    webActivity.isCheck = false;
                    break;
            }
        }

    }

    private InnerHandler mInnerHandler;

    @Override
    public void onBackPressed() {
        // The web fragment gets the first chance to consume the back press; the activity leaves
        // only when the fragment returns false or is absent.
        boolean isIntercept = mWebFragment != null && mWebFragment.onBackPressed();
        if (isIntercept) {
            return;
        }
        goBack();
    }

    /**
     * Takes a back decision reported later: true cancels any pending go-back message, and false
     * leaves at once.
     */
    public void onBackPressedHandle(boolean isIntercept) {
        if (isIntercept) {
            if (mInnerHandler != null) {
                mInnerHandler.removeMessages(InnerHandler.MSG_GO_BACK);
            }
        } else {
            goBack();
        }
    }

    /**
     * Stops checkUpgrade from overlapping itself. It is set when a check starts and cleared by
     * onUpgradeState for states 1 and 2, or by MSG_UPGRADE three seconds later, whichever comes
     * first.
     */
    boolean isCheck = false;

    @Override
    public void onUpgradeState(int state) {
        // Only states 1 and 2 are handled here; any other state leaves isCheck set until the
        // delayed MSG_UPGRADE clears it.
        switch (state) {
            case 1://不需要更新
                isCheck = false;
                ToastUtil.toast(getString(R.string.already_up_to_date));
                break;
            case 2://获取更新错误
                isCheck = false;
                ToastUtil.toast(R.string.network_error);
                break;
        }
    }

    public void checkUpgrade() {
        // A check needs the stored login result; without one nothing happens and isCheck stays
        // false.
        LoginResult loginResult = JacksonEngine.fromJson(MMKVHelper.getString("loginResult", null), LoginResult.class);
        if (loginResult != null) {
            if (isCheck) {
                return;
            }
            isCheck = true;
            UpgradeUtil upgradeUtil = new UpgradeUtil();
            upgradeUtil.checkUpgrade(this, false, loginResult);
            if (mInnerHandler == null) {
                mInnerHandler = new InnerHandler(new WeakReference<>(this));
            }
            // Removing before sending restarts the 3000 ms window, so the flag is cleared three
            // seconds after the latest check started.
            mInnerHandler.removeMessages(InnerHandler.MSG_UPGRADE);
            mInnerHandler.sendEmptyMessageDelayed(InnerHandler.MSG_UPGRADE, 3000);
        }
    }

    @Override
    public void hideCamera() {
        // Wrapped in runOnUiThread so it can be called from any thread. The camera is released
        // before the fragment is removed, then the container is hidden and focus returns to the
        // web view.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mScannerFragment != null) {
                    mScannerFragment.releaseCamera();
                }
                hideFragment();
                if (mCameraContainer.getVisibility() != View.GONE) {
                    mCameraContainer.setVisibility(View.GONE);
                }
                if (mWebFragment != null) {
                    mWebFragment.requestWebFocus();
                }
            }
        });
    }

    @Override
    public void showCamera(final int paddingTop, final int codeType, final boolean openAlbum) {
        // paddingTop becomes the container's top margin, so the scanner appears at the offset the
        // page requests; the layout is reset only when the margin actually changes.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "run: updateFramingRect=VISIBLE");
                ViewGroup.MarginLayoutParams mcl = (ViewGroup.MarginLayoutParams) mCameraContainer.getLayoutParams();
                if (mcl.topMargin != paddingTop) {
                    mcl.topMargin = paddingTop;
                    mCameraContainer.setLayoutParams(mcl);
                }
                if (mCameraContainer.getVisibility() != View.VISIBLE) {
                    mCameraContainer.setVisibility(View.VISIBLE);
                }
                // showBarcodeFragment executes its transaction at once, so the fragment is
                // attached before the camera start below is posted.
                showBarcodeFragment(codeType, openAlbum);
                // startCamera is posted so it runs after the pending layout pass; the visibility
                // check skips it if hideCamera ran in between.
                mCameraContainer.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mCameraContainer.getVisibility() == View.VISIBLE && mScannerFragment != null) {
                            mScannerFragment.startCamera();
                        }
                    }
                });
            }
        });
    }

    /**
     * An existing scanner fragment is reused, so codeType and openAlbum take effect only when it
     * is first created; after hideFragment clears the reference, the next call builds a new one
     * with fresh arguments.
     */
    private void showBarcodeFragment(int codeType, boolean openAlbum) {
        FragmentTransaction ft = mFragmentManager.beginTransaction();
        if (mScannerFragment == null) {
            mScannerFragment = BarcodeFragment.newInstance(codeType, openAlbum);
        }
        if (!mScannerFragment.isAdded()) {
            ft.add(R.id.camera_container, mScannerFragment, mScannerFragment.getClass().getSimpleName());
        } else {
            ft.show(mScannerFragment);
        }
        // commitAllowingStateLoss avoids an exception when called after state is saved;
        // executePendingTransactions applies the change immediately instead of on a later loop
        // pass.
        ft.commitAllowingStateLoss();
        mFragmentManager.executePendingTransactions();
    }

    /**
     * Removes the scanner rather than hiding it, and drops the reference, so the next showCamera
     * starts from a new fragment.
     */
    private void hideFragment() {
        if (mScannerFragment == null) return;
        FragmentTransaction ft = mFragmentManager.beginTransaction();
        ft.remove(mScannerFragment);
        ft.commitAllowingStateLoss();
        mFragmentManager.executePendingTransactions();
        mScannerFragment = null;
    }

    @OnClick({R.id.bt_hide, R.id.bt_show})
    public void onViewClicked(View view) {
        // bt_hide closes the scanner; bt_show calls setItem on the web fragment.
        switch (view.getId()) {
            case R.id.bt_hide:
                hideCamera();
                break;
            case R.id.bt_show:
                mWebFragment.setItem();
                break;
        }
    }

    @Override
    public void updateBarcode(String barcode) {
        getBarcode(barcode);
    }

    public void showSaveWindow(HybridPlugin.ShareContent shareContent) {
        // The save window is created once and reused; it is shown anchored on the web container.
        if (saveWindow == null) {
            saveWindow = new SaveWindow(this);
            saveWindow.init(null);
        }
        saveWindow.show(mWebContainer, shareContent);
    }

    /**
     * Returns true only when a visible save window was dismissed, so a back handler can treat the
     * press as consumed.
     */
    public boolean closeSaveWindow() {
        if (saveWindow != null && saveWindow.isShowing()) {
            saveWindow.dismiss();
            return true;
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is offered to the CMB API before the request code is checked,
        // because payment responses can arrive through this callback.
        handleCMB(data);
        if (requestCode == SELECT_FILE) {
            onSelectFileResult(resultCode, data);
        } else if (requestCode == 79 && resultCode == RESULT_OK) {
            String barcode = data.getStringExtra("barcode");
            getBarcode(barcode);
        }
    }

    /**
     * Resolves the picked URI to a file path, then checks the extension and size before uploading
     * with the uploadData stored earlier by setUploadData.
     */
    public void onSelectFileResult(int resultCode, Intent data) {
        if (data == null) {
            return;
        }
        Uri uri = data.getData();
        String path = ContentUriUtils.getPath(this, uri);
        File file = new File(path);
        if (!isFileSupport(file)) {
            ToastUtil.toast(R.string.file_type_error);
            return;
        }
        // Files over 4 MB are rejected unless they are images
        if (FileUtils.getFileLength(file) > 4 * 1024 * 1024 && !isJpgOrPngFile(file)) {
            // The argument 4 is the limit in megabytes. 4 * 1024 * 1024 is 4194304 bytes, so a 5
            // MB docx stops here while a 5 MB jpg continues.
            ToastUtil.toast(getString(R.string.over_max_file_size_tips, 4));
            return;
        }
        // The type and size checks run for every result, but the upload starts only when the
        // picker returned RESULT_OK.
        if (resultCode == Activity.RESULT_OK) {
            uploadFile(uploadData, file);
        }
    }

    /**
     * Set before the picker opens; it supplies the signature and upload URLs and the uid echoed
     * back to the page.
     */
    HybridPlugin.UploadData uploadData;

    public void setUploadData(HybridPlugin.UploadData uploadData) {
        this.uploadData = uploadData;
    }

    /**
     * Shows a progress dialog, then on a short-lived pool thread makes a thumbnail, requests an
     * upload signature with the stored JWT and posts the file with the signed fields. The dialog
     * is dismissed on the UI thread in both the normal and the throwable path.
     */
    public void uploadFile(final HybridPlugin.UploadData uploadData, final File file) {
        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage(getString(R.string.uploading));
        dialog.show();
        String uploadUrl = uploadData.getUploadUrl();
        String signatureUrl = uploadData.getSignatureUrl();
        ThreadManager.getInstance().createShortPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // postFile sends this thumbnail file rather than the original, while the
                    // upload name still comes from the original file.
                    File imageThumbnail = new File(BitmapUtil.getImageThumbnail(file));
                    LoginResult loginResult = JacksonEngine.fromJson(MMKVHelper.getString("loginResult", null), LoginResult.class);
                    String token = loginResult.getJwtToken();
                    // The encoded name is used both as the signature request's name argument and
                    // as the multipart file name.
                    String fileName = URLEncoder.encode(file.getName());
                    // The Retrofit call runs synchronously, which this background thread allows;
                    // the page-supplied signature path is prefixed with "/api".
                    Response<ApiResult<ResourceSignature>> signatureResult = apiService.getResSignature("/api" + signatureUrl, token, fileName).execute();
                    // A non-null result means the response was judged a failure, and only a toast
                    // follows.
                    ApiException apiException = ApiException.analyzeResponse(MyApplication.getContext(), signatureResult, 19);
                    if (apiException != null) {
                        ToastUtil.toast(R.string.api_error);
                    } else {
                        ResourceSignature data = signatureResult.body().data;
                        if (data == null) {
                            ToastUtil.toast(R.string.api_data_error);
                        } else {
                            // These signature fields are sent by postFile as text form parts, with
                            // success_action_status added as the number 200.
                            Map<String, Object> params = new HashMap<>();
                            params.put("key", data.getKey());
                            params.put("policy", data.getPolicy());
                            params.put("callback", data.getCallback());
                            params.put("signature", data.getSignature());
                            params.put("OSSAccessKeyId", data.getAccessId());
                            params.put("host", data.getHost());
                            params.put("success_action_status", 200);
                            // postFile runs on this same background thread, so the dialog stays up
                            // until the upload request has completed.
                            WebActivity.this.postFile(uploadUrl, params, imageThumbnail, fileName);
                        }
                    }
                    if (WebActivity.this != null) {
                        WebActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                            }
                        });
                    }
                } catch (Throwable e) {
                    // Any throwable lands here, such as a null login result or a thumbnail
                    // failure; it gets a toast and the dialog is dismissed.
                    e.printStackTrace();
                    ToastUtil.toast(R.string.image_upload_error);
                    if (WebActivity.this != null) {
                        WebActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Builds a multipart form in which each map entry becomes a text part through string
     * concatenation, so 200 becomes "200". The file part goes under "file" with a MIME type
     * derived from the file. The call is synchronous and blocks the thread it runs on.
     */
    protected void postFile(final String url, final Map<String, Object> par, final File file, String fileName) {
        OkHttpClient client = RetrofitFactory.getHttpClient();
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (par != null) {
            for (String key : par.keySet()) {
                builder.addFormDataPart(key, par.get(key) + "");
            }
        }
        if (file != null) {
            builder.addFormDataPart("file", fileName, RequestBody.create(MediaType.parse(FileUtils.getMIMEType(file)), file));
        }
        Request request = new Request.Builder().url(url).post(builder.build()).tag(this).build();
        try {
            // A client derived from the shared one raises the read timeout to 20 seconds for this
            // call only.
            Call call = client.newBuilder().readTimeout(20000, TimeUnit.MILLISECONDS).build().newCall(request);
            okhttp3.Response response = call.execute();
            if (response.isSuccessful()) {
                // The body is parsed as ApiResult<Accessory>, and the page gets {"fileInfo":
                // <accessory JSON>, "uid": <uid>}, with uid inserted exactly as its string form.
                String string = response.body().string();
                TypeReference<ApiResult<Accessory>> typeReference = new TypeReference<ApiResult<Accessory>>() {
                };
                ApiResult<Accessory> result = JacksonEngine.fromJson(string, typeReference);
                Accessory accessory = result.data;
                uploadFileSuccess("{\"fileInfo\": " + JacksonEngine.toJson(accessory) + ", \"uid\": " + uploadData.getUid() + "}");
            } else {
                // Closing the unsuccessful response releases its connection.
                response.close();
                ToastUtil.toast(R.string.file_upload_error);
            }
        } catch (IOException e) {
            e.printStackTrace();
            ToastUtil.toast(R.string.file_upload_error);
        }
    }

    private boolean isJpgOrPngFile(File file) {
        // Passes when the MIME type FileUtils derives contains "image"; such files are exempt from
        // the 4 MB limit.
        String mimeType = FileUtils.getMIMEType(file);
        return mimeType.contains("image");
    }

    private boolean isFileSupport(File file) {
        // A name with no extension yields null and is rejected. Otherwise the extension is
        // lowercased, so "Photo.JPG" is checked as "jpg".
        String fileExtension = CommonUtils.getFileSuffixNameNoDot(file.getName());
        if (fileExtension == null) {
            return false;
        }
        fileExtension = fileExtension.toLowerCase();
        return isExtensionSupport(fileExtension);
    }

    private boolean isExtensionSupport(String extension) {
        // An allow-list of eight extensions is rebuilt on each call; matching is exact, so "jpe"
        // or "docm" is refused.
        ArrayList<String> extensions = new ArrayList<>();
        extensions.add("jpg");  //	image/jpeg
        extensions.add("jpeg");
        extensions.add("png");  //	image/png
        extensions.add("txt");  //	text/plain
        extensions.add("xls");    //  application/vnd.ms-excel
        extensions.add("xlsx");   //  application/vnd.openxmlformats-officedocument.spreadsheetml.sheet
        extensions.add("doc");    //  application/msword
        extensions.add("docx");   //  application/vnd.openxmlformats-officedocument.wordprocessingml.document
        return contains(extensions.toArray(), extension);
    }

    /**
     * A linear search that calls s.equals on each element, so s must be non-null, while array
     * elements may be null.
     */
    public static <T> boolean contains(T[] array, T s) {
        for (Object a : array) {
            if (s.equals(a))
                return true;
        }
        return false;
    }

    private void getBarcode(String barcode) {
        // Both scanner results and request-code-79 results end here; they are dropped when no web
        // fragment exists.
        if (mWebFragment != null) {
            mWebFragment.onHandleResult(barcode);
        }
    }

    public void uploadImageSuccess(String accessory) {
        // This and the following relays forward a JSON string to the page, and do nothing when the
        // web fragment is null.
        if (mWebFragment != null) {
            mWebFragment.uploadImageSuccess(accessory);
        }
    }

    public void uploadVideoSuccess(String accessory) {
        if (mWebFragment != null) {
            mWebFragment.uploadVideoSuccess(accessory);
        }
    }

    public void uploadFileSuccess(String accessory) {
        if (mWebFragment != null) {
            mWebFragment.uploadFileSuccess(accessory);
        }
    }

    public void cmbPayCallback(String result) {
        // Passes the payment response code, as a string, to the page.
        if (mWebFragment != null) {
            mWebFragment.cmbPayCallback(result);
        }
    }

    private void createCMB() {
        // Creates the CMB API bound to this activity, then handles the launching intent in case it
        // carries a payment response.
        cmbApi = CMBApiFactory.createCMBAPI(this, "YOUR_CMB_APP_ID");
        handleCMB(getIntent());
    }

    private void handleCMB(Intent data) {
        Log.d(TAG, "handleCMB: intent=" + data + ",cmbApi=" + cmbApi);
        if (cmbApi != null) {
            // This activity is passed as the event handler, so a recognised response arrives in
            // onResp.
            boolean b = cmbApi.handleIntent(data, this);
            Log.d(TAG, "handleCMB: b=" + b);
        }
    }


    private CMBApi cmbApi;

    public void cmbPay(final String requestData, final String jumpAppUrl, final String h5Url, final String payMethod) {
        // With the bank app installed, sends a request that can open the app by its jump URL or
        // the H5 page; otherwise a dialog offers the H5 fallback or a store install.
        boolean cmbAppInstalled = cmbApi.isCMBAppInstalled();
        if (cmbAppInstalled) {
            CMBRequest request = new CMBRequest();
            request.requestData = requestData;
            request.CMBJumpAppUrl = jumpAppUrl;
            request.CMBH5Url = h5Url;
            request.method = payMethod;
            request.isShowNavigationBar = true;
            // A request with both URLs empty is not sent and a toast is shown; an
            // IllegalArgumentException from sendReq is also turned into a toast.
            if (TextUtils.isEmpty(request.CMBH5Url) && TextUtils.isEmpty(request.CMBJumpAppUrl)) {
                ToastUtil.toast(R.string.cmb_pay_url_empty);
            } else {
                try {
                    cmbApi.sendReq(request);
                } catch (IllegalArgumentException e) {
                    ToastUtil.toast(R.string.cmb_pay_error);
                }
            }

        } else {
            CMBTipsDialog.Builder builder = new CMBTipsDialog.Builder(this);
            CMBTipsDialog cmbTipsDialog = builder.setOnCMBPayListener(new CMBTipsDialog.OnCMBPayListener() {
                @Override
                public void h5Pay() {
                    jumpH5Pay(requestData, h5Url, payMethod);
                }

                @Override
                public void gotoInstall() {
                    goToMarket("cmb.pb");
                }
            }).build();
            cmbTipsDialog.show();
        }
    }

    /**
     * Opens the store details page for the given package; when nothing handles market: URIs, a
     * toast is shown instead.
     */
    public void goToMarket(String packageName) {
        try {
            Uri uri = Uri.parse("market://details?id=" + packageName);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.market_not_installed, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends an H5-only request: the jump URL is cleared, so an empty h5Url cannot be sent and gets
     * a toast.
     */
    private void jumpH5Pay(String requestData, String h5Url, String payMethod) {
        CMBRequest request = new CMBRequest();
        request.requestData = requestData;
        request.CMBJumpAppUrl = "";
        request.CMBH5Url = h5Url;
        request.method = payMethod;
        request.isShowNavigationBar = true;
        if (TextUtils.isEmpty(request.CMBH5Url)) {
            ToastUtil.toast(R.string.h5_url_empty);
        } else {
            try {
                cmbApi.sendReq(request);
            } catch (IllegalArgumentException e) {
                ToastUtil.toast(R.string.cmb_pay_error);
            }
        }
    }

    @Override
    public void onResp(CMBResponse cmbResponse) {
        Log.d(TAG, "handleCMB: response=" + cmbResponse);
        // The numeric response code is turned into a string and sent to the page through
        // cmbPayCallback.
        cmbPayCallback(cmbResponse.respCode + "");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // When the running activity receives a new intent, it is also offered to the CMB API so a
        // payment response delivered that way reaches onResp.
        handleCMB(intent);
    }

    public void setScanData(String json) {
        if (mWebFragment != null) {
            // Forwards scan result JSON to the page when the web fragment exists.
            mWebFragment.onScanResult(json);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void notifySelectFilesSuccess(SelectFilesData selectFilesData) {
        // Serialises the selection with Gson into the JSON string the page receives.
        Gson gson = new Gson();
        String json = gson.toJson(selectFilesData);
        mWebFragment.onSelectFilesSuccess(json);
    }

    @Override
    protected void notifyPermissionResult(String result) {
        // Forwards the permission result string to the page.
        mWebFragment.onNotifyPermissionResult(result);
    }

    @Override
    protected void notifySettingPageResult(String result) {
        // Forwards the settings-page result string to the page.
        mWebFragment.notifySettingPageResult(result);
    }

    @Override
    protected void notifyInitSaveFileResult(String result) {
        // Forwards the save-file initialisation result, skipped when the web fragment is null.
        if (mWebFragment != null) {
            mWebFragment.notifyInitSaveFileResult(result);
        }
    }

    @Override
    protected void notifyReceiveFileResult(String result) {
        // Forwards the received-file result, skipped when the web fragment is null.
        if (mWebFragment != null) {
            mWebFragment.notifyReceiveFileResult(result);
        }
    }
}
