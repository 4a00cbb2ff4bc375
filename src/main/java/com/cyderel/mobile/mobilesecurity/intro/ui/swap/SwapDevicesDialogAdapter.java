/*
 * Shows associated devices as single-choice rows for picking a device to swap. The caller sets
 * selectedIndex, and that one value decides both which row draws the selected radio image and
 * which device getSelectedDevice returns; -1 means nothing is picked. getView keeps each row's
 * child views in a ViewHolder stored as the row's tag, so the id lookups run only when a new row
 * is inflated and recycled rows reuse them. setSelectedIndex does not refresh the list itself, so
 * the caller must trigger a redraw for the images to change.
 */
package com.cyderel.mobile.mobilesecurity.intro.ui.swap;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyderel.account.AssociatedDevice;
import com.cyderel.mobile.mobilesecurity.R;

import java.util.ArrayList;

public class SwapDevicesDialogAdapter extends BaseAdapter {

	public LayoutInflater inflater;
	public ArrayList<AssociatedDevice> devices;
	/**
	 * -1 means no selection; any other value is used directly as an index into devices.
	 */
	public int selectedIndex = -1;

    static class ViewHolder {
		public ImageView m_checkBox;
		public TextView m_itemName;
		public TextView m_itemNumber;

		public ViewHolder() {
		}
	}
	
	public SwapDevicesDialogAdapter(Context context, ArrayList<AssociatedDevice> devices) {
	    super();
        inflater = LayoutInflater.from(context);
        this.devices = devices;
	}

    public int getCount() {
        return devices.size();
    }

    public Object getItem(int position) {
        devices.get(position);
        return null;
    }

    public AssociatedDevice getSelectedDevice() {
		// Returns null when nothing is selected rather than touching the list.
		if (selectedIndex != -1)
			return devices.get(selectedIndex);
		else
			return null;
	}

    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A null convertView means no recycled row exists, so one is inflated and its holder
            // attached as the tag that the next line reads back.
            convertView = inflater.inflate(R.layout.associated_devices_list_item, null);
            ViewHolder holder = new ViewHolder();
            holder.m_itemName = (TextView) convertView.findViewById(R.id.item_name);
            holder.m_itemNumber = (TextView) convertView.findViewById(R.id.item_number);
            holder.m_checkBox = (ImageView) convertView.findViewById(R.id.item_checkbox);
            convertView.setTag(holder);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        
        // Only the row whose position equals selectedIndex gets the selected image, and every
        // other row is reset to the default so recycled rows don't keep a stale mark.
        if (selectedIndex == position) {
        	holder.m_checkBox.setImageResource(R.drawable.radio_selected);
        } else {
        	holder.m_checkBox.setImageResource(R.drawable.checkbox_radio_default);
        }

        // Falls back to the model when the friendly name is null or empty, e.g. a device with name
        // "" and model "X1" shows "X1".
        if (!TextUtils.isEmpty(devices.get(position).deviceFriendlyName))
            holder.m_itemName.setText(devices.get(position).deviceFriendlyName);
        else
            holder.m_itemName.setText(devices.get(position).deviceModel);
        holder.m_itemNumber.setText(devices.get(position).nationalNumber);

        return convertView;
    }

    public void setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}
}
