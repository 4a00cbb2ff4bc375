/*
 * Antivirus tile that tracks scan progress and writes scan status text into one message view of
 * the tile layout. SetProgress and the String and Spannable subtitle setters find
 * last_scan_message_view in antivirusTileView. While no layout is attached they return without
 * doing anything, so they only take effect after setAntivirusTileView. The int-based setters only
 * resolve strings into the title and subtitle fields, and SetProgress later overwrites title with
 * the scanning text.
 */
package com.cyderel.mobile.mobilesecurity.tiles;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.Spannable;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyderel.mobile.mobilesecurity.R;

public class BGMainAntivirusTile extends BGMainTile {

	/**
	 * -1 marks that no scan progress is known; GetProgress returns it until SetProgress stores a
	 * value.
	 */
	public int progress = -1;
	/**
	 * Set by init while the base constructor runs; because the field has no initializer, it keeps
	 * that value after construction.
	 */
	public String title;
	public String subtitle;

	public RelativeLayout antivirusTileView;
	
	public BGMainAntivirusTile(Context context) {
		super(context);
	}

	// Show the % progress of the current scan
	public void SetProgress(int progress) {
		this.progress = progress;
		
		 if (antivirusTileView == null) {
		     return;
		 }
		// The scanning string replaces any status title and the percentage is appended to it: with
		// progress 42 the text is the scanning string followed directly by "42 %)".
		int id = R.string.antivirus_tile_scanning;
		title = mRes.getString(id);
		TextView lastScanMessageView = (TextView) antivirusTileView.findViewById(R.id.last_scan_message_view);
		// The view is made visible even for a negative progress, and in that case its text is left
		// unchanged.
		lastScanMessageView.setVisibility(View.VISIBLE);
		String scanMessageTextView = title + progress
				+ " %)";
		
		 if(progress >= 0) {
			 lastScanMessageView.setText(scanMessageTextView);
		 }

	}

	// Determine if we are scanning or not
	public int GetProgress() {
		return progress;
	}

	// Tile title control
	public void SetStatusTitle(int resId) {
		title = mRes.getString(resId);
	}

	public void SetStatusTitle(String title) {
		this.title = title;
	}

	public void SetStatusSubtitle(int resId) {
		subtitle = mRes.getString(resId);
	}

	public void SetStatusSubtitle(String subtitle) {
		if (antivirusTileView == null) {
			return;
		}
		TextView lastScanMessageView = (TextView) antivirusTileView
				.findViewById(R.id.last_scan_message_view);
		// Both the field and the view get the same plain text, so a later read of subtitle matches
		// what is shown.
		this.subtitle = subtitle;
		lastScanMessageView.setText(this.subtitle);
	}

	public void SetStatusSubtitle(Spannable dateString) {
		if (antivirusTileView == null) {
			return;
		}
		TextView lastScanDateView = (TextView) antivirusTileView
				.findViewById(R.id.last_scan_message_view);		
		// The view keeps the styled text, while the field stores only its plain characters.
		subtitle = dateString.toString();
		lastScanDateView.setText(dateString);
		
	}

	public RelativeLayout getAntivirusTileView() {
		return antivirusTileView;
	}

	public void setAntivirusTileView(RelativeLayout antivirusTileView) {
		this.antivirusTileView = antivirusTileView;
	}

	@Override
	public void init(Context context) {
		// This runs while the base constructor is still executing, so antivirusTileView is null
		// here and only the title field is set.
		super.init(context);
		BitmapFactory.decodeResource(mRes,
				R.drawable.progress_horizontal_linear_background);
		BitmapFactory.decodeResource(mRes,
				R.drawable.progress_horizontal_linear_progress);
		SetStatusTitle(R.string.main_av_last_scan_status_malware_found);
		
	}
}
