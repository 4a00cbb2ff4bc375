/*
 * Caches the name, number and check-image views of one list row and fills them for a given entry.
 * setParentView has to be called before bindData, because it is what looks the child views up by
 * id inside the row; before that the view fields are null.
 */
package com.cyderel.mobile.mobilesecurity.intro.ui.swap;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyderel.mobile.mobilesecurity.R;

/**
 *
 * CheckableViewHolder is a custom ViewHolder that can be used to bind TextViews & ImageViews
 */
public class CheckableViewHolder {

	public TextView m_itemName;
	public TextView m_itemNumber;
	public ImageView m_checkBox;
	/**
	 * Stays -1 until setParentView records a real row position.
	 */
	public int position = -1;
	public View parentView = null;
	
	public void bindData(CharSequence name, CharSequence number, int flag) {
		m_itemName.setText(name);
		m_itemNumber.setText(number);
		// Any flag other than NONE or CHECKED leaves the image that was already shown.
		switch (flag) {
		case Check.NONE:
			m_checkBox.setImageResource(R.drawable.btn_check_off);
			break;
		case Check.CHECKED:
			m_checkBox.setImageResource(R.drawable.btn_check_on);
			break;
		}
	}

    public int getPosition() {
        return position;
    }

    public void setParentView(View parentView, int position) {
		this.parentView = parentView;
		setMembers(position);
	}

	private void setMembers(int position) {
		m_itemName = (TextView) parentView.findViewById(R.id.item_name);
		m_itemNumber = (TextView) parentView.findViewById(R.id.item_number);
		m_checkBox = (ImageView) parentView.findViewById(R.id.item_checkbox);
        this.position = position;
	}
}
