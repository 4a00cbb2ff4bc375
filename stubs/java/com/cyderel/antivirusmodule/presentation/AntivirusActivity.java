package com.cyderel.antivirusmodule.presentation;
// PLACEHOLDER for another area's class (branch issue3 only; drop at merge)
public class AntivirusActivity extends androidx.appcompat.app.AppCompatActivity {}
