/*
 * Lists the whitelist and lets the user add, edit and delete entries through the content provider.
 * onActivityCreated loads the cursor, builds the adapter around the shared selectedIds list and
 * enables swipe deletion. onCreateView wires the remove button to delete every checked id and the
 * add button to open the entry dialog. Tapping a row opens the same dialog in edit mode, and
 * onDialogPositiveClick updates or inserts. Each change ends with a requery and
 * notifyDataSetChanged so the list matches the database, and the cursor is closed in
 * onDestroyView.
 */
package com.cyderel.mobile.mobilesecurity.spamfilter;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.ListFragment;

import com.cyderel.mobile.mobilesecurity.CydeRelApp;
import com.cyderel.mobile.mobilesecurity.ErrorDialogs.BGSimpleErrorDialog;
import com.cyderel.mobile.mobilesecurity.R;
import com.cyderel.mobile.mobilesecurity.db.BGContentProvider;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.TimeZone;

public class WhitelistFragment extends ListFragment implements AddNumberToWhitelist.AddNumberToWhitelistDialogListener {
   public FragmentActivity activity;
   public WhitelistCursorAdapter adapter;
   public Button addButton;
   public Button removeButton;
   /**
    * The same list the adapter fills from checkbox toggles; the remove button deletes these ids.
    */
   public ArrayList<Long> selectedIds;

   /**
    * Returns true only if some row with this sender has a different id, so saving an entry under
    * its own number is not a duplicate. Example: "123" stored as id 5; editing id 5 gives false,
    * editing id 7 to "123" gives true.
    */
   private boolean isPhoneNumberAlreaduPresent(String sender, long id) {
      Cursor cursor = getActivity().getContentResolver().query(BGContentProvider.CONTENT_URI_WHITELIST, null, " Sender = ? ", new String[]{sender}, null);
      while (cursor.moveToNext()) {
         if (cursor.getLong(0) != id) {
            return true;
         }
      }
      return false;
   }

   private void showDuplicateError() {
      FragmentActivity activity = getActivity();
      // getActivity() is null once the fragment is detached, and the error is then skipped.
      if (activity != null) {
         BGSimpleErrorDialog dialog = new BGSimpleErrorDialog(activity);
         dialog.setIcon(R.drawable.at_risk_icon_big);
         dialog.setTitle(R.string.spamfilter_duplicate_title);
         dialog.setText(R.string.spamfilter_duplicate_error);
         dialog.setButtonText(R.string.common_OK);
         dialog.show();
      }
   }

   private void showEditDialog(long id, String sender, String reason) {
      // The true flag selects edit mode, and setEditData hands the dialog the row's id and current
      // values.
      AddNumberToWhitelist dialogFragment = AddNumberToWhitelist.newInstance(this, true);
      dialogFragment.setEditData(id, sender, reason);
      dialogFragment.show(getActivity().getSupportFragmentManager(), "AddNumberToWhitelistFragment");
   }

   private void showNoticeDialog() {
      // The false flag opens the dialog for a new entry; it uses the same tag as the edit dialog.
      AddNumberToWhitelist.newInstance(this, false).show(getActivity().getSupportFragmentManager(), "AddNumberToWhitelistFragment");
   }

