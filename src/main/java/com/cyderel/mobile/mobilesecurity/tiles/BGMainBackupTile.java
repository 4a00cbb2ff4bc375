/*
 * Backup tile that shows its status text in the backup_message_view of an attached layout and
 * records a progress value. SetStatusMessage accepts plain or styled text. It needs
 * setBackupTileView to have been called first, because it looks the view up inside backupTileView
 * without a null check. init runs from the base constructor and loads the shared tile resources
 * first.
 */
package com.cyderel.mobile.mobilesecurity.tiles;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.Spannable;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyderel.mobile.mobilesecurity.R;

public class BGMainBackupTile  extends BGMainTile {
		/**
		 * -1 until SetProgress stores a value; GetProgress returns it unchanged.
		 */
		public int progress = -1;

		public RelativeLayout backupTileView;

		public BGMainBackupTile(Context context) {
			super(context);
		}

		public void SetProgress(int progress) {
			this.progress = progress;
		}

		public int GetProgress() {
			return progress;
		}

		// Tile title control
		public void SetStatusTitle(int resId) {
		}

		public void SetStatusTitle(String title)
		{
		}

		public void SetStatusMessage(String backup) {
			// Throws a NullPointerException when no layout is attached or the layout lacks
			// backup_message_view.
			TextView backupMessageView = (TextView) backupTileView.findViewById(R.id.backup_message_view);
			backupMessageView.setText(backup);
			
		}
		
		public void SetStatusMessage(Spannable backup) {
			TextView backupMessageView = (TextView) backupTileView.findViewById(R.id.backup_message_view);
			// The Spannable is passed on as is, so any spans on it stay visible in the view.
			backupMessageView.setText(backup);
			
		}		

		public void SetStatusSubtitle(int resId) {
			String subtitle = mRes.getString(resId);
		}

		public void SetStatusSubtitle(String subtitle)
		{	
		}

		public RelativeLayout getBackupTileView() {
			return backupTileView;
		}

		public void setBackupTileView(RelativeLayout backupTileView) {
			this.backupTileView = backupTileView;
		}

		@Override
		public void init(Context context) {
			// The base setup runs first so that mRes exists before the resource lookups that
			// follow; backupTileView is still null at this point.
			super.init(context);
			BitmapFactory.decodeResource(mRes, R.drawable.progress_horizontal_linear_background);
			BitmapFactory.decodeResource(mRes, R.drawable.progress_horizontal_linear_progress);
			SetStatusTitle(R.string.main_av_last_scan_status_malware_found);
			SetStatusSubtitle(R.string.last_scan_never);
		}
}
