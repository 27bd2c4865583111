/*
 * Picks a push channel from the lower-cased Build.BRAND. Xiaomi/Redmi, Huawei, vivo, OPPO and
 * Honor devices register with their vendor SDK, LG registers no channel, and every other brand
 * falls back to Getui. registerPush first creates the notification group and channels, then starts
 * the brand's asynchronous registration. The Honor, OPPO and vivo callbacks save their token under
 * THIRD_PUSH_TOKEN and call bindPush, which reads it back and forwards it to PushHelper.bindPush.
 * Huawei instead hands its token to PushHelper directly from a background thread. disablePush
 * clears the binding and turns off the same brand's channel.
 */
package com.elnora.yxc.push;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.ckr.common.util.MMKVHelper;
import com.heytap.msp.push.HeytapPushManager;
import com.heytap.msp.push.callback.ICallBackResultService;
import com.hihonor.push.sdk.HonorPushCallback;
import com.hihonor.push.sdk.HonorPushClient;
import com.huawei.hms.aaid.HmsInstanceId;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.push.HmsMessaging;
import com.igexin.sdk.PushManager;
import com.elnora.yxc.R;
import com.just.agentwebX5.LogUtils;
import com.vivo.push.PushClient;
import com.vivo.push.PushConfig;
import com.vivo.push.listener.IPushQueryActionListener;
import com.vivo.push.ups.TokenResult;
import com.vivo.push.ups.UPSRegisterCallback;
import com.vivo.push.ups.VUpsManager;
import com.vivo.push.util.VivoPushException;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.List;
import java.util.Locale;

/**
 * Description: 第三方推送管理
 */
public class ThirdPushManager {

    /**
     * Brand names are compared with Build.BRAND after lower-casing, so these constants must stay
     * lower case.
     */
    public static final String MANUFACTURER_HUAWEI = "huawei";

    public static final String MANUFACTURER_MEIZU = "meizu";

    public static final String MANUFACTURER_XIAOMI = "xiaomi";

    public static final String MANUFACTURER_OPPO = "oppo";

    public static final String MANUFACTURER_VIVO = "vivo";

    public static final String MANUFACTURER_HONOR = "honor";

    public static final String MANUFACTURER_LG = "lg";

    public static final String MANUFACTURER_REDMI = "redmi";

    private static final String TAG = "ThirdPushManager";

    /**
     * Storage key for the latest vendor token; the Honor, OPPO and vivo callbacks write it and
     * bindPush reads it.
     */
    private static final String THIRD_PUSH_TOKEN = "third_push_token";

    public static boolean DEBUG = true;

    /**
     * 注册Push
     *
     * @param context
     */
    public static void registerPush(android.content.Context context) {
        // Locale.ROOT keeps the lower-casing independent of the device language, so "HUAWEI"
        // becomes "huawei" even under a Turkish locale, where the default rule would turn "I" into
        // a dotless i.
        String manufacturer = Build.BRAND.toLowerCase(Locale.ROOT);
        // Runs for every brand, including LG and the Getui fallback, before any registration
        // starts.
        createNotificationToSetting(context);
        switch (manufacturer) {
            case ThirdPushManager.MANUFACTURER_XIAOMI:
            case ThirdPushManager.MANUFACTURER_REDMI:
                registerXiaomiPush(context);
                break;
            case ThirdPushManager.MANUFACTURER_HUAWEI:
                getHuaweiToken(context);
                break;
            // LG devices get the notification channels but no push registration.
            case ThirdPushManager.MANUFACTURER_LG:

                break;
            case ThirdPushManager.MANUFACTURER_VIVO:
                registerVivoPush(context);
                break;
            case ThirdPushManager.MANUFACTURER_OPPO:
                registerOppoPush(context);
                break;
            case ThirdPushManager.MANUFACTURER_HONOR:
                registerHonorPush(context);
                break;
            // Any brand not listed above, including an empty brand, uses Getui; push is switched
            // back on if it was off, for example after disablePush turned it off.
            default:
                //注册个推推送
                PushManager.getInstance().initialize(context);
                //避免推送被关闭
                if (!PushManager.getInstance().isPushTurnedOn(context)) {
                    PushManager.getInstance().turnOnPush(context);
                }
                break;
        }
    }

