/*
 * Exercises the add and update sheet and the restart list in MainActivity. Each test adds restarts
 * through AppTest.addRestart, then reads back the Gson JSON in alarmStore, the RecyclerView rows,
 * the toasts and the armed alarms. Stored days are Calendar day numbers as strings, and each day
 * has its own notification id, which is also its alarm's request code. Several days at one time
 * therefore form one stored restart with one alarm per day. Every test launches rooted, since
 * unrooted the add button is hidden.
 */
package ralsavel.rebootie.infinity.vk.com.schedulerestart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Color;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import ralsavel.rebootie.infinity.vk.com.schedulerestart.model.Alarm;

public class RestartSheetTest extends AppTest {

    /**
     * Decodes every stored restart in the order the store returns them, which the tests take to be
     * list order.
     */
    private static List<Alarm> stored(MainActivity activity) {
        List<Alarm> alarms = new ArrayList<>();
        for (String json : activity.alarmStore.getAllAlarmJson()) alarms.add(new Gson().fromJson(json, Alarm.class));
        return alarms;
    }

    private static View row(MainActivity activity, int position) {
        return ((RecyclerView) activity.findViewById(R.id.rvRecycler)).getChildAt(position);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Collects the day names that carry a color span, in text order. For days "7" and "1" this
     * gives SUN then SAT.
     */
    private static List<String> highlighted(View row) {
        Spanned days = (Spanned) ((TextView) row.findViewById(R.id.tvAlarmDays)).getText();
        List<String> names = new ArrayList<>();
        for (ForegroundColorSpan span : days.getSpans(0, days.length(), ForegroundColorSpan.class)) {
            names.add(days.subSequence(days.getSpanStart(span), days.getSpanEnd(span)).toString());
        }
        return names;
    }

    /** Taps the row, which opens the sheet in update mode. */
    private static Dialog edit(MainActivity activity, int position) {
        // Taps the card inside the row, not the row view itself.
        row(activity, position).findViewById(R.id.cvRoot).performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void addingARestartStoresListsAndArmsIt() {
        MainActivity activity = launch(true);
        addRestart(activity, Calendar.SATURDAY, 10, 5);

        Alarm alarm = stored(activity).get(0);
        // SATURDAY is stored as "7", its Calendar value.
        assertEquals(List.of("7"), alarm.getDays());
        // rootWhatsNext becomes visible once a restart exists.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rootWhatsNext).getVisibility());
        assertEquals("10:05 AM", text(row(activity, 0), R.id.tvAlarmTime));
        assertEquals(List.of("SAT"), highlighted(row(activity, 0)));
        assertEquals(1, alarms().size());
        // Armed for the next Saturday 10:05 at or after now, under the restart's first
        // notification id.
        assertEquals(nextAt(Calendar.SATURDAY, 10, 5), armedAt(alarm.getNotificationIds().get(0)));
    }

    @Test
    public void setButtonWaitsForADayAndATime() {
        MainActivity activity = launch(true);
        activity.findViewById(R.id.fabNew).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        Button set = sheet.findViewById(R.id.btSetRestart);
        // The set button stays disabled until both a time and at least one day chip are chosen.
        // Unchecking the only chip disables it again.
        assertFalse(set.isEnabled());
        pickTime(sheet, 10, 5);
        assertFalse(set.isEnabled());
        sheet.findViewById(R.id.chip_one).performClick();
        assertTrue(set.isEnabled());
        sheet.findViewById(R.id.chip_one).performClick();
        assertFalse(set.isEnabled());
    }

    @Test
    public void anotherDayAtTheSameTimeJoinsThatRestartWithTheNextId() {
        // Seeds the last used id, so each added day takes last plus one (1901, then 1902) and
        // saves it back.
        app.getSharedPreferences("My_Auto_Restart_Preferences", 0).edit().putInt("LAST_NOTIFICATION_ID", 1900).commit();
        MainActivity activity = launch(true);
        addRestart(activity, Calendar.SATURDAY, 10, 5);
        addRestart(activity, Calendar.SUNDAY, 10, 5);

        List<Alarm> alarms = stored(activity);
        assertEquals(1, alarms.size());
        // The second day joins the existing 10:05 restart instead of making a new one. Days and
        // ids keep the order they were added, while the row highlights in week order, SUN before
        // SAT.
        assertEquals(List.of("7", "1"), alarms.get(0).getDays());
        assertEquals(List.of(1901, 1902), alarms.get(0).getNotificationIds());
        assertEquals(1902, activity.prefs.getInt("LAST_NOTIFICATION_ID", 0));
        assertEquals(List.of("SUN", "SAT"), highlighted(row(activity, 0)));
        // There is one alarm per day, each under its own id.
        assertEquals(2, alarms().size());
        assertEquals(nextAt(Calendar.SATURDAY, 10, 5), armedAt(1901));
        assertEquals(nextAt(Calendar.SUNDAY, 10, 5), armedAt(1902));
    }

    @Test
    public void aTakenDayAndTimeOrATakenTimeIsRefused() {
        MainActivity activity = launch(true);
        addRestart(activity, Calendar.SATURDAY, 10, 5);
        // Adding the same day and time again is refused with a toast, and the stored days stay
        // ["7"].
        addRestart(activity, Calendar.SATURDAY, 10, 5);
        assertEquals("There is already an alarm for this time and day", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("7"), stored(activity).get(0).getDays());

        addRestart(activity, Calendar.MONDAY, 11, 0);
        // Row 1 is the Monday 11:00 restart. Moving it onto 10:05, which another restart holds, is
        // refused and the row keeps 11:00.
        Dialog sheet = edit(activity, 1);
        pickTime(sheet, 10, 5);
        sheet.findViewById(R.id.btSetRestart).performClick();
        assertEquals("Restart already scheduled for that time. Update that alarm instead", ShadowToast.getTextOfLatestToast());
        assertEquals("11:00 AM", text(row(activity, 1), R.id.tvAlarmTime));
    }

    @Test
    public void changingTheTimeUpdatesStoreRowAndAlarm() {
        MainActivity activity = launch(true);
        addRestart(activity, Calendar.SATURDAY, 10, 5);
        int id = stored(activity).get(0).getNotificationIds().get(0);

        Dialog sheet = edit(activity, 0);
        // Opened from a row, the sheet is in update mode: its button reads Delete until a new time
        // is picked, then Update.
        assertEquals("Change Restart Time", text(sheet.getWindow().getDecorView(), R.id.btSelectTime));
        assertEquals("Delete", text(sheet.getWindow().getDecorView(), R.id.btSetRestart));
        pickTime(sheet, 11, 30);
        assertEquals("Update", text(sheet.getWindow().getDecorView(), R.id.btSetRestart));
        sheet.findViewById(R.id.btSetRestart).performClick();
        idle();

        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(stored(activity).get(0).getTime());
        assertEquals(11, time.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, time.get(Calendar.MINUTE));
        assertEquals("11:30 AM", text(row(activity, 0), R.id.tvAlarmTime));
        // There is still one alarm, re-armed under the same id at the new time rather than added
        // beside the old one.
        assertEquals(1, alarms().size());
        assertEquals(nextAt(Calendar.SATURDAY, 11, 30), armedAt(id));
    }

    @Test
    public void deletingCancelsItsAlarmsAndShowsTheEmptyView() {
        MainActivity activity = launch(true);
        addRestart(activity, Calendar.SATURDAY, 10, 5);
        addRestart(activity, Calendar.SUNDAY, 10, 5);
        // Deleting row 0 removes the whole 10:05 restart, both days, and cancels both its alarms.
        // With nothing left, the empty view shows.
        edit(activity, 0).findViewById(R.id.btSetRestart).performClick();
        idle();

        assertTrue(alarms().isEmpty());
        assertTrue(activity.alarmStore.getAllAlarmJson().isEmpty());
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.rvRecycler)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.constraintLayoutEmptyView).getVisibility());
    }

    @Test
    public void theSwitchTurnsARestartOffAndOn() {
        MainActivity activity = launch(true);
        addRestart(activity, Calendar.SATURDAY, 10, 5);
        View toggle = row(activity, 0).findViewById(R.id.switchIsAlarmOn);

        // Switching off stores enabled false, puts "0" in column 7 of the stored row, cancels the
        // alarm and draws the time in #454545. Switching on reverses each step and arms the next
        // Saturday 10:05.
        toggle.performClick();
        assertFalse(stored(activity).get(0).isEnabled());
        assertEquals("0", activity.alarmStore.getAlarmsAtTime("10:05 AM").get(7));
        assertTrue(alarms().isEmpty());
        assertEquals(Color.parseColor("#454545"), ((TextView) row(activity, 0).findViewById(R.id.tvAlarmTime)).getCurrentTextColor());

        toggle.performClick();
        assertTrue(stored(activity).get(0).isEnabled());
        assertEquals("1", activity.alarmStore.getAlarmsAtTime("10:05 AM").get(7));
        assertEquals(nextAt(Calendar.SATURDAY, 10, 5), alarms().get(0).getTriggerAtMs());
        assertEquals(Color.parseColor("#B5B5B5"), ((TextView) row(activity, 0).findViewById(R.id.tvAlarmTime)).getCurrentTextColor());
    }

    @Test
    public void aRecycledRowShowsItsNewRestartsState() {
        MainActivity activity = launch(true);
        // Adds nine restarts, Monday 1:00 to 9:00, more than are laid out at once.
        for (int hour = 1; hour <= 9; hour++) addRestart(activity, Calendar.MONDAY, hour, 0);
        RecyclerView list = activity.findViewById(R.id.rvRecycler);
        // off counts only the rows laid out now, and each of them is switched off through its own
        // switch.
        int off = list.getChildCount();
        for (int i = 0; i < off; i++) list.getChildAt(i).findViewById(R.id.switchIsAlarmOn).performClick();
        // Scrolling to the end hands the switched-off rows' views to restarts that are on.
        list.scrollBy(0, 10000);
        // Every row visible after the scroll belongs to a restart that is still on. A rebound row
        // must show checked and #B5B5B5 even if its view last showed an off restart.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            assertTrue(((Switch) row.findViewById(R.id.switchIsAlarmOn)).isChecked());
            assertEquals(Color.parseColor("#B5B5B5"), ((TextView) row.findViewById(R.id.tvAlarmTime)).getCurrentTextColor());
        }
        List<Alarm> alarms = stored(activity);
        // Since stored order matches list order, the first off restarts are disabled and the rest
        // enabled, and only the enabled ones keep alarms.
        for (int i = 0; i < alarms.size(); i++) assertEquals(i >= off, alarms.get(i).isEnabled());
        assertEquals(alarms.size() - off, alarms().size());
    }

    @Test
    public void afterTheUpperRowIsDeletedTheOneLeftSwitchesItself() {
        MainActivity activity = launch(true);
        addRestart(activity, Calendar.SUNDAY, 7, 15);
        addRestart(activity, Calendar.FRIDAY, 23, 45);
        // Deleting row 0 leaves the Friday 23:45 restart alone at position 0. Its view is fetched
        // by adapter position because the list has changed.
        edit(activity, 0).findViewById(R.id.btSetRestart).performClick();
        idle();
        View left = ((RecyclerView) activity.findViewById(R.id.rvRecycler)).findViewHolderForAdapterPosition(0).itemView;

        left.findViewById(R.id.switchIsAlarmOn).performClick();
        // Switching it off writes "0" into column 7 of its stored row and cancels its only alarm.
        assertEquals("0", activity.alarmStore.getAlarmsAtTime("23:45 PM").get(7));
        assertTrue(alarms().isEmpty());
        assertEquals(Color.parseColor("#454545"), ((TextView) left.findViewById(R.id.tvAlarmTime)).getCurrentTextColor());
        left.findViewById(R.id.switchIsAlarmOn).performClick();
        assertTrue(stored(activity).get(0).isEnabled());
        assertEquals(nextAt(Calendar.FRIDAY, 23, 45), armedAt(stored(activity).get(0).getNotificationIds().get(0)));
        assertEquals(Color.parseColor("#B5B5B5"), ((TextView) left.findViewById(R.id.tvAlarmTime)).getCurrentTextColor());
    }

    @Test
    public void aMovedRestartIsLookedUpAtItsNewTime() {
        MainActivity activity = launch(true);
        addRestart(activity, Calendar.MONDAY, 8, 0);
        Dialog sheet = edit(activity, 0);
        // The Monday restart moves from 8:00 to 9:30. Afterwards Tuesday 8:00 must form a new
        // restart, and Thursday 9:30 must join the moved one as days ["2", "5"], with Thursday's
        // alarm under that restart's second id.
        pickTime(sheet, 9, 30);
        sheet.findViewById(R.id.btSetRestart).performClick();
        idle();
        addRestart(activity, Calendar.TUESDAY, 8, 0);
        addRestart(activity, Calendar.THURSDAY, 9, 30);

        List<Alarm> alarms = stored(activity);
        assertEquals(2, alarms.size());
        assertEquals(List.of("3"), alarms.get(0).getDays());
        assertEquals(nextAt(Calendar.TUESDAY, 8, 0), armedAt(alarms.get(0).getNotificationIds().get(0)));
        assertEquals(List.of("2", "5"), alarms.get(1).getDays());
        assertEquals(nextAt(Calendar.THURSDAY, 9, 30), armedAt(alarms.get(1).getNotificationIds().get(1)));
    }

    @Test
    public void aTimePastThisWeekMovesAWeekOnButThisMinuteStays() throws InterruptedException {
        // Requiring seconds below 50 leaves at least 10 s for both adds. hour plus minute is 0
        // only at 00:00, whose minute before falls on yesterday.
        Calendar now = Calendar.getInstance();
        // Keep both restarts in today and this minute, away from a minute's or a day's turn.
        while (now.get(Calendar.SECOND) >= 50 || now.get(Calendar.HOUR_OF_DAY) + now.get(Calendar.MINUTE) == 0) {
            Thread.sleep(1000);
            now = Calendar.getInstance();
        }
        now.set(Calendar.SECOND, 0);
        now.set(Calendar.MILLISECOND, 0);
        Calendar before = (Calendar) now.clone();
        before.add(Calendar.MINUTE, -1);
        int today = now.get(Calendar.DAY_OF_WEEK);

        MainActivity activity = launch(true);
        // The first restart asks for this very minute and the second for the minute before, both
        // today.
        addRestart(activity, today, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
        addRestart(activity, today, before.get(Calendar.HOUR_OF_DAY), before.get(Calendar.MINUTE));

        // The two restarts get ids 1868 and 1869. This minute is not yet past, so it fires today.
        // The minute before has passed, so it moves 7 days on: Tuesday 14:29 becomes next Tuesday
        // 14:29.
        assertEquals(now.getTimeInMillis(), armedAt(1868));
        before.add(Calendar.DATE, 7);
        assertEquals(before.getTimeInMillis(), armedAt(1869));
    }
}
