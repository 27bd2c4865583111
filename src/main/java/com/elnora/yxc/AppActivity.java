package com.elnora.yxc;

import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.ckr.common.mvp.MvpPresenter;
import com.ckr.network.api.ApiFactory;
import com.ckr.network.api.ApiService;
import com.elnora.yxc.bean.SelectFilesData;
import com.elnora.yxc.util.ContentUriUtils;
import com.google.gson.Gson;

import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Base of the app's activities: sets the content view from getLayoutId(), binds it, keeps the
 * presenter from initPresenter(), then calls init(savedInstanceState). The action bar stays hidden
 * until initActionBar() is called.
 */
public abstract class AppActivity extends AppCompatActivity {

    protected MvpPresenter mPresenter;
    protected TextView tvLeft;
    private ApiService mApiService;
    private Unbinder mUnbinder;

    public abstract int getLayoutId();

    public abstract void init(Bundle savedInstanceState);

    protected abstract MvpPresenter initPresenter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        setContentView(getLayoutId());
        mUnbinder = ButterKnife.bind(this);
        mPresenter = initPresenter();
        // Subclasses keep their own service field and read it off the main thread, so it is made
        // before init.
        getApiService();
        init(savedInstanceState);
    }

    public ApiService getApiService() {
        if (mApiService == null) {
            mApiService = new ApiFactory().createApiService();
        }
        return mApiService;
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    protected void goBack() {
        finish();
    }

    /**
     * UpgradeUtil's callback: 1 up to date, 2 the check failed.
     */
    public void onUpgradeState(int state) {
    }

    /**
     * Shows the action bar with a custom view whose left text view becomes tvLeft.
     */
    protected void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar == null) {
            return;
        }
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(R.layout.layout_action_bar);
        tvLeft = actionBar.getCustomView().findViewById(R.id.tv_left);
        actionBar.show();
    }

    protected void setVisibility(View view, int visibility) {
        if (view.getVisibility() != visibility) {
            view.setVisibility(visibility);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mUnbinder != null) {
            mUnbinder.unbind();
            mUnbinder = null;
        }
    }

    // Host actions started by the page; each result reaches the page through its notify hook.

    public static final int REQUEST_CODE_CHOOSE = 23;
    private static final int REQUEST_PERMISSION = 24;
    private static final int REQUEST_SETTING = 25;
    private static final int REQUEST_SAVE_FILE = 26;
    private String mPermission;
    private Uri mSaveUri;

    /**
     * Lets the user pick files; the picked ones reach notifySelectFilesSuccess.
     */
    public void selectFiles(boolean multiple) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("*/*").addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multiple), REQUEST_CODE_CHOOSE);
    }

    /**
     * Asks for one runtime permission; notifyPermissionResult gets {"permission":..,"granted":..}.
     */
    public void requestPermission(String permission) {
        mPermission = permission;
        ActivityCompat.requestPermissions(this, new String[]{permission}, REQUEST_PERMISSION);
    }

    /**
     * Opens this app's settings page; on return notifySettingPageResult gets the permission's
     * state, as notifyPermissionResult does.
     */
    public void openSettingPage(String permission) {
        mPermission = permission;
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        startActivityForResult(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri), REQUEST_SETTING);
    }

    /**
     * Lets the user choose where to save fileName; notifyInitSaveFileResult gets "true" once a
     * place is chosen, else "false".
     */
    public void initSaveFile(String fileName) {
        mSaveUri = null;
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT).setType("*/*").addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(intent.putExtra(Intent.EXTRA_TITLE, fileName), REQUEST_SAVE_FILE);
    }

    /**
     * Writes the page's base64 file data to the place chosen in initSaveFile;
     * notifyReceiveFileResult gets "true", or "false" when none was chosen or the write failed.
     */
    public void receiveFile(String base64) {
        boolean ok = false;
        try (OutputStream out = getContentResolver().openOutputStream(mSaveUri)) {
            out.write(Base64.decode(base64, Base64.DEFAULT));
            ok = true;
        } catch (Exception e) {
            Log.w("AppActivity", "receiveFile", e);
        }
        notifyReceiveFileResult(String.valueOf(ok));
    }

    private String permissionResult() {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("permission", mPermission);
        result.put("granted", mPermission != null
                && ContextCompat.checkSelfPermission(this, mPermission) == PackageManager.PERMISSION_GRANTED);
        return new Gson().toJson(result);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSION) {
            notifyPermissionResult(permissionResult());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        boolean ok = resultCode == RESULT_OK && data != null;
        if (requestCode == REQUEST_CODE_CHOOSE && ok) {
            SelectFilesData files = new SelectFilesData();
            ClipData clip = data.getClipData();
            for (int i = 0; i < (clip == null ? 1 : clip.getItemCount()); i++) {
                files.add(ContentUriUtils.getPath(this, clip == null ? data.getData() : clip.getItemAt(i).getUri()));
            }
            notifySelectFilesSuccess(files);
        } else if (requestCode == REQUEST_SETTING) {
            notifySettingPageResult(permissionResult());
        } else if (requestCode == REQUEST_SAVE_FILE) {
            mSaveUri = ok ? data.getData() : null;
            notifyInitSaveFileResult(String.valueOf(mSaveUri != null));
        }
    }

    protected void notifySelectFilesSuccess(SelectFilesData selectFilesData) {
    }

    protected void notifyPermissionResult(String result) {
    }

    protected void notifySettingPageResult(String result) {
    }

    protected void notifyInitSaveFileResult(String result) {
    }

    protected void notifyReceiveFileResult(String result) {
    }
}