    /**
     * 绑定Push
     */
    public static void bindPush() {
        String manufacturer = Build.BRAND.toLowerCase(Locale.ROOT);
        String brandId = null;
        String cid = null;
        String thirdPushToken = null;
        // Vendor brands take their values from THIRD_PUSH_TOKEN. The Getui path takes cid from
        // KEY_CID and looks up brandId only when cid is non-empty.
        switch (manufacturer) {
            case ThirdPushManager.MANUFACTURER_XIAOMI:
            case ThirdPushManager.MANUFACTURER_REDMI:
            case ThirdPushManager.MANUFACTURER_OPPO:
            case ThirdPushManager.MANUFACTURER_VIVO:
            case ThirdPushManager.MANUFACTURER_HONOR:
            case ThirdPushManager.MANUFACTURER_HUAWEI:
                // All three variables receive the same stored vendor token.
                brandId = MMKVHelper.getString(THIRD_PUSH_TOKEN);
                cid = MMKVHelper.getString(THIRD_PUSH_TOKEN);
                thirdPushToken = MMKVHelper.getString(THIRD_PUSH_TOKEN);
                break;
            default:
                //个推推送
                cid = MMKVHelper.getString(GetuiIntentService.KEY_CID, null);
                // With no stored client id, both cid and brandId stay null, so the early return
                // below fires.
                if (!TextUtils.isEmpty(cid)) {
                    brandId = MMKVHelper.getString(GetuiIntentService.KEY_BRAND_ID, null);
                }
                break;
        }
        // If nothing has been stored yet, for example before any token callback, no binding call
        // is made; one non-empty value is enough to proceed.
        if (TextUtils.isEmpty(brandId) && TextUtils.isEmpty(cid) && TextUtils.isEmpty(thirdPushToken)) {
            return;
        }
        PushHelper.bindPush(brandId, cid, thirdPushToken);
    }


