package com.brarilia.mavapi.apc.filter;

/**
 * Tool for apk, zipalign validation.
 *
 * Facilities:
 * <ul>
 * <li> - apk validation (checks if the archive is a valid apk)
 * <li> - zipalign validation (checks if a zip is aligned)
 * </ul>
 */
public class ApkTools {

    /**
     * Check if given file is a valid .apk archive
     *
     * @param filePath full path to the file to be checked
     * @return True if the input file is valid apk, false otherwise
     */
    public static native boolean apk_check(String filePath);


    /**
     * Check if given zip is aligned
     *
     * @param filePath full path to the file to be checked
     * @return True if the input file is zip aligned, false otherwise
     */
    public static native boolean zipalign_check(String filePath);

}
