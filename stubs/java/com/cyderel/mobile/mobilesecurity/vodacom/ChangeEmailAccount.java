// PLACEHOLDER (branch issue12 only; delete at merge): the first-commit class of this name is still
// in excluded-sources.txt here and is brought in by the carrier issue (14). An empty activity.
package com.cyderel.mobile.mobilesecurity.vodacom;

import androidx.appcompat.app.AppCompatActivity;

public class ChangeEmailAccount extends AppCompatActivity {
}