    /**
     * 注册荣耀推送
     *
     * @param context
     */
    private static void registerHonorPush(Context context) {
        // When the device reports no Honor push support, the whole block is skipped, so no token
        // is saved and bindPush is not triggered from here.
        if (HonorPushClient.getInstance().checkSupportHonorPush(context)) {
            HonorPushClient.getInstance().init(context, true);
            //将通知中心总开关设置为开启状态
            HonorPushClient.getInstance().turnOnNotificationCenter(new HonorPushCallback<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                }

                @Override
                public void onFailure(int errorCode, String errorString) {
                }
            });
            //getPushToken获取token，异步接口
            HonorPushClient.getInstance().getPushToken(new HonorPushCallback<String>() {
                @Override
                public void onSuccess(String pushToken) {
                    MMKVHelper.putString(THIRD_PUSH_TOKEN, pushToken);
                    bindPush();
                }

                // A failed token request is dropped silently with no retry, leaving any earlier
                // stored token in place.
                @Override
                public void onFailure(int errorCode, String errorString) {
                }
            });

        }
    }

    /**
     * 注册oppo推送
     *
     * @param context
     */
    private static void registerOppoPush(Context context) {
        HeytapPushManager.init(context, false);
        String appKey = "YOUR_OPPO_APP_KEY";
        String appSecret = "YOUR_OPPO_APP_SECRET";
        HeytapPushManager.register(context, appKey, appSecret, new ICallBackResultService() {
            @Override
            public void onRegister(int responseCode, String registerId) {
                // Only response code 0 saves registerId; any other code leaves the previously
                // stored token unchanged and skips binding.
                if (responseCode == 0) {
                    // 注册成功
                    // 上报 TOKEN 等参数值到您的业务服务器
                    MMKVHelper.putString(THIRD_PUSH_TOKEN, registerId);
                    bindPush();
                }
            }

            // The remaining OPPO callbacks are no-ops.
            @Override
            public void onUnRegister(int i) {

            }

            @Override
            public void onSetPushTime(int i, String s) {

            }

            @Override
            public void onGetPushStatus(int i, int i1) {
            }

            @Override
            public void onGetNotificationStatus(int i, int i1) {
            }

            @Override
            public void onError(int i, String s) {
            }
        });

    }

    /**
     * 注册vivo推送
     *
     * @param context
     */
    private static void registerVivoPush(Context context) {

        // If initialization throws VivoPushException, the trace is printed and the turnOnPush
        // calls below still run.
        try {
            PushConfig config = new PushConfig.Builder()
                    .agreePrivacyStatement(true)
                    .build();
            PushClient.getInstance(context).initialize(config);
        } catch (VivoPushException e) {
            e.printStackTrace();
        }


        // The reg id is requested only after turnOnPush reports 0, then saved and bound the same
        // way as the other vendors.
        PushClient.getInstance(context).turnOnPush(result -> {
            // 0代表成功
            if (result == 0) {
                PushClient.getInstance(context).getRegId(new IPushQueryActionListener() {
                    @Override
                    public void onSuccess(String regid) {
                        // 注册成功，上传token给服务器
                        MMKVHelper.putString(THIRD_PUSH_TOKEN, regid);
                        bindPush();
                    }

                    @Override
                    public void onFail(Integer errorCode) {
                        // 注册失败，不处理
                    }
                });
            }
        });


        // This is a second, independent registration through VUpsManager; its token is only
        // logged, never saved or bound.
        VUpsManager.getInstance().turnOnPush(context, result -> {
            if (result.getReturnCode() == 0) {
                Log.d(TAG, "初始化成功");
                // 初始化成功之后，输入appid、apikey、apisecret，调用监听开启
                String appId = "YOUR_VIVO_APP_ID";
                String appKey = "YOUR_VIVO_APP_KEY";
                String appSecret = "YOUR_VIVO_APP_SECRET";

                VUpsManager.getInstance().registerToken(context, appId, appKey, appSecret, new UPSRegisterCallback() {
                    @Override
                    public void onResult(TokenResult result) {
                        if (result.getReturnCode() == 0) {
                            Log.d(TAG, "注册成功 regID = " + result.getToken());
                        } else {
                            Log.d(TAG, "注册失败");
                        }
                    }
                });
            } else {
                Log.d(TAG, "初始化失败");
            }
        });
    }

    /**
     * 注册小米推送
     *
     * @param context
     */
    private static void registerXiaomiPush(Context context) {
        // 注册push服务
        if (shouldInit(context)) {
            // Registration happens only in the app's main process, while enablePush below runs in
            // every process that calls this.
            MiPushClient.registerPush(context, "YOUR_MI_APP_ID", "YOUR_MI_APP_KEY");
        }

        MiPushClient.enablePush(context);
    }

    /**
     * getToken blocks, so it runs on a new thread. The token does not go through THIRD_PUSH_TOKEN;
     * it is bound directly.
     */
    private static void getHuaweiToken(Context context) {
        // 打开Push通道
        HmsMessaging.getInstance(context).setAutoInitEnabled(true);
        HmsMessaging.getInstance(context).turnOnPush();

        // 通过异步接口方式获取Push Token
        new Thread() {
            @Override
            public void run() {
                try {
                    String appId = "YOUR_HMS_APP_ID";

                    String token = HmsInstanceId.getInstance(context).getToken(appId,
                            "HCM");
                    LogUtils.i(TAG, "get token:" + token);
                    // Binds with the HMS instance id as the brand id, an empty cid and the token,
                    // bypassing bindPush and its empty-value check.
                    PushHelper.bindPush(HmsInstanceId.getInstance(context).getId(), "", token);
                } catch (ApiException e) {
                    Log.e(TAG, "get token failed, " + e);
                }
            }
        }.start();
    }

    /**
     * Returns true only when an entry in the running-process list has this process's pid and the
     * application's main process name. A secondary process such as ":pushservice" returns false.
     */
    private static boolean shouldInit(Context context) {
        ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = context.getApplicationInfo().processName;
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 禁用Push
     *
     * @param context
     */
    public static void disablePush(Context context) {
        // The binding is cleared first for every brand, then the same brand branch as registerPush
        // turns its channel off; LG does nothing more.
        PushHelper.clearPush();
        String manufacturer = Build.BRAND.toLowerCase(Locale.ROOT);
        switch (manufacturer) {
            case ThirdPushManager.MANUFACTURER_XIAOMI:
            case ThirdPushManager.MANUFACTURER_REDMI:
                MiPushClient.disablePush(context);
                break;
            case ThirdPushManager.MANUFACTURER_HUAWEI:
                HmsMessaging.getInstance(context).turnOffPush();
                break;
            case ThirdPushManager.MANUFACTURER_LG:

                break;
            case ThirdPushManager.MANUFACTURER_VIVO:
                // The vivo turn-off result is ignored.
                PushClient.getInstance(context).turnOffPush(result -> {
                });
                break;
            case ThirdPushManager.MANUFACTURER_OPPO:
                HeytapPushManager.unRegister();
                break;
            case ThirdPushManager.MANUFACTURER_HONOR:
                HonorPushClient.getInstance().turnOffNotificationCenter(new HonorPushCallback<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                    }

                    @Override
                    public void onFailure(int errorCode, String errorString) {
                    }
                });
                break;
            default:
                //关闭个推推送
                PushManager.getInstance().turnOffPush(context);
                break;
        }
    }

    /**
     * The group is created first because every channel is assigned to "workGroup_ydh". Each of the
     * 17 channel ids pairs "notification_" and a code with the raw sound of the same number, for
     * example "notification_100" with R.raw.notification_100.
     */
    private static void createNotificationToSetting(Context context) {
        createNotificationGroup(context);
        createNotificationChannel(context, "notification_100", context.getString(R.string.notification_new_order), R.raw.notification_100);
        createNotificationChannel(context, "notification_101", context.getString(R.string.notification_order_review), R.raw.notification_101);
        createNotificationChannel(context, "notification_102", context.getString(R.string.notification_new_payment), R.raw.notification_102);
        createNotificationChannel(context, "notification_103", context.getString(R.string.notification_new_bill), R.raw.notification_103);
        createNotificationChannel(context, "notification_104", context.getString(R.string.notification_new_lead), R.raw.notification_104);
        createNotificationChannel(context, "notification_105", context.getString(R.string.notification_return_review), R.raw.notification_105);
        createNotificationChannel(context, "notification_109", context.getString(R.string.notification_return_order), R.raw.notification_109);
        createNotificationChannel(context, "notification_110", context.getString(R.string.notification_order_reject), R.raw.notification_110);
        createNotificationChannel(context, "notification_111", context.getString(R.string.notification_new_purchase), R.raw.notification_111);
        createNotificationChannel(context, "notification_112", context.getString(R.string.notification_purchase_review), R.raw.notification_112);
        createNotificationChannel(context, "notification_113", context.getString(R.string.notification_purchase_return_review), R.raw.notification_113);
        createNotificationChannel(context, "notification_114", context.getString(R.string.notification_new_merchant), R.raw.notification_114);
        createNotificationChannel(context, "notification_115", context.getString(R.string.notification_merchant_review), R.raw.notification_115);
        createNotificationChannel(context, "notification_116", context.getString(R.string.notification_merchant_return_review), R.raw.notification_116);
        createNotificationChannel(context, "notification_117", context.getString(R.string.notification_customer_recharge), R.raw.notification_117);
        createNotificationChannel(context, "notification_118", context.getString(R.string.notification_payment_review), R.raw.notification_118);
        createNotificationChannel(context, "notification_119", context.getString(R.string.notification_bill_review), R.raw.notification_119);
    }

    /**
     * Returns channelID on API 26 and above, where channels exist, and "" below; the caller here
     * ignores the return value. Channels use default importance, a red light and the given raw
     * sound.
     */
    private static String createNotificationChannel(Context context, String channelID, String channelNAME, int audioRes) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelID, channelNAME, NotificationManager.IMPORTANCE_DEFAULT);
            channel.setGroup("workGroup_ydh");
            channel.setLightColor(Color.RED);
            channel.enableLights(true);
            Uri uri = Uri.parse("android.resource://" + context.getPackageName() + "/" + audioRes);
            channel.setSound(uri, Notification.AUDIO_ATTRIBUTES_DEFAULT);
            channel.setDescription(channelNAME);

            NotificationManager manager = context.getSystemService(NotificationManager.class);

            // 华为机型删除渠道，其它机型创建
            if (Build.BRAND.toLowerCase(Locale.ROOT).equals(MANUFACTURER_HUAWEI)) {
                manager.deleteNotificationChannel(channelID);
            } else {
                manager.createNotificationChannel(channel);
            }
            return channelID;
        }
        return "";
    }

    /**
     * groupId must match the string passed to setGroup in createNotificationChannel; on Huawei the
     * group is deleted rather than created.
     */
    private static void createNotificationGroup(Context context) {
        String manufacturer = Build.BRAND.toLowerCase(Locale.ROOT);
        String groupName = context.getString(R.string.notification_group_orders);
        String groupId = "workGroup_ydh";

        // The manager is fetched before the version check, but it is used only on API 26 and
        // above.
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannelGroup group = new NotificationChannelGroup(groupId, groupName);
            if (manufacturer.equals(MANUFACTURER_HUAWEI)) {
                manager.deleteNotificationChannelGroup(groupId);
            } else {
                manager.createNotificationChannelGroup(group);
            }
        }
    }

}