   @Override
   public void onActivityCreated(Bundle bundle) {
      super.onActivityCreated(bundle);
      Cursor whitelistCursor = CydeRelApp.getDBManager().getSpamfilterWhitelist();
      // The row count only sets the starting capacity.
      this.selectedIds = new ArrayList<>(whitelistCursor.getCount());
      // Flag 2 is CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER.
      this.adapter = new WhitelistCursorAdapter(getActivity(), whitelistCursor, 2, this.selectedIds);
      setListAdapter(this.adapter);
      // The listener attaches itself to the list view; swiped rows are deleted from the whitelist
      new SwipeDismissListViewTouchListener(getListView(), new SwipeDismissListViewTouchListener.OnDismissCallback() {
         @Override
         public void onDismiss(ListView listView, int[] positions) {
            for (int i : positions) {
               // Positions map to ids through the current cursor. It is not requeried until after
               // the loop, so earlier deletions do not shift later positions.
               long id = WhitelistFragment.this.adapter.getItemId(i);
               ArrayList<Long> ids = new ArrayList<>();
               ids.add(Long.valueOf(id));
               CydeRelApp.getDBManager().deleteFromSpamfilter(ids, BGContentProvider.CONTENT_URI_WHITELIST);
            }
            // One requery after all deletions reloads the rows, and notifyDataSetChanged redraws
            // them.
            WhitelistFragment.this.adapter.getCursor().requery();
            WhitelistFragment.this.adapter.notifyDataSetChanged();
         }
      });
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
      this.activity = getActivity();
      View view = inflater.inflate(R.layout.spamfilter_whitelist, group, false);
      this.removeButton = (Button) view.findViewById(R.id.SFbuttonRemoveFromWhitelist);
      this.removeButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            CydeRelApp.getDBManager().deleteFromSpamfilter(WhitelistFragment.this.selectedIds, BGContentProvider.CONTENT_URI_WHITELIST);
            WhitelistFragment.this.adapter.getCursor().requery();
            WhitelistFragment.this.adapter.notifyDataSetChanged();
         }
      });
      this.addButton = (Button) view.findViewById(R.id.SFbuttonAddToWhitelist);
      this.addButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            WhitelistFragment.this.showNoticeDialog();
         }
      });
      return view;
   }

   @Override
   public void onDestroyView() {
      // Guards the case where the view is destroyed before onActivityCreated created the adapter.
      if (this.adapter != null && this.adapter.getCursor() != null) {
         this.adapter.getCursor().close();
      }
      super.onDestroyView();
   }

   @Override
   public void onDialogNegativeClick(DialogFragment dialog) {
   }

   @Override
   public void onDialogPositiveClick(AddNumberToWhitelist dialog) {
      // Timestamp in UTC with no zone suffix in the text.
      SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
      simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
      String sender;
      // An edit checks for a clash with other rows before updating row dialog.id. An insert
      // instead leaves duplicate detection to the provider's returned id.
      if (dialog.isEdit()) {
         sender = dialog.etSender.getText().toString();
         if (isPhoneNumberAlreaduPresent(sender, dialog.id)) {
            showDuplicateError();
         } else {
            ContentValues values = new ContentValues();
            values.put("Sender", sender);
            values.put("reason", dialog.etReason.getText().toString());
            // format(Object) accepts the boxed Long as a Number of epoch milliseconds.
            values.put("date", simpleDateFormat.format(Long.valueOf(System.currentTimeMillis())));
            this.activity.getContentResolver().update(ContentUris.withAppendedId(BGContentProvider.CONTENT_URI_WHITELIST, dialog.id), values, null, null);
         }
      } else {
         ContentValues values = new ContentValues();
         values.put("Sender", dialog.etSender.getText().toString());
         values.put("reason", dialog.etReason.getText().toString());
         values.put("date", simpleDateFormat.format(Long.valueOf(System.currentTimeMillis())));
         // A row id of -1 means the insert was rejected as a duplicate
         if (Long.valueOf(this.activity.getContentResolver().insert(BGContentProvider.CONTENT_URI_WHITELIST, values).getLastPathSegment()).longValue() == -1L) {
            showDuplicateError();
         }
      }
      // Runs on every path, including after a duplicate error.
      this.adapter.getCursor().requery();
      this.adapter.notifyDataSetChanged();
   }

   @Override
   public void onListItemClick(ListView listView, View view, int position, long id) {
      // Queries the single row whose id is appended to the URI, reading sender from column 1 and
      // reason from column 2.
      Cursor whitelistCursor = this.activity.getContentResolver().query(Uri.withAppendedPath(BGContentProvider.CONTENT_URI_WHITELIST, String.valueOf(id)), null, null, null, null);
      String sender = null;
      String reason = null;
      if (whitelistCursor.moveToFirst()) {
         sender = whitelistCursor.getString(1);
         reason = whitelistCursor.getString(2);
      }
      whitelistCursor.close();
      // The dialog opens only if the row still exists and both fields are non-null.
      if (sender != null && reason != null) {
         showEditDialog(id, sender, reason);
      }
   }
}
