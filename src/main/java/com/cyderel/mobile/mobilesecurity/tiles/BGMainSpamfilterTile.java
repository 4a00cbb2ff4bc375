/*
 * Call-manager tile that shows the number of blocked calls as a bold count followed by a localized
 * plural label. SetCallsLabel writes into call_manager_data_view of callManagerView, so
 * setCallManagerView must be called before it. init runs from the base constructor after the
 * shared resources are loaded.
 */
package com.cyderel.mobile.mobilesecurity.tiles;

import app.util.text.builder.TextBuilder;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyderel.mobile.mobilesecurity.R;

public class BGMainSpamfilterTile extends BGMainTile {

	/**
	 * -1 until SetProgress stores a value; GetProgress returns it unchanged.
	 */
	public int progress = -1;
	public String callsLabel;

	public RelativeLayout callManagerView;

	public BGMainSpamfilterTile(Context context) {
		super(context);
	}

	public void SetSMSLabel(String value) {
	}

	public void SetCallsLabel(long callCount) {
		 // The count is turned into its decimal text, and the length of that text marks where the
		 // bold span ends.
		 callsLabel = TextBuilder.concat("", callCount);
		
		int index = callsLabel.length();
		// Throws a NullPointerException if no layout has been attached or the layout lacks
		// call_manager_data_view.
		TextView dataView = (TextView) callManagerView.findViewById(R.id.call_manager_data_view);
		// The count cast to int chooses the plural form, while the full long value is passed as
		// the format argument.
		String callsBlocked = mContext.getResources().getQuantityString(R.plurals.blocked_calls_plural, (int)callCount, callCount);
		
		// Example: a count of 3 gives "3", a space and the plural text, and index 1 makes only the
		// "3" bold.
		String contactLabel = callsLabel + " " + callsBlocked;
	    
	    Spannable spannable = new SpannableString(contactLabel);
	    // Bold only the count part of the label
	    spannable.setSpan(new StyleSpan(Typeface.BOLD), 0, index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);		
	    
	    dataView.setText(spannable);
	}

	public void SetProgress(int progress) {
		this.progress = progress;
	}

	public int GetProgress() {
		return progress;
	}

	public void SetStatusTitle(String title) {
	}

	public void SetStatusTitle(int resId) {
		String title = mRes.getString(resId);
	}

	public void SetStatusSubtitle(int resId) {
		String subtitle = mRes.getString(resId);
	}

	public void SetStatusSubtitle(String subtitle) {
	}

	public RelativeLayout getCallManagerView() {
		return callManagerView;
	}

	public void setCallManagerView(RelativeLayout callManagerView) {
		this.callManagerView = callManagerView;
	}

	@Override
	public void init(Context context) {
		// The base setup loads mRes before the resource-id setters below use it; callManagerView
		// is still null here.
		super.init(context);
		SetStatusTitle(R.string.common_tile_disabled_big);
		SetStatusSubtitle(R.string.common_tile_disabled_small);
		SetSMSLabel("0");
		
	}
}
