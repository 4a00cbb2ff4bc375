package com.cyderel.antivirusmodule.domain

/**
 * Object class representing the Antivirus Statistics
 */
open class AntivirusStatistics
    (var numberOfInfectedFiles: Int)
