/*
 * Holds the metadata of a module content index: a creation time, product info, its hash and the
 * update root. Parse.fromString reads it from "KEY=VALUE" lines that end in a "<md5>" line, and
 * rejects the text unless the MD5 of the preceding lines matches. Builder assembles an instance
 * field by field, and equals/hashCode treat two indices as equal when all four fields match.
 */
package com.brarilia.mavapi.update;

import com.brarilia.mavapi.utils.Hashes;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Content index metadata
 */
public class ModuleIndex {

    /**
     * Stays 0 when the text has no CRDATE line.
     */
    public final long date; // timestamp in milliseconds
    public final String productInfo;
    public final String productInfoHash;
    public final String updateRoot;

    public ModuleIndex(long date, String productInfo, String productInfoHash, String updateRoot) {
        this.date = date;
        this.productInfo = productInfo;
        this.productInfoHash = productInfoHash;
        this.updateRoot = updateRoot;
    }

    /**
     * utility to safely check for string equality
     */
    private boolean strEqualSafeCheck(String left, String right) {
        // Two nulls count as equal; a null and a non-null value never do.
        return (null == left) ? (null == right) : left.equals(right);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof ModuleIndex)) {
            return false;
        }
        ModuleIndex tmp = (ModuleIndex)other;
        return ( (tmp.date == this.date) &&
                strEqualSafeCheck(productInfo, tmp.productInfo) &&
                strEqualSafeCheck(productInfoHash, tmp.productInfoHash) &&
                strEqualSafeCheck(updateRoot, tmp.updateRoot));
    }

    @Override
    public int hashCode() {
        // Uses the same four fields as equals, so equal indices hash alike. The cast keeps only
        // the low 32 bits of date.
        int result = 31+(int)date;
        result = result*31 + ((productInfo == null) ? 0 : productInfo.hashCode());
        result = result*31 + ((productInfoHash == null) ? 0 : productInfoHash.hashCode());
        result = result*31 + ((updateRoot == null) ? 0 : updateRoot.hashCode());
        return result;
    }

    public static class Parse {

        /**
         * SimpleDateFormat keeps internal state, and this one instance is shared by every
         * fromString call.
         */
        public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyyMMdd_HHmm", Locale.US);

        public static ModuleIndex fromString(String libInfoString) throws ParseException, FailedValidationException {
            if (libInfoString.isEmpty()) {
                throw new ParseException("Empty content", 0);
            }

            // Splitting on an optional carriage return accepts both LF and CRLF text.
            String[] arr = libInfoString.split("\r?\n");
            long date = 0;
            String productInfo = null;
            String updateRoot = null;
            String productInfoHash = null;
            String refMd5 = null;
            StringBuilder md5Builder = new StringBuilder();

            for (String line : arr) {
                if (line.startsWith("<")) {
                    // The first line starting with "<" ends parsing, and its first and last
                    // characters are stripped, so "<abc>" yields "abc". Any later lines are
                    // ignored.
                    refMd5 = line.substring(1, (line.length() - 1));
                    break;
                }

                // Each line before the checksum line is added with a single "\n". The digest
                // therefore covers the text with LF line ends, whatever separators it arrived
                // with.
                md5Builder.append(line).append("\n");

                String[] tmp = line.split("=");
                // Lines must split into exactly two parts. "A=B=C" gives three parts and is
                // skipped, and "A=" gives one part, because String.split drops trailing empty
                // strings.
                if (tmp.length != 2) continue;

                switch (tmp[0]) {
                    // An unparsable CRDATE throws ParseException. Unknown keys are ignored, and a
                    // repeated key keeps its last value.
                    case "CRDATE": date = DATE_FORMAT.parse(tmp[1]).getTime(); break;
                    case "PRODUCTINFO": productInfo = tmp[1]; break;
                    case "PRODUCTINFOHASH": productInfoHash = tmp[1]; break;
                    case "UPDATEROOT": updateRoot = tmp[1]; break;
                }
            }

            // A missing checksum line is treated the same as a mismatched one.
            if (refMd5 == null || !Hashes.md5(md5Builder.toString()).equals(refMd5)) {
                throw new FailedValidationException("Module index");
            }

            return new ModuleIndex(date, productInfo, productInfoHash, updateRoot);
        }
    }

    /**
     * Mutable builder for tests or callers that assemble an index directly. Fields left unset stay
     * 0 or null.
     */
    public static class Builder {

        public long date;
        public String productInfo;
        public String updateRoot;
        public String productInfoHash;

        public ModuleIndex build() {
            return new ModuleIndex(
                    date,
                    productInfo,
                    productInfoHash,
                    updateRoot
            );
        }

        public Builder setDate(long date) {
            this.date = date;
            return this;
        }

        public Builder setProductInfo(String pinfo) {
            productInfo = pinfo;
            return this;
        }

        public Builder setProductInfoHash(String pinfoHash) {
            productInfoHash = pinfoHash;
            return this;
        }

        public Builder setUpdateRoot(String uroot) {
            updateRoot = uroot;
            return this;
        }
    }
}

/* Local Variables: */
/* mode: java */
/* c-basic-offset: 4 */
/* tab-width: 4 */
/* End: */
