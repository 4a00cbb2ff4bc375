/*
 * Holds mutable scan counters plus malware detections keyed by path.
 */
package com.cyderel.antivirusmodule.utils.scanner

import com.brarilia.mavapi.MavapiMalwareInfo

data class Results(
    var numInfected: Int = 0,
    var numClean: Int = 0,
    var numInconclusive: Int = 0,
    var numScannedApks: Int = 0,
    var detections: MutableMap<String, List<MavapiMalwareInfo>> = hashMapOf()
) {
    /**
     * Replaces any earlier list stored for the same path.
     */
    fun setDetections(path: String, list: List<MavapiMalwareInfo>) {
        this.detections[path] = list
    }
}
