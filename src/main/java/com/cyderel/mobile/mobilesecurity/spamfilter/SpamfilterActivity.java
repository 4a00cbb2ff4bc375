/*
 * Hosts the spam filter screen as two swipeable tabs, the blacklist and the blocked-item log,
 * under a toolbar with a help menu. onCreate builds both fragments once, gives them to a
 * FragmentStatePagerAdapter by position, and links the TabLayout and ViewPager both ways. Page
 * swipes move the tab indicator, and tab taps move the pager. Page changes and back presses are
 * reported as analytics events through the application's tracker. onResume tells the shared main
 * tiles controller that this activity is showing, with tile 2 selected.
 */
package com.cyderel.mobile.mobilesecurity.spamfilter;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.cyderel.mobile.mobilesecurity.CydeRelApp;
import com.cyderel.mobile.mobilesecurity.R;
import com.cyderel.mobile.mobilesecurity.help.gui.HelpActivity;
import com.google.android.material.tabs.TabLayout;

public class SpamfilterActivity extends AppCompatActivity {

	public ViewPager viewPager;
	public TabLayout tabLayout;
	public ViewPagerAdapter viewPagerAdapter;

	public BlacklistFragment blacklistFragment;
	public BlockedItemsFragment blockedItemsFragment;

	public Toolbar toolbar;
	public static final int BLOCK_REQUEST_CODE = 20000;

	/** Callbacks / helpers*/
	@Override
	public void onBackPressed() {
		// The event is sent before super, which may finish the activity.
		CydeRelApp.trackEvent(((CydeRelApp) getApplication()).getTracker(CydeRelApp.TrackerName.APP_TRACKER), "Call manager", "Call manager", "CM.Back");
		super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Tablets get no transition animation, here on entry and in onPause on leaving.
		if (CydeRelApp.isTablet(this)) {
			overridePendingTransition(0, 0);
		}

		// Created once per activity instance and returned by the pager adapter, so position 0 is
		// the blacklist and position 1 the log.
		blacklistFragment = new BlacklistFragment();
		blockedItemsFragment = new BlockedItemsFragment();

		/**
		 * Inflate the layout for this activity
		 */
		setContentView(R.layout.tabs_main_layout);
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		// The up arrow's item is not handled in onOptionsItemSelected and goes to the superclass.
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		tabLayout = findViewById(R.id.tabs);

		viewPager = findViewById(R.id.viewpager);
		viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(viewPagerAdapter);

		TabLayout.Tab tab1 = tabLayout.newTab();
		TabLayout.Tab tab2 = tabLayout.newTab();

		tab1.setText(R.string.blacklist);
		tab2.setText(R.string.logs);

		// Tab indices must match pager positions 0 and 1, because both listeners below map between
		// them by position alone.
		tabLayout.addTab(tab1, 0);
		tabLayout.addTab(tab2, 1);

		// Keeps the selected tab in step when the user swipes between pages.
		viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

		// Moves the pager when a tab is tapped, while unselect and reselect do nothing.
		tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				viewPager.setCurrentItem(tab.getPosition());
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {

			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {

			}
		});

		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Position 0 reports the blacklist tab event, and any other position reports the
				// logs tab event.
				if (position == 0) {
					CydeRelApp.trackEvent(((CydeRelApp) getApplication()).getTracker(CydeRelApp.TrackerName.APP_TRACKER), "Call manager", "CM.Logs", "CM.Logs.Tab.BlackList");

				} else {
					CydeRelApp.trackEvent(((CydeRelApp) getApplication()).getTracker(CydeRelApp.TrackerName.APP_TRACKER), "Call manager", "CM.BlackList", "CM.BlackList.Tab.Logs");
				}
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();

		// The controller is static and shared, so binding on every resume points it at this
		// instance again, for example after returning from help.
		CydeRelApp.mainTilesController.BindActivity(this);
		CydeRelApp.mainTilesController.SetSelectedTile(2);

	}

	@Override
	public void onPause() {
		super.onPause();
		if (CydeRelApp.isTablet(this)) {
			overridePendingTransition(0, 0);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}


	class ViewPagerAdapter extends FragmentStatePagerAdapter {

		public ViewPagerAdapter(FragmentManager fm) {
			// Behavior 0 is FragmentStatePagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT, the mode
			// where off-screen fragments receive setUserVisibleHint instead of a capped lifecycle.
			super(fm, 0);
		}

		@Override
		public Fragment getItem(int i) {
			// Any index other than 0 returns the log fragment.
			return i == 0 ?  blacklistFragment : blockedItemsFragment;
		}

		@Override
		public int getCount() {
			// Must stay equal to the number of tabs added in onCreate.
			return 2;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = this.getMenuInflater();
		inflater.inflate(R.menu.spam_filter_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action buttons
		switch (item.getItemId()) {
		case R.id.menu_help:
			Intent intent = new Intent(this, HelpActivity.class);
			// The help screen receives the visible, localized title of the current tab as
			// "callerActivity".
			intent.putExtra("callerActivity", tabLayout.getTabAt(tabLayout.getSelectedTabPosition()).getText().toString());
			startActivity(intent);
		// With no break, control falls from the help case into this one and returns the superclass
		// result.
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware menu key is consumed on both press and release, so it does nothing, while
		// the toolbar menu still works.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}


}
