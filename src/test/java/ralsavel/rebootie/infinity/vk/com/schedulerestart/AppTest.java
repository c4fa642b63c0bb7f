/*
 * Base for the Robolectric tests. It seeds the rooted flag in shared preferences, starts
 * MainActivity, and drives the add-restart sheet and its time picker through real clicks, draining
 * the main looper after each step. Alarm checks read what the shadow AlarmManager holds, matching
 * each PendingIntent by its request code. nextAt computes the expected trigger time independently
 * of the app, so an assertion compares two separate calculations.
 */
package ralsavel.rebootie.infinity.vk.com.schedulerestart;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Looper;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.List;
import java.util.concurrent.FutureTask;

/** What the tests share: the app's context, its launch, the add-restart sheet and armed alarms. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /** Chip ids by Calendar.DAY_OF_WEEK - 1: SUN is chip_two, ..., FRI chip_seven, SAT chip_one. */
    static final int[] CHIPS = {R.id.chip_two, R.id.chip_three, R.id.chip_four, R.id.chip_five,
            R.id.chip_six, R.id.chip_seven, R.id.chip_one};

    /**
     * This is the same application instance the activity runs in, so preferences and system
     * services touched here are what the app sees.
     */
    final Context app = RuntimeEnvironment.getApplication();

    /**
     * The flag is written before the activity is built because the activity reads it on creation.
     * commit() is used instead of apply() so the write has landed first; launch(false) then shows
     * the root request and launch(true) hides it.
     */
    MainActivity launch(boolean rooted) {
        app.getSharedPreferences("My_Auto_Restart_Preferences", 0).edit()
                .putBoolean("keyIsDeviceRooted", rooted).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // The billing library reads purchases on AsyncTask's serial executor: wait for that read.
        FutureTask<Void> billingRead = new FutureTask<>(() -> null);
        // The executor is serial, so this no-op runs only after every task queued before it,
        // including the billing read. get() therefore returns once that read is done.
        AsyncTask.SERIAL_EXECUTOR.execute(billingRead);
        try {
            billingRead.get();
        } catch (Exception e) {
            // Wraps an interruption or a failure of the task so the test fails without declaring
            // checked exceptions.
            throw new AssertionError(e);
        }
        // Runs the callbacks the billing read posted back to the main thread, such as the
        // "Purchases Restored" toast.
        idle();
        return activity;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the add sheet with the FAB, picks the day's chip and the time, and sets the restart. */
    static void addRestart(MainActivity activity, int day, int hour, int minute) {
        activity.findViewById(R.id.fabNew).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        // CHIPS[day - 1] turns a Calendar day into its chip. For example, SATURDAY (7) gives index
        // 6, which is chip_one.
        sheet.findViewById(CHIPS[day - 1]).performClick();
        pickTime(sheet, hour, minute);
        // Clicking set stores and arms the restart; the idle lets the resulting list update run.
        sheet.findViewById(R.id.btSetRestart).performClick();
        idle();
    }

    static void pickTime(Dialog sheet, int hour, int minute) {
        sheet.findViewById(R.id.btSelectTime).performClick();
        // The time button opens a TimePickerDialog over the sheet, so it is now the latest dialog.
        // updateTime followed by OK hands hour and minute to the sheet.
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Every alarm still set in the shadow AlarmManager, across all request codes; cancelled ones
     * are gone from this list.
     */
    List<ScheduledAlarm> alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    /** When the alarm armed under the request code fires. */
    long armedAt(int requestCode) {
        // Returns the first match. The request code is the restart's notification id, as stored in
        // Alarm.getNotificationIds, for example 1901.
        for (ScheduledAlarm alarm : alarms()) {
            if (shadowOf(alarm.operation).getRequestCode() == requestCode) return alarm.getTriggerAtMs();
        }
        throw new AssertionError("no alarm armed for " + requestCode);
    }

    /** The first time at or after this minute that falls on the day at hour:minute. */
    static long nextAt(int day, int hour, int minute) {
        // Seconds and milliseconds are zeroed to match a trigger on the exact minute. Then a wrong
        // weekday or a time earlier than now moves the date one day at a time. For example, on
        // Wednesday at 10:30, nextAt(SATURDAY, 10, 5) starts at Wednesday 10:05 and stops at
        // Saturday 10:05. Asked for this very minute, it returns now, because equal is not before.
        Calendar now = Calendar.getInstance();
        now.set(Calendar.SECOND, 0);
        now.set(Calendar.MILLISECOND, 0);
        Calendar next = (Calendar) now.clone();
        next.set(Calendar.HOUR_OF_DAY, hour);
        next.set(Calendar.MINUTE, minute);
        while (next.get(Calendar.DAY_OF_WEEK) != day || next.before(now)) next.add(Calendar.DATE, 1);
        return next.getTimeInMillis();
    }
}
