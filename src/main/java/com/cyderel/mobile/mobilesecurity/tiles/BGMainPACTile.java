/*
 * PAC tile that holds a RelativeLayout reference next to the shared tile state from BGMainTile.
 * Its init runs from the base constructor after the base setup has loaded mRes, and it resolves
 * the disabled title and subtitle strings.
 */
package com.cyderel.mobile.mobilesecurity.tiles;

import android.content.Context;
import android.widget.RelativeLayout;

import com.cyderel.mobile.mobilesecurity.R;

public class BGMainPACTile extends BGMainTile {

	/**
	 * Null until setPACView stores the layout; getPACView returns it as given.
	 */
	public RelativeLayout pacView;

	public BGMainPACTile(Context context) {
		super(context);
	}

	public void SetStatusTitle(String title) {
	}

	public void SetStatusTitle(int resId) {
		String title = mRes.getString(resId);
	}

	public void SetStatusSubtitle(String subtitle) {
	}

	public void SetStatusSubtitle(int resId) {
		String subtitle = mRes.getString(resId);

	}

	public RelativeLayout getPACView() {
		return pacView;
	}

	public void setPACView(RelativeLayout PACView) {
		this.pacView = PACView;
	}

	@Override
	public void init(Context context) {
		// mRes must be loaded by the base setup before the resource-id setters below can resolve
		// strings.
		super.init(context);
		SetStatusTitle(R.string.common_tile_disabled_big);
		SetStatusSubtitle(R.string.common_tile_disabled_small);
	}
}
