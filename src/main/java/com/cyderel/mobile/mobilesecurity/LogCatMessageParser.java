/*
 * Declares a class that has no fields or methods.
 */
package com.cyderel.mobile.mobilesecurity;

public class LogCatMessageParser {
}
