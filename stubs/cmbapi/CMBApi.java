/*
 * Stand-in for the CMB pay SDK's cmbapi.CMBApi.
 * A request is sent by viewing the CMB app's jump URL (app installed) or else the H5 URL, with the
 * extras "appId", "requestData" and "method". The bank answers by starting the app again with an
 * intent carrying the int extra "cmb_resp_code" and the string extra "cmb_resp_msg"; handleIntent
 * reads these. Nothing here reports a payment by itself.
 */
package cmbapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

public class CMBApi {

    public static final String CMB_PACKAGE = "cmb.pb";
    public static final String EXTRA_RESP_CODE = "cmb_resp_code";
    public static final String EXTRA_RESP_MSG = "cmb_resp_msg";

    private final Context context;
    private final String appId;

    CMBApi(Context context, String appId) {
        this.context = context;
        this.appId = appId;
    }

    public boolean isCMBAppInstalled() {
        try {
            context.getPackageManager().getPackageInfo(CMB_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * @throws IllegalArgumentException when the request has no URL that can be opened
     */
    public void sendReq(CMBRequest req) {
        String url = isCMBAppInstalled() && !TextUtils.isEmpty(req.CMBJumpAppUrl) ? req.CMBJumpAppUrl : req.CMBH5Url;
        if (TextUtils.isEmpty(url)) {
            throw new IllegalArgumentException("CMBJumpAppUrl and CMBH5Url are empty");
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url))
                .putExtra("appId", appId).putExtra("requestData", req.requestData).putExtra("method", req.method);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Hands a response carried by the intent to the handler; false when the intent has none.
     */
    public boolean handleIntent(Intent intent, CMBEventHandler handler) {
        if (intent == null || !intent.hasExtra(EXTRA_RESP_CODE)) {
            return false;
        }
        CMBResponse response = new CMBResponse();
        response.respCode = intent.getIntExtra(EXTRA_RESP_CODE, -1);
        response.respMsg = intent.getStringExtra(EXTRA_RESP_MSG);
        handler.onResp(response);
        return true;
    }
}
