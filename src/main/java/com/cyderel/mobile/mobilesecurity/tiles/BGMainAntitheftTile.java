/*
 * Antitheft tile on the main screen: it reuses the shared tile setup from BGMainTile and adds a
 * RelativeLayout whose status text can be rewritten. The layout must be supplied through
 * setAntiTheftView before setFeatureStatus is called, because that method looks up its text view
 * inside it.
 */
package com.cyderel.mobile.mobilesecurity.tiles;

import android.content.Context;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyderel.mobile.mobilesecurity.R;

public class BGMainAntitheftTile extends BGMainTile {

	/**
	 * Holds the tile layout; it stays null until setAntiTheftView stores one.
	 */
	public RelativeLayout antiTheftView;

	public BGMainAntitheftTile(Context context) {
		super(context);
	}

	public void SetStatusTitle(int resId){
		String title = mRes.getString(resId);
	}

	public void SetStatusSubtitle(int resId){
		String subtitle = mRes.getString(resId);
	}

	public void SetPhoneToPhoneIcon(int resId){
	}

	public void SetPhoneToPhoneVisible(boolean visible){
	}

	public void SetFeaturesIcon(int resId){
	}

	public void SetFeaturesVisible(boolean visible){
	}

	public void SetStatusTitle(String title){
	}

	public void SetStatusSubtitle(String subtitle){
	}

	public RelativeLayout getAntiTheftView() {
		return antiTheftView;
	}

	public void setAntiTheftView(RelativeLayout antiTheftView) {
		this.antiTheftView = antiTheftView;
	}

	@Override
	public void init(Context context) {
		// The base setup runs first so that mRes is loaded before the resource-id setters below
		// read it.
		super.init(context);
		SetStatusTitle(R.string.common_tile_disabled_big);

		SetStatusSubtitle(R.string.common_tile_disabled_small);
		
	}

	public void setFeatureStatus(String status) {
		// Throws a NullPointerException if no layout has been set or the layout has no
		// antitheft_tile_status view.
		TextView tv = (TextView)this.antiTheftView.findViewById(R.id.antitheft_tile_status);
		tv.setText(status);
		
	}

}
