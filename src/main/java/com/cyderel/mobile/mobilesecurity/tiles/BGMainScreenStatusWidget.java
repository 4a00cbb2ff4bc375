/*
 * Status banner of the main screen that maps a green, orange or red state to an icon and a text.
 * Callers set the state with SetState and attach the image and text views, then call init, which
 * loads the three status strings and paints the views. SetState on its own changes nothing on
 * screen. Unlike the tiles, this class does not extend BGMainTile and reads its resources only
 * inside init.
 */
package com.cyderel.mobile.mobilesecurity.tiles;

import android.content.Context;
import android.content.res.Resources;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyderel.mobile.mobilesecurity.R;

public class BGMainScreenStatusWidget{

	/**
	 * State codes compared against mState; because mState starts at 0, a widget whose state is
	 * never set shows the green variant.
	 */
	public static int STATE_GREEN = 0;
	public static int STATE_ORANGE = 1;
	public static int STATE_RED = 2;

	/**
	 * Static, so it is shared by every widget; when true, init picks the large icon variants
	 * instead of the normal ones.
	 */
	public static boolean USE_LARGE_ICONS = false;
	public Context mContext;
	public int mState;

	public String mTitleRed ;
	public String mTitleGreen ;
	public String mTitleOrange;
	public Resources mRes;
	
	public ImageView screenStatusView;
	public TextView screenStatusTextView;

	public BGMainScreenStatusWidget(Context context) {
		this.mContext = context;
	}

	public void SetState(int state) {
		mState = state;
	}

	/**
	 * @return the screenStatusTextView
	 */
	public TextView getScreenStatusTextView() {
		return screenStatusTextView;
	}	
	
	/**
	 * @return the screenStatusView
	 */
	public ImageView getScreenStatusView() {
		return screenStatusView;
	}

	public void init() {

		mRes = mContext.getResources();

		mRes = mContext.getResources();

		// The strings are read on each init call, before the null check, so they are set even when
		// no views are attached.
		mTitleGreen = mRes.getString(R.string.main_statusbar_statOK);
		mTitleOrange = mRes.getString(R.string.main_statusbar_statRISK_big); 
		mTitleRed = mRes.getString(R.string.main_statusbar_malware_found);

		// Both views are required; if either one is missing, init only loads the strings.
		if(screenStatusTextView != null && screenStatusView != null) {
			if (!USE_LARGE_ICONS) {
				if (mState == STATE_GREEN) {
					screenStatusView.setImageResource(R.drawable.main_safe_icon);
					screenStatusTextView.setText(mTitleGreen);
				} else if (mState == STATE_ORANGE) {
					screenStatusView.setImageResource(R.drawable.main_warning_icon);
					screenStatusTextView.setText(mTitleOrange);
				} else {
					// A state outside 0 to 2 matches no branch and leaves the icon and text
					// untouched.
					if (mState == STATE_RED) {
						screenStatusView.setImageResource(R.drawable.main_attention_icon);
						screenStatusTextView.setText(mTitleRed);
					}
				}
			} else {
				if (mState == STATE_GREEN) {
					screenStatusView.setImageResource(R.drawable.main_safe_large_icon);
					screenStatusTextView.setText(mTitleGreen);
				} else if (mState == STATE_ORANGE) {
					screenStatusView.setImageResource(R.drawable.main_warning_large_icon);
					screenStatusTextView.setText(mTitleOrange);
				} else {
					// The large-icon branch mirrors the one above and uses the same strings; only
					// the drawables differ.
					if (mState == STATE_RED) {
						screenStatusView.setImageResource(R.drawable.main_attention_large_icon);
						screenStatusTextView.setText(mTitleRed);
					}
				}
			}
		}
	}

	/**
	 * @param screenStatusTextView the screenStatusTextView to set
	 */
	public void setScreenStatusTextView(TextView screenStatusTextView) {
		this.screenStatusTextView = screenStatusTextView;
	}
	/**
	 * @param screenStatusView the screenStatusView to set
	 */
	public void setScreenStatusView(ImageView screenStatusView) {
		this.screenStatusView = screenStatusView;
	}
}
