/*
 * Turns a purchase-result broadcast into a user notification. onReceive filters on the action and
 * parses the JSON extra into VodacomPurchaseCallbackData. It records a successful purchase, picks
 * a success or failure message, and hands that message to triggerPurchaseResultNotification. That
 * method chooses which screen the notification opens from the success flag and from whether the
 * stored username has been updated. It also passes the message along as an extra.
 */
package com.cyderel.mobile.mobilesecurity.vodacom.data;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.cyderel.mobile.mobilesecurity.CyderelMobileInternetSecurityActivity;
import com.cyderel.mobile.mobilesecurity.R;
import com.cyderel.mobile.mobilesecurity.vodacom.ChangeEmailAccount;
import com.cyderel.mobile.mobilesecurity.vodacom.PhoneVerificationActivityVodacom;
import com.google.gson.Gson;

public class PurchaseResultBroadcastReceiver extends BroadcastReceiver {

    public VodacomRetrofitUtils vodacomRetrofitUtils;


    public String purchaseAction="PURCHASE_ACTION";


    /**
     * The target is chosen as follows: a success with an updated username opens
     * CyderelMobileInternetSecurityActivity, and a failure with an updated username opens
     * ChangeEmailAccount. Any result without an updated username, even a success, opens
     * PhoneVerificationActivityVodacom.
     */
    public static void triggerPurchaseResultNotification(Context context, String message, boolean callbacksucces) {
        Intent intent;

        if(callbacksucces && VodacomRetrofitUtils.getInstance().findUsernameHasBeenUpdated(context)) {
            intent = new Intent(context, CyderelMobileInternetSecurityActivity.class);
        }else if(VodacomRetrofitUtils.getInstance().findUsernameHasBeenUpdated(context)){
            intent=new Intent(context,ChangeEmailAccount.class);
        }else{
            intent = new Intent(context,  PhoneVerificationActivityVodacom.class);

        }

        // The opened activity can read the same message text under the purchaseMessage key.
        intent.putExtra("purchaseMessage",message);

        PendingIntent playIntent = PendingIntent.getActivity(context, 0, intent, 0);



        String channelId=null;

        Notification notification = new NotificationCompat.Builder(context,channelId)
                .setCategory(Notification.CATEGORY_PROMO)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(message)
                .setSmallIcon(R.drawable.ic_launcher_notification)
                .setAutoCancel(true)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setContentIntent(playIntent)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000})
                .build();

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Because the notification id is fixed, a later result replaces the earlier notification
        // instead of stacking with it.
        notificationManager.notify(601, notification);


    }

    public PurchaseResultBroadcastReceiver() {
        this.vodacomRetrofitUtils = VodacomRetrofitUtils.getInstance();
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // Actions match without regard to case, so purchase_action is accepted too.
        if (intent.getAction().equalsIgnoreCase(purchaseAction)) {
            Gson gson = new Gson();
            VodacomPurchaseCallbackData vodacomPurchaseCallbackData = gson.fromJson(intent.getStringExtra("purchaseCommand"), VodacomPurchaseCallbackData.class);
            boolean callbackSuccess = vodacomPurchaseCallbackData.isCallbackSuccess();
            String message;
            if (callbackSuccess) {
                message = context.getString(R.string.vodacom_purchase_success_message);

                // The save happens before the notification is built, so the success is stored even
                // if the user never taps the notification.
                VodacomRetrofitUtils.getInstance().savePurchaseHasBeenSuccessfully(context);
            } else {
                message = context.getString(R.string.voadcom_purchase_fail_message);
            }

            triggerPurchaseResultNotification(context, message, callbackSuccess);

        }
    }
}
