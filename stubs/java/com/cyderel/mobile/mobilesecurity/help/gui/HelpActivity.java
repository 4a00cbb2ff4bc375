// PLACEHOLDER (branch issue9 only; delete at merge): the first-commit class of this name is still
// in excluded-sources.txt here and is brought in by another issue. An empty activity.
package com.cyderel.mobile.mobilesecurity.help.gui;

import androidx.appcompat.app.AppCompatActivity;

public class HelpActivity extends AppCompatActivity {
}
