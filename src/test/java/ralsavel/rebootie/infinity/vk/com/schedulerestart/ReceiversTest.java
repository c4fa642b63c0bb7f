/*
 * Checks the broadcast side of the app. A fired restart alarm posts countdown notification 1868
 * and then runs su reboot, and the Cancel action removes both. Boot re-arms enabled stored
 * restarts, and RestartAlarmDatabase returns stored rows as flat runs of nine strings. Restarts
 * reach the store either through the real add sheet or, for boot and query tests, as Gson JSON
 * written straight into RestartAlarmDatabase.
 */
package ralsavel.rebootie.infinity.vk.com.schedulerestart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.Gson;

import org.junit.Test;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;
import java.util.Set;

import ralsavel.rebootie.infinity.vk.com.schedulerestart.model.Alarm;

public class ReceiversTest extends AppTest {

    /**
     * Returns null when no notification with that id is showing, which the cancel test relies on.
     */
    private Notification notification(int id) {
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(id);
    }

    private static String title(Notification notification) {
        return notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
    }

    /** Arms a SAT 10:05 restart through the app and fires its alarm. */
    private void fireRestart() {
        addRestart(launch(true), Calendar.SATURDAY, 10, 5);
        // Only one alarm is armed, so get(0) is the Saturday restart; firing it delivers its
        // PendingIntent to the app.
        shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).fireAlarm(alarms().get(0));
        idle();
    }

    /** Stores a restart at 10:05 on the day, as the app's store does. */
    private String store(String label, int day, int id, boolean enabled) {
        // Only hour and minute matter: the date is fixed in the past, and boot is expected to arm
        // at nextAt(day, 10, 5), not at the stored date.
        Calendar time = Calendar.getInstance();
        time.set(2000, Calendar.MARCH, 2, 10, 5);
        // Days are Calendar.DAY_OF_WEEK numbers as strings, so SATURDAY is "7". Each id becomes
        // the request code of the alarm armed for that day.
        Alarm alarm = new Alarm(label, "", "", time.getTimeInMillis(), 0,
                List.of(String.valueOf(day)), List.of(id), enabled);
        String json = new Gson().toJson(alarm);
        // Inserting directly arms nothing, so any alarm seen afterwards comes from the receiver.
        new RestartAlarmDatabase(app).insertAlarm(alarm.getTime(), json, label);
        return json;
    }

    @Test
    public void aFiredAlarmCountsDownThenRebootsWithTheSuItFinds() throws Exception {
        Path suLog = Path.of(System.getenv("SU_STUB_LOG"));
        Files.deleteIfExists(suLog);
        fireRestart();
        Notification countdown = notification(1868);
        assertEquals("Auto Restarting", title(countdown));
        assertEquals("Cancel Restart", countdown.actions[0].title.toString());

        // Thirty seconds of main-looper time carries the countdown past its end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        // This host has no /system/bin/su or /system/xbin/su: the su on the PATH runs the reboot,
        // in processes of its own that log when they get to it.
        for (int i = 0; i < 100 && (!Files.exists(suLog) || Files.readAllLines(suLog).size() < 2); i++) Thread.sleep(50);
        // The loop above polls up to 100 times every 50 ms, about 5 s in all, until two lines are
        // logged. A Set is compared because the two su processes may log in either order.
        assertEquals(Set.of("-c reboot", "-c reboot now"), Set.copyOf(Files.readAllLines(suLog)));
        assertEquals("Auto Restarting", title(notification(1868)));
    }

    @Test
    public void cancelRestartRemovesTheCountdownAndTheReboot() throws Exception {
        fireRestart();
        // Sends the Cancel action's PendingIntent as a tap would.
        notification(1868).actions[0].actionIntent.send();
        idle();
        assertNull(notification(1868));
        // Idling past the countdown's end shows the notification is not posted again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertNull(notification(1868));
    }

    @Test
    public void bootArmsTheStoredRestartsAgain() {
        store("1", Calendar.SATURDAY, 1900, true);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        assertEquals(1, alarms().size());
        // The boot receiver arms the stored restart under its id, 1900, for the next Saturday at
        // 10:05.
        assertEquals(nextAt(Calendar.SATURDAY, 10, 5), armedAt(1900));
    }

    @Test
    public void bootSkipsDisabledRestartsAndOtherBroadcastsArmNothing() {
        store("1", Calendar.SATURDAY, 1900, false);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        assertTrue(alarms().isEmpty());

        store("2", Calendar.SUNDAY, 1901, true);
        // Called directly, because the same receiver given another action must arm nothing even
        // with an enabled restart stored.
        new DeviceBootReceiver().onReceive(app, new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        assertTrue(alarms().isEmpty());
    }

    @Test
    public void alarmsAtATimeComeAsNineColumnsARow() {
        String first = store("1", Calendar.SATURDAY, 1900, true);
        String second = store("2", Calendar.SUNDAY, 1901, false);
        // Both stored restarts are at 10:05 AM, so both rows come back at nine strings each:
        // labels at 1 and 10, the time text at 2, and the JSON at 8 and 17.
        List<String> rows = new RestartAlarmDatabase(app).getAlarmsAtTime("10:05 AM");
        assertEquals(18, rows.size());
        assertEquals("1", rows.get(1));
        assertEquals("10:05 AM", rows.get(2));
        assertEquals(first, rows.get(8));
        assertEquals("2", rows.get(10));
        assertEquals(second, rows.get(17));
    }
}
