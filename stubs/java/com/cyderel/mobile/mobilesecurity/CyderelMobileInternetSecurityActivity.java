// PLACEHOLDER (branch issue8 only; delete at merge): the first-commit class of this name is still
// in excluded-sources.txt here and is brought in by the start-chain issue (3). An empty activity.
package com.cyderel.mobile.mobilesecurity;

public class CyderelMobileInternetSecurityActivity extends androidx.appcompat.app.AppCompatActivity {
}
