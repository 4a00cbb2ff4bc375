// PLACEHOLDER (branch issue8 only; delete at merge): the first-commit class of this name is still
// in excluded-sources.txt here and is brought in by the drawer-screens issue (5). An empty activity.
package com.cyderel.mobile.mobilesecurity.help.gui;

public class HelpActivity extends androidx.appcompat.app.AppCompatActivity {
}
