/*
 * Stores restart alarms in one SQLite table and arms or disarms their AlarmManager broadcasts.
 * Each row holds the alarm's Gson JSON beside a label, a formatted time key and an active flag.
 * Rows are written by insertAlarm and the update methods, matched by label (Alarm_ID) or by _id,
 * and read back as strings by getAllAlarmJson and getAlarmsAtTime. enableAlarm and disableAlarm
 * save the Alarm's new state, then rebuild for each weekday the same PendingIntent that
 * DeviceBootReceiver uses, so setting or cancelling reaches the same system alarm.
 */
package ralsavel.rebootie.infinity.vk.com.schedulerestart;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import ralsavel.rebootie.infinity.vk.com.schedulerestart.model.Alarm;

public class RestartAlarmDatabase extends SQLiteOpenHelper {
    private static final int DATABASE_VERSION = 1;
    /**
     * The column order fixes the indexes read in getAlarmsAtTime. Alarm_Time_Millis is declared
     * TEXT, so SQLite keeps the longs put into it as text.
     */
    private static final String sqlCreate_Restart_Alarms_Table = "CREATE TABLE My_Alarms ("+
            "_id INTEGER PRIMARY KEY AUTOINCREMENT, "+
            "Alarm_ID  TEXT,"+
            "Alarm_TIME_AS_ID  TEXT,"+
            "Alarm_Title  TEXT,"+
            "Alarm_Description TEXT,"+
            "Alarm_Time_String TEXT,"+
            "Alarm_Time_Millis  TEXT,"+
            "Alarm_Active INTEGER,"+
            "Alarm_JSON TEXT,"+
            "Date_Created   TEXT);";

    private static final String DATABASE_NAME = "Automatic_Restart_DB_X";
    /**
     * Static, so each new helper reopens the database and replaces the handle that every instance
     * uses.
     */
    private static SQLiteDatabase database;
    private Gson gson;
    private Context context;

