/*
 * Re-arms every stored restart alarm once the device has finished booting, because alarms held by
 * AlarmManager are cleared by a reboot. onReceive reads each row's JSON from RestartAlarmDatabase
 * and turns it into an Alarm with Gson. For each enabled alarm it schedules one broadcast to
 * Receiver_Restart_Device for each selected weekday. Each PendingIntent is built the same way as
 * in RestartAlarmDatabase.enableAlarm and disableAlarm, so those methods can cancel or replace
 * what this receiver sets.
 */
package ralsavel.rebootie.infinity.vk.com.schedulerestart;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Calendar;
import java.util.List;

import ralsavel.rebootie.infinity.vk.com.schedulerestart.model.Alarm;

public class DeviceBootReceiver extends BroadcastReceiver {

    /**
     * A new one is opened on each boot broadcast; it is null until onReceive runs.
     */
    RestartAlarmDatabase database;
    Gson gson;
    String logTag;

    /**
     * Uses the same pretty-printing Gson setup as RestartAlarmDatabase, which writes the JSON this
     * class parses.
     */
    public DeviceBootReceiver() {
        final GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.setPrettyPrinting();
        this.gson = gsonBuilder.create();
        this.logTag = "myApp";
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // Broadcasts with any other action are ignored. getAction() must not be null here, or the
        // equals call throws.
        if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
            PreferenceManager.getDefaultSharedPreferences(context);
            this.database = new RestartAlarmDatabase(context);
            // Rows come back ordered by Alarm_Time_Millis; an empty table schedules nothing.
            final List<String> alarms = this.database.getAllAlarmJson();
            Log.d(this.logTag, "onReceive: BOOT COMPLETED ");
            for (int k = 0; k < alarms.size(); ++k) {
                final Alarm myAlarm = this.gson.fromJson(alarms.get(k), Alarm.class);
                final AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
                final Calendar nowCal = Calendar.getInstance();
                // Disabled alarms are skipped, so nothing is armed for them.
                if (myAlarm.isEnabled()) {
                    // getDays() and getNotificationIds() are index-aligned. getNotificationIds() needs at
                    // least as many entries as getDays(), and each day must be numeric or parseInt
                    // throws.
                    for (int i = 0; i < myAlarm.getDays().size(); ++i) {
                        final int notificationID = myAlarm.getNotificationIds().get(i);
                        final int dayOfWeek = Integer.parseInt(myAlarm.getDays().get(i));
                        final Bundle bundle = new Bundle();
                        bundle.putSerializable("myAlarmDetails", myAlarm);
                        final Intent receiverIntent = new Intent(context, Receiver_Restart_Device.class);
                        receiverIntent.putExtra("bundleAlarm", bundle);
                        receiverIntent.putExtra("Extra_Notification_ID", notificationID);
                        // The target class and request code notificationID identify this
                        // PendingIntent, and extras do not. FLAG_UPDATE_CURRENT puts the fresh
                        // Alarm bundle into a matching one, and cancel clears any alarm set
                        // earlier for this day.
                        final PendingIntent pending = PendingIntent.getBroadcast(context, notificationID, receiverIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                        if (pending != null && alarmManager != null) {
                            alarmManager.cancel(pending);
                        }
                        final Calendar timeCal = Calendar.getInstance();
                        final Calendar futureCal = Calendar.getInstance();
                        timeCal.setTimeInMillis(myAlarm.getTime());
                        // Keeps the stored hour and minute but moves the date to dayOfWeek. For
                        // example, a 03:15 alarm with day 2 (Calendar.MONDAY) becomes 03:15 on
                        // Monday.
                        timeCal.set(Calendar.DAY_OF_WEEK, dayOfWeek);
                        timeCal.set(Calendar.SECOND, 0);
                        timeCal.set(Calendar.MILLISECOND, 0);
                        // futureCal starts from the current moment and takes only the day, hour
                        // and minute from timeCal, so it lands in the current week.
                        futureCal.set(Calendar.DAY_OF_WEEK, timeCal.get(Calendar.DAY_OF_WEEK));
                        futureCal.set(Calendar.HOUR_OF_DAY, timeCal.get(Calendar.HOUR_OF_DAY));
                        futureCal.set(Calendar.MINUTE, timeCal.get(Calendar.MINUTE));
                        futureCal.set(Calendar.SECOND, 0);
                        futureCal.set(Calendar.MILLISECOND, 0);
                        nowCal.set(Calendar.SECOND, 0);
                        nowCal.set(Calendar.MILLISECOND, 0);
                        // A moment already past moves one week ahead. Run on Wednesday at 10:00,
                        // Monday 03:15 of this week is earlier, so the alarm is set for next
                        // Monday at 03:15. A time equal to now, to the minute, is not moved.
                        if (futureCal.before(nowCal)) {
                            futureCal.add(Calendar.DAY_OF_MONTH, 7);
                        }
                        if (alarmManager != null) {
                            // From API 23 the alarm fires once, even in Doze. Earlier versions
                            // repeat it every 604800000 ms, which is 7 × 24 × 60 × 60 × 1000, one
                            // week.
                            if (Build.VERSION.SDK_INT >= 23) {
                                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, futureCal.getTimeInMillis(), pending);
                            }
                            else {
                                alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, futureCal.getTimeInMillis(), 604800000L, pending);
                            }
                        }
                        Log.d(this.logTag, "onReceive: Resetting Pending Intent " + notificationID);
                    }
                }
            }
        }
    }
}
