/*
 * Shows a floating-action-button overlay with three ways to add a blacklist entry and returns the
 * user's pick to the caller as the result code. Each choice has a button and a label, and tapping
 * either calls sendResult with RESULT_NUMBER, RESULT_CONTACTS or RESULT_LOGS, which sets that code
 * and finishes. Tapping the surrounding overlay finishes with no result set, which a caller
 * started through startActivityForResult receives as RESULT_CANCELED.
 */
package com.cyderel.mobile.mobilesecurity.spamfilter;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.cyderel.mobile.mobilesecurity.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class SpamfilterOverlayActivity extends AppCompatActivity {

	/**
	 * These codes differ from RESULT_OK (-1) and RESULT_CANCELED (0), so a caller can tell each
	 * choice from a plain cancel.
	 */
	public static final int RESULT_NUMBER = 12;
	public static final int RESULT_CONTACTS = 13;
	public static final int RESULT_LOGS = 14;

	public FloatingActionButton fab;

	private void sendResult(int result) {
		// No Intent data is attached, so the caller learns the choice only from the code.
		setResult(result);
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.spamfilter_blacklist_fab_overlay);

		// Portrait is locked only below Android O, and from O onward orientation is left to the
		// system.
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}


		fab = (FloatingActionButton) findViewById(R.id.fab_expanded);
		// Both branches install the same action.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT_WATCH) {
			fab.setOnClickListener(view -> { sendResult(RESULT_NUMBER); });
		} else {
			fab.setOnClickListener(v -> { sendResult(RESULT_NUMBER); });
		}

		TextView labelNumber = (TextView) findViewById(R.id.tvLabelExpanded);
		labelNumber.setOnClickListener(v -> { sendResult(RESULT_NUMBER); });

		FloatingActionButton fabContacts = (FloatingActionButton) findViewById(R.id.fab_expanded_contacts);
		// The contact and log buttons are null-checked, but their labels are not, so the layout
		// must always contain the labels.
		if (fabContacts != null) {
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT_WATCH) {
				fabContacts.setOnClickListener(view -> { sendResult(RESULT_CONTACTS); });
			} else {
				fabContacts.setOnClickListener(v -> { sendResult(RESULT_CONTACTS); });
			}
		}

		TextView labelContacts = (TextView) findViewById(R.id.tvLabelExpandedContacts);
		labelContacts.setOnClickListener(v -> { sendResult(RESULT_CONTACTS); });

		FloatingActionButton fabLogs = (FloatingActionButton) findViewById(R.id.fab_expanded_logs);
		if (fabLogs != null) {
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT_WATCH) {
				fabLogs.setOnClickListener(view -> { sendResult(RESULT_LOGS); });
			} else {
				fabLogs.setOnClickListener(v -> { sendResult(RESULT_LOGS); });
			}
		}

		TextView labelLogs = (TextView) findViewById(R.id.tvLabelExpandedLogs);
		labelLogs.setOnClickListener(v -> { sendResult(RESULT_LOGS); });

		RelativeLayout overlay = (RelativeLayout) findViewById(R.id.layout_fab_overlay);
		// Tapping outside the choices closes the overlay with the default result.
		overlay.setOnClickListener(v -> finish());
	}

}