    public RestartAlarmDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        final GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.setPrettyPrinting();
        gson = gsonBuilder.create();
        // Opening here runs onCreate on first use, so the table exists before any method queries
        // it.
        database = getWritableDatabase();
        this.context = context;
    }


    /**
     * Returns only the Alarm_JSON column, one string per row, ordered by Alarm_Time_Millis. An
     * empty table gives an empty list.
     */
    List<String> getAllAlarmJson(){
        List<String> all_alarm_json = new ArrayList<>();
          Cursor cursor = database.rawQuery("SELECT _id,Alarm_JSON FROM My_Alarms ORDER BY Alarm_Time_Millis ASC", null);
        if (cursor.moveToFirst()) {
            do {
                all_alarm_json.add(cursor.getString(1));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return all_alarm_json;
    }

    /**
     * Writes json into Alarm_JSON and matches rows where Alarm_ID
     * equals label. Alarm_TIME_AS_ID, the lookup key, follows the new time, as in insertAlarm.
     */
    void updateAlarmTime(int position, String json, String label, long time_millis) {
        ContentValues values = new ContentValues();
         values.put("Alarm_Time_Millis", time_millis);
         values.put("Alarm_JSON", json);
         values.put("Alarm_TIME_AS_ID", timeKey(time_millis));
         database.update("My_Alarms", values, "Alarm_ID= ?", new String[]{label});
    }

    /**
     * Each new row starts active. Nothing checks for an existing label, so inserting the same
     * label twice gives two rows, and later updates and deletes by Alarm_ID affect both.
     */
    void insertAlarm(long millis, String json, String label) {
        ContentValues values = new ContentValues();
        values.put("Alarm_ID", label);
        values.put("Alarm_Active", 1);
        values.put("Alarm_JSON", json);
        values.put("Alarm_Time_Millis", millis);
        values.put("Alarm_TIME_AS_ID", timeKey(millis));
        database.insert("My_Alarms", null, values);
    }

    /**
     * Formats with the device locale: 24-hour hours plus an AM/PM marker, so 13:05 becomes "13:05
     * PM" in an English locale. hasAlarmAtTime and getAlarmsAtTime match this text exactly, so
     * callers must format their lookup the same way.
     */
    private static String timeKey(long millis) {
        return new SimpleDateFormat("HH:mm a", Locale.getDefault()).format(millis);
    }

    /**
     * Matches on the _id row key; label is not used in the query.
     */
    void updateAlarmJson(String json, String rowId, String label) {
        ContentValues values = new ContentValues();
        values.put("Alarm_JSON", json);
        database.update("My_Alarms", values, "_id = ?", new String[]{rowId});
    }

    /**
     * Deletes every row whose Alarm_ID equals the alarm's label. It cancels no armed broadcast;
     * disableAlarm does that.
     */
    public void deleteAlarm(Alarm alarm) {
        String id = alarm.getLabel();

        database.delete("My_Alarms", "Alarm_ID=?", new String[]{id});
    }

    /**
     * True when at least one row has exactly this time key.
     */
    boolean hasAlarmAtTime(String formattedTime){
        String selectQuery = "SELECT * FROM My_Alarms WHERE Alarm_TIME_AS_ID = ?";

        Cursor cursor = database.rawQuery(selectQuery, new String[]{String.valueOf(formattedTime)});
        int count = cursor.getCount();
        cursor.close();
        if (count > 0) {
            return true; //record exists
        } else {
            return false; // no such record
        }
    }


    /**
     * Flattens the matching rows into one list, nine strings per row in column order from _id to
     * Alarm_JSON; Date_Created, at index 9, is left out. Two matches give eighteen entries, so
     * callers must step through the list in nines.
     */
    List<String> getAlarmsAtTime(String formattedTime){
        List<String> alarm_json_list = new ArrayList<>();
        String selectQuery = "SELECT * FROM My_Alarms WHERE Alarm_TIME_AS_ID = ?";

        Cursor cursor = database.rawQuery(selectQuery, new String[]{String.valueOf(formattedTime)});
        if (cursor.moveToFirst()) {
            do {
                alarm_json_list.add(cursor.getString(0));
                alarm_json_list.add(cursor.getString(1));
                alarm_json_list.add(cursor.getString(2));
                alarm_json_list.add(cursor.getString(3));
                alarm_json_list.add(cursor.getString(4));
                alarm_json_list.add(cursor.getString(5));
                alarm_json_list.add(cursor.getString(6));
                alarm_json_list.add(cursor.getString(7));
                alarm_json_list.add(cursor.getString(8));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return alarm_json_list;
    }



    /**
     * Marks the passed Alarm itself as disabled, so the caller's object changes too. It then saves
     * the JSON and Alarm_Active 0 under the alarm's label.
     */
    public void disableAlarm(Alarm alarm) {
        alarm.setEnabled(false);
        ContentValues values = new ContentValues();
        values.put("Alarm_JSON", gson.toJson(alarm));
        values.put("Alarm_Active", 0);
        database.update("My_Alarms", values, "Alarm_ID= ?", new String[]{alarm.getLabel()});

        List<String> days = alarm.getDays();
        List<Integer> notificationIds = alarm.getNotificationIds();
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // cancel needs a PendingIntent equal to the armed one: the same Receiver_Restart_Device
        // target and request code notificationID. Extras do not count in that match.
        // getNotificationIds must have an entry at each index of getDays.
        for (int i = 0; i < days.size(); i++) {
            int notificationID = notificationIds.get(i);
            Bundle bundle = new Bundle();
            bundle.putSerializable("myAlarmDetails", alarm);

            Intent receiverIntent = new Intent(context, Receiver_Restart_Device.class);
            receiverIntent.putExtra("bundleAlarm", bundle);
            receiverIntent.putExtra("Extra_Notification_ID", notificationID);
            PendingIntent pending = PendingIntent.getBroadcast(context, notificationID, receiverIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            if (pending != null && alarmManager != null) {
                alarmManager.cancel(pending);
                Log.d("myApp", "enableAlarm: DISABLED " + notificationID);
            }

        }
    }

    /**
     * Saves the alarm as enabled. Then, for each weekday, it cancels any earlier alarm and arms
     * the next occurrence, moving a passed time one week ahead as DeviceBootReceiver does.
     */
    public void enableAlarm(Alarm alarm) {
            alarm.setEnabled(true);
        ContentValues values = new ContentValues();
        values.put("Alarm_JSON", gson.toJson(alarm));
        values.put("Alarm_Active", 1);
        database.update("My_Alarms", values, "Alarm_ID= ?", new String[]{alarm.getLabel()});

            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            final Calendar nowCal = Calendar.getInstance();
            if (alarm.isEnabled()) {
                for (int i = 0; i < alarm.getDays().size(); i++) {

                    final int notificationID =  alarm.getNotificationIds().get(i);
                    // Used as a Calendar.DAY_OF_WEEK value, so "1" means Sunday and "7" Saturday;
                    // a non-numeric entry makes parseInt throw.
                    final int dayOfWeek = Integer.parseInt(alarm.getDays().get(i));//day of week for this repeat


                    final Bundle bundle = new Bundle();
                    bundle.putSerializable("myAlarmDetails", alarm);

                    Intent receiverIntent = new Intent(context, Receiver_Restart_Device.class);
                    receiverIntent.putExtra("bundleAlarm", bundle);
                    receiverIntent.putExtra("Extra_Notification_ID", notificationID);
                    PendingIntent pending = PendingIntent.getBroadcast(context, notificationID, receiverIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    if (pending != null && alarmManager != null) {
                        alarmManager.cancel(pending);
                    }

                    final Calendar timeCal = Calendar.getInstance();
                    final Calendar futureCal = Calendar.getInstance();
                    timeCal.setTimeInMillis(alarm.getTime());
                    timeCal.set(Calendar.DAY_OF_WEEK, dayOfWeek);

                    timeCal.set(Calendar.SECOND, 0);
                    timeCal.set(Calendar.MILLISECOND, 0);

                    futureCal.set(Calendar.DAY_OF_WEEK, timeCal.get(Calendar.DAY_OF_WEEK));
                    futureCal.set(Calendar.HOUR_OF_DAY, timeCal.get(Calendar.HOUR_OF_DAY));
                    futureCal.set(Calendar.MINUTE, timeCal.get(Calendar.MINUTE));
                    futureCal.set(Calendar.SECOND, 0);
                    futureCal.set(Calendar.MILLISECOND, 0);

                    // nowCal is created once and shared by every day in the loop. Only its seconds
                    // and milliseconds are cleared.
                    nowCal.set(Calendar.SECOND, 0);
                    nowCal.set(Calendar.MILLISECOND, 0);

                    // For example, an alarm at 06:00 on Friday, enabled on a Friday at 08:00:
                    // Friday 06:00 of this week has passed, so it moves to next Friday at 06:00.
                    if (futureCal.before(nowCal)) {
                        futureCal.add(Calendar.DAY_OF_MONTH, 7);
                    }
                    Log.d("myApp", "enableAlarm: ENABLED "+notificationID);

                    if (alarmManager != null) {
                        if (Build.VERSION.SDK_INT >= 23) {
                            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, futureCal.getTimeInMillis(), pending);
                        } else  {
                            // INTERVAL_DAY * 7 is one week, the same 604800000 ms that
                            // DeviceBootReceiver uses. From API 23 the alarm is set to fire once
                            // instead.
                            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, futureCal.getTimeInMillis(), AlarmManager.INTERVAL_DAY * 7, pending);
                        }
                    }

                }
            }

    }

    @Override
    public void onCreate(SQLiteDatabase database_restart_alarms) {
        // Runs only when the database file is first created.
        database_restart_alarms.execSQL(sqlCreate_Restart_Alarms_Table);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database_restart_alarms, int oldVersion, int newVersion) {
        // Only logs a warning; the table and its rows stay as they are.
        Log.w(RestartAlarmDatabase.class.getName(),
                DATABASE_NAME+" database upgrade to version " +
                        newVersion + " old data lost");
    }

}
