/*
 * A no-op Runnable that fills the progress slot before any scan.
 */
package com.cyderel.antivirusmodule.utils.scanner

internal class UpdatePercentageRunnable : Runnable {

    override fun run() {}

}
