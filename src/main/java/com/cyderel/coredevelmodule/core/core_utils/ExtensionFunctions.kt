package com.cyderel.coredevelmodule.core.core_utils

import android.widget.EditText
import java.util.Locale

// EditText simple extensions: the entered text, lower-cased.
val EditText.simpleText: String
    get() = text.toString().lowercase(Locale.ENGLISH)
