/*
 * Shows whitelist rows from a cursor as list items with the number, the reason and a checkbox,
 * reading column 0 as the row id and columns 1 and 2 as number and reason. newView inflates an
 * empty row and bindView fills it. Each checkbox's state is recomputed from the shared id list on
 * every bind, so reused rows never keep another row's check.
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

public class WhitelistCursorAdapter extends CursorAdapter {
   /**
    * Held by reference, so adds and removes here are seen by the caller that passed the list in.
    */
   public List<Long> checkedIds;

   public WhitelistCursorAdapter(Context context, Cursor cursor, int i, List<Long> checkedIds) {
      super(context, cursor, i);
      this.checkedIds = checkedIds;
   }

   @Override
   public void bindView(View view, Context context, Cursor cursor) {
      TextView textViewNumber = (TextView) view.findViewById(R.id.SFtextViewWhitelsitNumber);
      TextView textViewSender = (TextView) view.findViewById(R.id.SFtextViewWhitelistReason);
      String number = cursor.getString(cursor.getColumnIndex(cursor.getColumnName(1)));
      String reason = cursor.getString(cursor.getColumnIndex(cursor.getColumnName(2)));
      textViewNumber.setText(number);
      textViewSender.setText(reason);
      CheckBox checkBox = (CheckBox) view.findViewById(R.id.whitelist_selected_item_checkbox);
      // Detaching first stops the setChecked below from firing the previous row's listener on a
      // reused view and changing the list.
      checkBox.setOnCheckedChangeListener(null);
      // The tag carries the bound row's id to the listener.
      checkBox.setTag(Long.valueOf(cursor.getLong(0)));
      checkBox.setChecked(this.checkedIds.contains(Long.valueOf(cursor.getLong(0))));
      // Keeps the shared list of selected row ids in sync with the checkboxes
      checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
         @Override
         public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
            Long rowId = (Long) compoundButton.getTag();
            if (checked) {
               WhitelistCursorAdapter.this.checkedIds.add(rowId);
            } else {
               // rowId is a Long, so this calls remove(Object) and drops the matching id rather
               // than removing by index.
               WhitelistCursorAdapter.this.checkedIds.remove(rowId);
            }
         }
      });
   }

   @Override
   public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
      // Not attached to the parent here because the list view adds the row itself.
      return LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.spamfilter_rowlayout_whitelist, viewGroup, false);
   }
}
