package com.cyderel.antivirusmodule.domain

/**
 * Entity class that holds the date and text content for a log entry
 */
class AntivirusLog (var date: String, var text: String)
