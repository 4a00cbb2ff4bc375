/*
 * Shows the spam filter's blocked-items log as a list backed by a database cursor and keeps it
 * current. onActivityCreated gets the cursor from the app's database manager and wraps it in
 * BlockedListCursorAdapter. It also registers a content observer on the blocked-items URI, and
 * each change notification requeries the adapter's cursor and redraws the list. Tapping a row
 * toggles a mark in the adapter's checks map. onDestroyView unregisters the observer and closes
 * the cursor, so both live only between those two callbacks.
 */
package com.cyderel.mobile.mobilesecurity.spamfilter;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.fragment.app.ListFragment;

import com.cyderel.mobile.mobilesecurity.CydeRelApp;
import com.cyderel.mobile.mobilesecurity.R;
import com.cyderel.mobile.mobilesecurity.db.BGContentProvider;

public class BlockedItemsFragment extends ListFragment
{
	public BlockedListCursorAdapter blockedListAdapter;
	public BlockedObserver blockedObserver;

	/**
	 * Built with a Handler created in onActivityCreated, so change callbacks are posted to that
	 * thread's looper, where touching the adapter and its list is allowed.
	 */
	class BlockedObserver extends ContentObserver
	{
		public BlockedObserver(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			//refresh blocked items list
			blockedListAdapter.getCursor().requery();

			// Requery only refreshes the cursor's rows, and the notification makes the list rebind
			// its visible rows from them.
			blockedListAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		Cursor dataCursor = CydeRelApp.getDBManager().getSpamfilterBlockedItemsList();
		// The flag value 2 equals CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER, so the adapter
		// also watches its own cursor in addition to the URI observer below.
		blockedListAdapter = new BlockedListCursorAdapter(this.getActivity().getApplicationContext(), dataCursor, 2);
		setListAdapter(blockedListAdapter);

		//register db observer
		blockedObserver = new BlockedObserver(new Handler());
		Context cx = this.getActivity();
		ContentResolver cr = cx.getContentResolver();
		// With notifyForDescendants false, only notifications on exactly this URI refresh the
		// list, not ones on its child URIs.
		cr.registerContentObserver(BGContentProvider.CONTENT_URI_BLOCKED, false, blockedObserver);

		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions are stored as decimal string keys, and a null lookup means unmarked,
				// so a first tap stores "x" and a second tap on the same row removes it.
				if (blockedListAdapter.checks.get("" + position) == null) {
					blockedListAdapter.checks.put("" + position, "x");
				} else {
					blockedListAdapter.checks.remove("" + position);
				}
				// Setting the same adapter again makes the list rebind every row, so the changed
				// mark shows at once.
				setListAdapter(blockedListAdapter); //force reset the list with blockedListAdapter
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.spamfilter_blockitemslist, container, false);
	}

	@Override
	public void onDestroyView() {
		if (blockedObserver != null && getActivity() != null) {
			getActivity().getContentResolver().unregisterContentObserver(blockedObserver);
			// Clearing the field makes a repeated call skip the unregister.
			blockedObserver = null;
		}
		if (blockedListAdapter != null && blockedListAdapter.getCursor() != null) {
			// Pairs with the cursor fetched in onActivityCreated, and a recreated view fetches a
			// fresh one there.
			blockedListAdapter.getCursor().close();
		}
		super.onDestroyView();
	}
}
