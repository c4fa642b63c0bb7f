/*
 * Shows a list of Alarm objects as RecyclerView rows. Each row has the alarm time in 12-hour form,
 * a line of weekday abbreviations with the alarm's days colored, and an on/off switch. The switch
 * listener set in onBindViewHolder writes the new state through RestartAlarmDatabase and restyles
 * the row at once, so no rebind is needed. Card taps reach the OnAlarmClickListener as an adapter
 * position. The list passed in is kept by reference, and replaceAlarm and removeItem change it in
 * place and then notify the RecyclerView.
 */
package ralsavel.rebootie.infinity.vk.com.schedulerestart.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import ralsavel.rebootie.infinity.vk.com.schedulerestart.R;
import ralsavel.rebootie.infinity.vk.com.schedulerestart.RestartAlarmDatabase;
import ralsavel.rebootie.infinity.vk.com.schedulerestart.model.Alarm;

public class AlarmAdapter extends RecyclerView.Adapter<AlarmAdapter.AlarmViewHolder> {

	private List<Alarm> alarms;
	private Context context;
	/**
	 * This is a 12-hour pattern with an AM/PM marker, so 14:05 local time shows as 02:05 PM in an
	 * English locale.
	 */
	private SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a",
			Locale.getDefault());

	private OnAlarmClickListener listener;
	/**
	 * Holds the text from the most recent highlightDays call and is read right after it. One field
	 * serves every row.
	 */
	private Spannable lastSpannable;

	private RestartAlarmDatabase storage;

	/**
	 * Row 0 matches the unchecked state, because a negated attribute means the state is absent,
	 * and row 1 matches the checked state. Index i of thumbColors and trackColors gives the color
	 * for row i.
	 */
	private int[][] checkedStateSet = {
			new int[]{-android.R.attr.state_checked},
			new int[]{android.R.attr.state_checked}
	};
	private int[] thumbColors = {Color.parseColor("#404040"),
			Color.parseColor("#ffd428")};
	private int[] trackColors = {Color.parseColor("#959595"),
			Color.parseColor("#FF6A00")};

	public AlarmAdapter(Context context, List<Alarm> alarms,
						OnAlarmClickListener listener) {
		this.context = context;
		this.alarms = alarms;
		this.listener = listener;
		this.storage = new RestartAlarmDatabase(context);

	}

	// Colors the abbreviation of every selected day; days follow Calendar.DAY_OF_WEEK, "1" is Sunday to "7" Saturday
	private Spannable highlightDays(List<String> days, TextView textView, boolean isAlarmOn) {

		// The text is built from the plain string, so spans left on the view by an earlier bind
		// are dropped and only this alarm's days get colored.
		Spannable wordToSpan = new SpannableString(
				textView.getText().toString());

		String colorString;
		if (!isAlarmOn) {
			colorString = "#997C00";
		} else {
			colorString = "#ffd428";
		}
		int startIndex;

		// Each check matches the day as a string, so days must hold values like "3", which colors
		// TUE. The view text must contain every abbreviation that can be selected, because indexOf
		// returns -1 otherwise and setSpan throws for a negative start.
		if (days.contains(String.valueOf(1))) {
			startIndex = textView.getText().toString().indexOf("SUN");
			wordToSpan.setSpan(
					new ForegroundColorSpan(Color.parseColor(colorString)),
					startIndex, startIndex + 3,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		if (days.contains(String.valueOf(2))) {
			startIndex = textView.getText().toString().indexOf("MON");
			wordToSpan.setSpan(
					new ForegroundColorSpan(Color.parseColor(colorString)),
					startIndex, startIndex + 3,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		if (days.contains(String.valueOf(3))) {
			startIndex = textView.getText().toString().indexOf("TUE");
			wordToSpan.setSpan(
					new ForegroundColorSpan(Color.parseColor(colorString)),
					startIndex, startIndex + 3,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		if (days.contains(String.valueOf(4))) {
			startIndex = textView.getText().toString().indexOf("WED");
			wordToSpan.setSpan(
					new ForegroundColorSpan(Color.parseColor(colorString)),
					startIndex, startIndex + 3,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		if (days.contains(String.valueOf(5))) {
			startIndex = textView.getText().toString().indexOf("THU");
			wordToSpan.setSpan(
					new ForegroundColorSpan(Color.parseColor(colorString)),
					startIndex, startIndex + 3,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		if (days.contains(String.valueOf(6))) {
			startIndex = textView.getText().toString().indexOf("FRI");
			wordToSpan.setSpan(
					new ForegroundColorSpan(Color.parseColor(colorString)),
					startIndex, startIndex + 3,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		if (days.contains(String.valueOf(7))) {
			startIndex = textView.getText().toString().indexOf("SAT");
			wordToSpan.setSpan(
					new ForegroundColorSpan(Color.parseColor(colorString)),
					startIndex, startIndex + 3,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		return wordToSpan;
	}

	@Override
	public int getItemCount() {
		return alarms.size();
	}

	@Override
	public void onBindViewHolder(AlarmViewHolder holder, int position) {
		// Starts with the bright "on" coloring. The disabled branch below replaces it with the dim
		// version before the text is set at the end.
		lastSpannable = highlightDays(alarms.get(position).getDays(), holder.daysView, true);

		// A recycled row still holds the listener of the alarm it showed before.
		holder.toggle.setOnCheckedChangeListener(null);
		// The listener is cleared first so that these setChecked calls do not reach the earlier
		// alarm's listener and write that alarm's state to storage.
		if (alarms.get(position).isEnabled()) {
			holder.toggle.setChecked(true);
			holder.timeView.setTextColor(Color.parseColor("#B5B5B5"));
			holder.daysView.setTextColor(Color.parseColor("#757575"));
		} else {
			holder.toggle.setChecked(false);
			holder.timeView.setTextColor(Color.parseColor("#454545"));
			holder.daysView.setTextColor(Color.parseColor("#454545"));
			lastSpannable = highlightDays(alarms.get(position).getDays(), holder.daysView, false);
			holder.daysView.setText(lastSpannable);
		}

		// Reads holder.getAdapterPosition() when the switch flips, not the bound position, so it
		// still finds the right alarm after rows above it were removed or inserted without a
		// rebind.
		holder.toggle.setOnCheckedChangeListener((buttonView, isChecked) -> {
			if (isChecked) {
				storage.enableAlarm(alarms.get(holder.getAdapterPosition()));
				holder.timeView.setTextColor(Color.parseColor("#B5B5B5"));
				holder.daysView.setTextColor(Color.parseColor("#757575"));

				lastSpannable = highlightDays(alarms.get(holder.getAdapterPosition()).getDays(), holder.daysView, true);
				holder.daysView.setText(lastSpannable);
			} else {
				storage.disableAlarm(alarms.get(holder.getAdapterPosition()));
				holder.timeView.setTextColor(Color.parseColor("#454545"));
				holder.daysView.setTextColor(Color.parseColor("#454545"));

				lastSpannable = highlightDays(alarms.get(holder.getAdapterPosition()).getDays(), holder.daysView, false);
				holder.daysView.setText(lastSpannable);
			}
		});

		// The tint lists are rebuilt on every bind from the two color tables. Wrapping lets the
		// drawable take a tint on older platform versions.
		DrawableCompat.setTintList(DrawableCompat.wrap(holder.toggle.getThumbDrawable()), new ColorStateList(checkedStateSet, thumbColors));
		DrawableCompat.setTintList(DrawableCompat.wrap(holder.toggle.getTrackDrawable()), new ColorStateList(checkedStateSet, trackColors));

		// getTime() is boxed to a Long, which SimpleDateFormat treats as epoch milliseconds.
		holder.timeView.setText(timeFormat.format(alarms.get(position).getTime()));
		holder.daysView.setText(lastSpannable);
	}

	/**
	 * position must be within 0..size-1 or List.set throws. notifyItemChanged rebinds only that
	 * row.
	 */
	public void replaceAlarm(Alarm alarm, int position) {
		alarms.set(position, alarm);
		notifyItemChanged(position);
	}

	@Override
	public AlarmViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(context).inflate(R.layout.adapter_row_alarms,
				parent, false);

		return new AlarmViewHolder(v, listener);
	}

	public static class AlarmViewHolder extends RecyclerView.ViewHolder implements
			View.OnClickListener {

		TextView timeView, daysView;
		Switch toggle;
		MaterialCardView cardView;

		OnAlarmClickListener listener;

		AlarmViewHolder(View view, OnAlarmClickListener listener) {
			super(view);
			timeView = view.findViewById(R.id.tvAlarmTime);
			daysView = view.findViewById(R.id.tvAlarmDays);
			toggle = view.findViewById(R.id.switchIsAlarmOn);
			cardView = view.findViewById(R.id.cvRoot);

			this.listener = listener;
			cardView.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			// Sends whatever getAdapterPosition returns at tap time, which can be
			// RecyclerView.NO_POSITION (-1) while the row is being removed.
			listener.onAlarmClick(getAdapterPosition());
		}
	}

	public interface OnAlarmClickListener {
		void onAlarmClick(int position);
	}

	/**
	 * Removes by index, so later alarms move down one place. notifyItemRemoved renumbers the
	 * following rows, whose click and switch handlers then read their new positions.
	 */
	public void removeItem(int position) {
		alarms.remove(position);
		notifyItemRemoved(position);
	}
}
