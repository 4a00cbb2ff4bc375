/*
 * Declares an empty AppCompat activity that adds no behavior of its own.
 */
package com.cyderel.coredevelmodule.helpmodule.help_presentation

import androidx.appcompat.app.AppCompatActivity

class HelpActivity : AppCompatActivity()
