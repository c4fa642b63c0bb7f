/*
 * Handles the notification's Cancel Restart action by removing the countdown notification and
 * stopping the pending reboot. The notification id comes from the intent, with 1868 as the
 * default. cancelReboot works through the static Handler and Runnable that Receiver_Restart_Device
 * shares, so a fresh instance is enough.
 */
package ralsavel.rebootie.infinity.vk.com.schedulerestart;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.app.NotificationManagerCompat;

import ralsavel.rebootie.infinity.vk.com.schedulerestart.model.Alarm;

public class Receiver_Cancel_Restart extends BroadcastReceiver {
    int notificationId;

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle alarmBundle = intent.getBundleExtra("bundleAlarm");
        Alarm alarm = null;
        if (alarmBundle != null) {
            alarm = (Alarm) alarmBundle.getSerializable("myAlarmDetails");
        }
        notificationId = intent.getIntExtra("Notification_ID", 1868);

        /****************** cancel notification **************/
        NotificationManagerCompat.from(context).cancel(notificationId);
        new Receiver_Restart_Device().cancelReboot();
    }
}
