package com.elnora.yxc.web;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elnora.yxc.web.interaction.HybridPlugin;
import com.google.gson.Gson;

/**
 * Shows one page in a WebView with the bridge registered as "hybrid". Results for the page are
 * handed to its JavaScript function of the same name.
 */
public class YdpWebFragment extends Fragment {

    private static final String KEY_URL = "url";

    private WebView webView;

    /**
     * Only the url is used; type and title are kept in the signature the activities call.
     */
    public static YdpWebFragment newInstance(int type, String title, String url) {
        Bundle args = new Bundle();
        args.putString(KEY_URL, url);
        YdpWebFragment fragment = new YdpWebFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        webView = new WebView(getActivity());
        webView.getSettings().setJavaScriptEnabled(true);
        // Links stay in this WebView, so back can walk the page history.
        webView.setWebViewClient(new WebViewClient());
        webView.addJavascriptInterface(new HybridPlugin(getActivity()), "hybrid");
        webView.loadUrl(getArguments().getString(KEY_URL));
        return webView;
    }

    /**
     * Goes back in the page history when it can, and then answers true.
     */
    public boolean onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    public void requestWebFocus() {
        if (webView != null) {
            webView.requestFocus();
        }
    }

    public void onHandleResult(String s) {
        callPage("onHandleResult", s);
    }

    public void uploadFileSuccess(String s) {
        callPage("uploadFileSuccess", s);
    }

    public void uploadImageSuccess(String s) {
        callPage("uploadImageSuccess", s);
    }

    public void uploadVideoSuccess(String s) {
        callPage("uploadVideoSuccess", s);
    }

    public void cmbPayCallback(String s) {
        callPage("cmbPayCallback", s);
    }

    public void abcPayCallback(String s) {
        callPage("abcPayCallback", s);
    }

    public void onScanResult(String s) {
        callPage("onScanResult", s);
    }

    public void onSelectFilesSuccess(String s) {
        callPage("onSelectFilesSuccess", s);
    }

    public void onNotifyPermissionResult(String s) {
        callPage("onNotifyPermissionResult", s);
    }

    public void notifySettingPageResult(String s) {
        callPage("notifySettingPageResult", s);
    }

    public void notifyInitSaveFileResult(String s) {
        callPage("notifyInitSaveFileResult", s);
    }

    public void notifyReceiveFileResult(String s) {
        callPage("notifyReceiveFileResult", s);
    }

    public void setItem() {
        callPage("setItem");
    }

    /**
     * Calls the page's function fn with the argument, if any, as one JSON-quoted string. Callers
     * may be on any thread; the call is made on the UI thread.
     */
    private void callPage(String fn, String... arg) {
        Activity activity = getActivity();
        if (webView == null || activity == null) {
            return;
        }
        final String js = "javascript:" + fn + "(" + (arg.length == 0 ? "" : new Gson().toJson(arg[0])) + ")";
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.evaluateJavascript(js, null);
            }
        });
    }
}
