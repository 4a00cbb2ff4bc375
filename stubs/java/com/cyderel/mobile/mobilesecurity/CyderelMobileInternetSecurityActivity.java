// PLACEHOLDER (branch issue9 only; delete at merge): the first-commit class of this name is still
// in excluded-sources.txt here and is brought in by the start-chain issue (3). An empty activity.
package com.cyderel.mobile.mobilesecurity;

import androidx.appcompat.app.AppCompatActivity;

public class CyderelMobileInternetSecurityActivity extends AppCompatActivity {
}
