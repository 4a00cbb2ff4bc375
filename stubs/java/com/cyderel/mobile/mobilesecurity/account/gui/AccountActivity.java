// PLACEHOLDER (branch issue5 only; delete at merge): the first-commit class of this name is still
// in excluded-sources.txt here (the licence and account issue, 4). An empty activity, so that
// CreatePopupWindowMenu compiles.
package com.cyderel.mobile.mobilesecurity.account.gui;

import androidx.appcompat.app.AppCompatActivity;

public class AccountActivity extends AppCompatActivity {
}
