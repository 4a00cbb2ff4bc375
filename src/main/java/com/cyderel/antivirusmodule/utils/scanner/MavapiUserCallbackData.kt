/*
 * Marks a scanned item as file or app and holds its path.
 */
package com.cyderel.antivirusmodule.utils.scanner

import java.io.Serializable

class MavapiUserCallbackData(
    var isFile: Boolean, var itemPath: String) : Serializable {

}
