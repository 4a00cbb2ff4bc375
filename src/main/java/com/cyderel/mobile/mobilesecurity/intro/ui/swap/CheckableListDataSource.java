/*
 * Holds the rows of a checkable list as parallel arrays (item labels, numbers and one boolean
 * check per row) and passes one row's values to a CheckableViewHolder. bindData reads all three
 * arrays at the same position, so numbers and checks must be at least as long as items for every
 * position shown. The constructor sizes checks from items once; setItems and setNumbers replace
 * arrays without touching checks. changeCheck flips one row and returns the new Check constant,
 * ready for the holder's bindData, while the checked and checkChanged flags are only stored and
 * returned.
 */
package com.cyderel.mobile.mobilesecurity.intro.ui.swap;

import android.content.Context;

public class CheckableListDataSource {

	public Context context;
	public String[] items;
	public String[] numbers;
	public boolean[] checks;
	public int layout;
	public CheckableViewHolder holder = new CheckableViewHolder();
	public boolean checked = false;
	public boolean checkChanged = false;

	public CheckableListDataSource(String[] items, String[] numbers, Context context, int layout, boolean checked) {
		super();
		this.context = context;
		this.items = items;
		this.numbers = numbers;
		this.layout = layout;
		this.checked = checked;
		// A new boolean array is all false, so every row starts unchecked whatever the checked
		// argument was.
		this.checks = new boolean[items.length];
	}

	public void bindData(CheckableViewHolder holder, int position) {
		// Converts the stored boolean to the holder's int flag, for example checks[3] == true
		// gives Check.CHECKED.
		holder.bindData(items[position], numbers[position], checks[position] ? Check.CHECKED : Check.NONE);
	}
	
	/**
	 * Toggles one row in place and reports the state it now has: a row at false becomes true and
	 * CHECKED is returned, and the next call on it returns NONE.
	 */
	public int changeCheck(int position) {
		if (checks[position]) {
			checks[position] = false;
			return Check.NONE;
		} else {
			checks[position] = true;
			return Check.CHECKED;
		}
	}

    public boolean checked() {
        return checked;
    }

    public boolean[] getChecks() {
        return checks;
    }

    public Context getContext() {
        return context;
    }

    public String[] getItems() {
        return items;
    }

    public int getLayout() {
        return layout;
    }

    public String[] getNumbers() {
        return numbers;
    }

    public CheckableViewHolder getVh() {
        return holder;
    }

    /**
     * Reports the runtime class of whichever holder is current, so it follows any replacement made
     * through setVh.
     */
    public Class<?> getViewHolder() {
        return holder.getClass();
    }

    public boolean isCheckChanged() {
        return checkChanged;
    }

    public boolean isChecked() {
        return checked;
    }

    public int length() {
        return items.length;
    }

    public void setCheckChanged(boolean checkChanged) {
        this.checkChanged = checkChanged;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setItems(String[] items) {
        this.items = items;
    }

    public void setLayout(int layout) {
        this.layout = layout;
    }

    public void setNumbers(String[] numbers) {
        this.numbers = numbers;
    }

    public void setVh(CheckableViewHolder holder) {
        this.holder = holder;
    }
}
