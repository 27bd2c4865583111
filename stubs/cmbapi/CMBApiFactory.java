/*
 * Stand-in for the CMB (China Merchants Bank) pay SDK's cmbapi.CMBApiFactory, which is not served.
 */
package cmbapi;

import android.content.Context;

public class CMBApiFactory {

    public static CMBApi createCMBAPI(Context context, String appId) {
        return new CMBApi(context, appId);
    }
}
