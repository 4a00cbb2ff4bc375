/*
 * Binds each blacklist cursor row to a row view that shows the name or sender, an optional reason
 * and a selection check box. Checked rows are tracked by id in the caller's selectedIds list,
 * which the adapter changes in place as boxes are toggled.
 */
package com.cyderel.mobile.mobilesecurity.spamfilter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;

import com.cyderel.mobile.mobilesecurity.R;

import java.util.List;

public class BlacklistCursorAdapter  extends CursorAdapter {
	
	public List<Long> selectedIds;
	
	public BlacklistCursorAdapter(Context context, Cursor c, int flags, List<Long> selectedIds){
		super(context, c, flags);
		this.selectedIds = selectedIds;
	}
	
	@Override
	public void bindView(View view, Context context,  Cursor cursor) {
		TextView tvSender  = (TextView) view.findViewById(R.id.label_conectivity);
		TextView tvReason  = (TextView) view.findViewById(R.id.reasonLabel);
		
		// The name is shown when present; a null or empty name falls back to the Sender column.
		String sender = cursor.getString(cursor.getColumnIndex("Sender"));
		String name = cursor.getString(cursor.getColumnIndex("name"));

		if(name == null || name.equals("")){
			tvSender.setText(sender);
		} else{
			tvSender.setText(name);
		}	
		
		

		// The reason comes from the cursor's fourth column (index 3), whatever its name; null or
		// empty text hides the label.
		String reason = cursor.getString(cursor.getColumnIndex(cursor.getColumnName(3)));
		if(reason==null || !(reason.length() > 0)){
			tvReason.setVisibility(View.GONE);
		}else{
			tvReason.setVisibility(View.VISIBLE);
			tvReason.setText(cursor.getString(cursor.getColumnIndex(cursor.getColumnName(3))));
		}
	
		int position = cursor.getPosition();
		
		CheckBox checkbox = (CheckBox)view.findViewById(R.id.blacklist_selected_item_checkbox);
		// Column 0 holds the row id; storing it on the check box makes the listener use the row
		// bound now, not the row the view was first made for.
		checkbox.setTag(cursor.getLong(0));
		// Detaching the old listener first stops setChecked on a recycled view from adding or
		// removing the previous row's id.
		checkbox.setOnCheckedChangeListener(null);
		checkbox.setChecked(selectedIds.contains(cursor.getLong(0)));
		checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton view, boolean isChecked) {
				Long id = (Long)view.getTag();
				// id is a Long, so remove(Object) drops the matching value rather than the element
				// at that index.
				if(isChecked)
					selectedIds.add(id);
				else
					selectedIds.remove(id);
			}
		});
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return super.getView(position, convertView, parent);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
		int layout;
		layout = R.layout.spamfilter_rowlayout;
		// Inflated against the parent without attaching, because the list view adds the row
		// itself.
		View view = layoutInflater.inflate(layout, parent, false);
		return view;
	}
}
