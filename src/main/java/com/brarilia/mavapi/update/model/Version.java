/*
 * Four-part numeric version (major.minor.patch.build) parsed from dotted strings and ordered field
 * by field. Missing trailing parts default to 0. Input that cannot be read becomes the shared
 * INVALID constant, -1 in every field, which sorts below ZERO and every other non-negative
 * version.
 */
package com.brarilia.mavapi.update.model;

import java.util.Objects;

public class Version implements Comparable<Version> {
    public final int major;
    public final int minor;
    public final int patch;
    public final int build;

    /**
     * Returned by parse for null, empty, over-long or non-numeric input; callers compare against
     * this instance.
     */
    public static final Version INVALID = new Version(-1,-1,-1,-1);
    public static final Version ZERO = new Version(0,0,0,0);

    public Version(int major) {
        this.major = major;
        this.minor = 0;
        this.patch = 0;
        this.build = 0;
    }

    public Version(int major, int minor) {
        this.major = major;
        this.minor = minor;
        this.patch = 0;
        this.build = 0;
    }

    public Version(int major, int minor, int patch) {
        this.major = major;
        this.minor = minor;
        this.patch = patch;
        this.build = 0;
    }

    public Version(int major, int minor, int patch, int build) {
        this.major = major;
        this.minor = minor;
        this.patch = patch;
        this.build = build;
    }

    public static Version parse (String version) {
        if (version == null || version.isEmpty()) {
            return INVALID;
        }

        String[] vDiff = version.split("\\.");

        if (vDiff.length > 4 || vDiff.length == 0) {
            return INVALID;
        }

        try {
            int major = Integer.parseInt(vDiff[0]);
            int minor = vDiff.length > 1 ? Integer.parseInt(vDiff[1]) : 0;
            int patch = vDiff.length > 2 ? Integer.parseInt(vDiff[2]) : 0;
            int build = vDiff.length > 3 ? Integer.parseInt(vDiff[3]) : 0;
            return new Version(major, minor, patch, build);
        } catch (NumberFormatException e) {
            return INVALID;
        }
    }

    @Override
    public int compareTo(Version v) {
        if (this.major == v.major) {
            if (this.minor == v.minor) {
                if (this.patch == v.patch) {
                    return this.build - v.build;
                } else {
                    return this.patch - v.patch;
                }
            } else {
                return this.minor - v.minor;
            }
        } else {
            return this.major - v.major;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Version)) return false;
        Version version = (Version) o;
        return major == version.major &&
                minor == version.minor &&
                patch == version.patch &&
                build == version.build;
    }

    @Override
    public int hashCode() {
        return Objects.hash(major, minor, patch, build);
    }

    @Override
    public String toString() {
        return major + "." + minor + "." + patch + "." + build;
    }
}
