package com.cyderel.mobile.mobilesecurity.intro.ui;

import androidx.appcompat.app.AppCompatActivity;

/**
 * PLACEHOLDER on branch issue12 only, so that the push service compiles: the start-chain issue
 * (issue 3) writes the real LoginActivity. Take that one at merge.
 */
public class LoginActivity extends AppCompatActivity {
}
