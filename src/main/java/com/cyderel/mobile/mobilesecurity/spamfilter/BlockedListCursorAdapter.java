/*
 * Turns each row of the blocked-items cursor into a list row showing a number or name, a reason
 * label and a compact date. newView inflates the row layout, and bindView fills it by column
 * position: column 4 with column 1 as fallback for the line, column 5 for the direction code, and
 * column 3 for the timestamp. getDateAsString picks the date style relative to the start of the
 * current day. The public checks map holds per-position marks that the hosting fragment toggles,
 * and ResetChecks replaces it with an empty map.
 */
package com.cyderel.mobile.mobilesecurity.spamfilter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;

import com.cyderel.mobile.mobilesecurity.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class BlockedListCursorAdapter extends CursorAdapter
{
	/**
	 * Keys are row positions as decimal strings, and only a key's presence is tested in the shown
	 * code.
	 */
	public HashMap<String,String> checks;

	public BlockedListCursorAdapter(Context context, Cursor c, int flags) {
		super(context, c, flags);
		ResetChecks();
	}

	public void ResetChecks() {
		checks = new HashMap<String,String>();
	}

	/**
	 * Formats epoch milliseconds as HH:mm for today, the localized "yesterday" for the day before,
	 * a weekday name for up to 7 days before today's start, and dd.MM.yyyy otherwise. Example: at
	 * 15:00 on a Friday, an item from Tuesday 10:00 lies 2 days 14 hours before today's start,
	 * under 7 days, so it shows the Tuesday label.
	 */
	private String getDateAsString(Context ctx, long date) {
		String result = "";
		Calendar cal = Calendar.getInstance();
		// Setting AM_PM to AM and the 12-hour HOUR to 0 together moves the calendar to midnight at
		// the start of today in the default time zone.
		cal.set(Calendar.AM_PM, Calendar.AM);
		cal.set(Calendar.HOUR, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		long dateThisDayStart = cal.getTimeInMillis();
		// Stepping back one calendar day, rather than subtracting 24 hours, keeps yesterday's
		// start correct across daylight-saving changes.
		cal.add(Calendar.DAY_OF_MONTH, -1);
		long dateYesterdayTime = cal.getTimeInMillis();

		// Times later than now also land here and show as a clock time.
		if (date >= dateThisDayStart) {
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
			Date d = new Date(date);
			result = sdf.format(d);
		} else if (date < dateThisDayStart && date >= dateYesterdayTime) {
			result = ctx.getString(R.string.yesterday);
		} else if (dateThisDayStart - date < 7 * 24 * 60 * 60 * 1000L) {    //last 7 days
			// Reusing cal is harmless here because both day boundaries are already stored as
			// longs.
			cal.setTime(new Date(date));
			int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
			if (dayOfWeek == Calendar.MONDAY) {
				result = ctx.getString(R.string.label_monday);
			} else if (dayOfWeek == Calendar.TUESDAY) {
				result = ctx.getString(R.string.label_tuesday);
			} else if (dayOfWeek == Calendar.WEDNESDAY) {
				result = ctx.getString(R.string.label_wednesday);
			} else if (dayOfWeek == Calendar.THURSDAY) {
				result = ctx.getString(R.string.label_thursday);
			} else if (dayOfWeek == Calendar.FRIDAY) {
				result = ctx.getString(R.string.label_friday);
			} else if (dayOfWeek == Calendar.SATURDAY) {
				result = ctx.getString(R.string.label_saturday);
			} else if (dayOfWeek == Calendar.SUNDAY) {
				result = ctx.getString(R.string.label_sunday);
			}
		} else {
			SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
			Date d = new Date(date);
			result = sdf.format(d);
		}
		return result;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor)
	{
		// get ui view
		TextView nameText = (TextView) view.findViewById(R.id.label_conectivity);

		// Columns are read by position, so the query's column order decides what shows: 4 is the
		// displayed line and 5 the reason code.
		String strLine = cursor.getString(4);
		String strReason = cursor.getString(5);
		if (strLine == null || strLine.length() == 0) {
			// Resolving column 1's name back to an index reads column 1 as the fallback when
			// column 4 is null or empty.
			String colname = cursor.getColumnName(1);
			int i = cursor.getColumnIndex(colname);
			strLine = cursor.getString(i);
		}

		nameText.setText(strLine);

		// get ui view
		TextView reasonText = (TextView) view.findViewById(R.id.reasonLabel);

		cursor.getString(cursor.getColumnIndex(cursor.getColumnName(2)));

		if (strReason != null) {
			// Only the exact code "INC" counts as incoming, any other non-null code shows the
			// outgoing label, and null shows the generic blocked-call label.
			if (strReason.compareTo("INC") == 0) {
				reasonText.setText(context.getResources().getString(R.string.spamfilter_incomming_call_label));
			} else {
				reasonText.setText(context.getResources().getString(R.string.spamfilter_outgoing_call_label));
			}
		} else {
			reasonText.setText(context.getResources().getString(R.string.call_manager_blocklist_blockCall_label));

		}

		// Column 3 holds the block time as epoch milliseconds.
		long dateLong = cursor.getLong(cursor.getColumnIndex(cursor.getColumnName(3)));
		String dateString = getDateAsString(context, dateLong);

		TextView dateText = (TextView)view.findViewById(R.id.SFtextViewBlockedDate);
		// Set on every bind so a recycled row always shows its date, whatever state it had before.
		dateText.setVisibility(View.VISIBLE);
		dateText.setText(dateString);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// Inflating against the parent without attaching gives the row the list's layout params,
		// and the list adds the row itself.
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		return inflater.inflate(R.layout.spamfilter_rowlayout, parent, false);
	}
}
