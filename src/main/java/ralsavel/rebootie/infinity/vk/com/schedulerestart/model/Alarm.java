/*
 * Holds one scheduled alarm: its label, description, ringtone, time, interval, selected days,
 * notification ids and enabled flag. It can travel in a Parcel or through Java serialization. For
 * the Parcel, the constructor that takes a Parcel reads the fields in exactly the order
 * writeToParcel writes them.
 */
package ralsavel.rebootie.infinity.vk.com.schedulerestart.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.List;

public class Alarm implements Parcelable, Serializable {

	private String label;
	private String description;
	private String ringtone;
	private long time;
	private long interval;
	private List<String> days;
	// One notification id per entry in days; the stored JSON keeps the name repeatDays.
	private List<Integer> repeatDays;
	private boolean enabled;

	/**
	 * Leaves every field at its default: null references, 0 and false.
	 */
	public Alarm() {}

	// repeatDays is not part of the parcel
	private Alarm(Parcel in) {
		label = in.readString();
		description = in.readString();
		ringtone = in.readString();
		time = in.readLong();
		interval = in.readLong();
		days = in.createStringArrayList();
		enabled = in.readByte() != 0;
	}

	public Alarm(String label, String description, String ringtone, long time, long interval, List<String> days, List<Integer> repeatDays, boolean enabled) {
		this.label = label;
		this.description = description;
		this.ringtone = ringtone;
		this.time = time;
		this.interval = interval;
		this.days = days;
		this.repeatDays = repeatDays;
		this.enabled = enabled;
	}

	public List<String> getDays() {
		return days;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public String getLabel() {
		return label;
	}

	/**
	 * Returns null on an Alarm rebuilt from a Parcel, since that constructor never sets the field.
	 */
	public List<Integer> getNotificationIds() {
		return repeatDays;
	}

	public long getTime() {
		return time;
	}

	public long getInterval() {
		return interval;
	}

	public boolean isEnabled() {
		return enabled;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order and types here must stay in step with the Parcel constructor. The flag is
		// written as a byte, 1 or 0, and any nonzero byte reads back as true.
		dest.writeString(label);
		dest.writeString(description);
		dest.writeString(ringtone);
		dest.writeLong(time);
		dest.writeLong(interval);
		dest.writeStringList(days);
		dest.writeByte((byte) (enabled ? 1 : 0));
	}

	public static final Creator<Alarm> CREATOR = new Creator<Alarm>() {
		@Override
		public Alarm createFromParcel(Parcel in) {
			return new Alarm(in);
		}

		@Override
		public Alarm[] newArray(int size) {
			return new Alarm[size];
		}
	};
}
