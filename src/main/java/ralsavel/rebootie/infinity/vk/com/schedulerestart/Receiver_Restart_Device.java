/*
 * Warns the user that the device will restart, then tries to reboot it with root. onReceive posts
 * a notification with a Cancel Restart action aimed at Receiver_Cancel_Restart. scheduleReboot
 * then queues a Runnable on a Handler to run 30 seconds later. The Runnable tries several su
 * commands; if none can be started, it posts a failure notice under the same id. The Handler and
 * Runnable are static so that cancelReboot, called on another instance, can remove the queued
 * reboot.
 */
package ralsavel.rebootie.infinity.vk.com.schedulerestart;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import java.io.IOException;

import ralsavel.rebootie.infinity.vk.com.schedulerestart.model.Alarm;

public class Receiver_Restart_Device extends BroadcastReceiver {
    /**
     * Both notifications use this id, so the failure notice replaces the countdown notification.
     */
    int notificationId;
    /**
     * Kept from onReceive for the delayed Runnable, which builds its notification later.
     */
    Context context;
    PendingIntent contentIntent;
    // Shared so that a cancel receiver can remove the pending reboot
    static Runnable restartRunnable;
    /**
     * Replaced on each scheduleReboot; cancelReboot removes callbacks from whichever Handler was
     * set last.
     */
    private static Handler handler;
    Intent mainActivityIntent;


    @Override
    public void onReceive(Context context, Intent intent) {
        // Same key and default that DeviceBootReceiver and RestartAlarmDatabase put into the alarm
        // intent. It is passed on under Notification_ID for the cancel receiver.
        notificationId = intent.getIntExtra("Extra_Notification_ID", 1868);
        Bundle alarmBundle = intent.getBundleExtra("bundleAlarm");
        Alarm alarm = null;
        this.context = context;
        if (alarmBundle != null) {
            alarm = (Alarm) alarmBundle.getSerializable("myAlarmDetails");
        }

        mainActivityIntent = new Intent(context, MainActivity.class);
        // NEW_TASK together with CLEAR_TASK opens MainActivity as a fresh task when the
        // notification is tapped.
        mainActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        contentIntent = PendingIntent.getActivity(context, 88, mainActivityIntent, 0);
        Intent cancelIntent = new Intent(context, Receiver_Cancel_Restart.class);
        cancelIntent.setAction("ACTION_CANCEL");
        cancelIntent.putExtra("Notification_ID", notificationId);
        cancelIntent.putExtra("bundleAlarm", alarmBundle);
        // Request code notificationID keeps the cancel intents of different alarms apart. The
        // alarm bundle is passed through unchanged.
        PendingIntent pCancelationIntent = PendingIntent
                .getBroadcast(context, notificationId, cancelIntent, 0);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "Restart_Notifications_Channel_ID");
        mBuilder.setSmallIcon(R.drawable.ic_power_settings);
        mBuilder.setContentTitle("Auto Restarting");
        mBuilder.setContentText("Your device will restart in 30 seconds");
        mBuilder.setContentIntent(contentIntent);
        mBuilder.addAction(R.drawable.ic_clear, "Cancel Restart", pCancelationIntent);
        mBuilder.setAutoCancel(true);
        mBuilder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
        // Gets an instance of the NotificationManager service
        NotificationManagerCompat mNotifyMgr = NotificationManagerCompat.from(context);
        /****************** Build Notification with Notification Manager **************/
        mNotifyMgr.notify(notificationId, mBuilder.build());
        scheduleReboot();
    }

    private void scheduleReboot() {
        // new Handler() binds to the looper of the calling thread, here the receiver's main
        // thread, so the Runnable runs there after the delay.
        handler = new Handler();
        restartRunnable = () -> {
            // Each exec tries a different su location. Only when none of them can be run is the
            // failure notification posted instead.
            try {
                boolean started = exec("/system/bin/su", "-c", "reboot now");
                started |= exec("/system/xbin/su", "-c", "reboot now");
                started |= exec("su", "-c", "reboot");
                started |= exec("su", "-c", "reboot now");
                if (!started) throw new IOException("No su could be run");
            } catch (IOException e) {
                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "Restart_Notifications_Channel_ID");
                mBuilder.setSmallIcon(R.drawable.ic_power_settings);
                mBuilder.setContentTitle("Unable To Restart Device");
                mBuilder.setContentText("Unable to automatically restart your device.");
                mBuilder.setSubText("Is your device rooted and access Auto Reboot has root access?");
                mBuilder.setContentIntent(contentIntent);
                mBuilder.setAutoCancel(true);
                mBuilder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
                NotificationManagerCompat mNotifyMgr = NotificationManagerCompat.from(context);
                mNotifyMgr.notify(notificationId, mBuilder.build());
                e.printStackTrace();
            }
        };
        // 30000 ms matches the 30 seconds stated in the notification.
        handler.postDelayed(restartRunnable, 30000);
    }

    // Starts the command; false where it can't be run, as where that su is missing.
    private static boolean exec(String... command) {
        try {
            Runtime.getRuntime().exec(command);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Does nothing when no reboot has been scheduled in this process, because handler is then
     * null.
     */
    public void cancelReboot() {
        if (handler != null) {
            handler.removeCallbacks(restartRunnable);
            handler.removeCallbacksAndMessages(restartRunnable);
        }
    }
}
