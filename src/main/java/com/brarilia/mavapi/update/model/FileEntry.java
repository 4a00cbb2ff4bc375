/*
 * Immutable record of one file listed in the update information: names, sizes, MD5 and SHA-256
 * checksums, required engine and VDF version and date. The parser fills it through Builder, whose
 * defaults of "" for strings and -1 for sizes mark fields that were absent. Callers rely on these
 * empty strings to pick a checksum to compare.
 */
package com.brarilia.mavapi.update.model;

/**
 * Data structure that holds information of a file listed in the update information
 */
public class FileEntry {
    public final String name;
    public final String fileMd5;
    public final long fileSize;
    public final String zipMd5;
    public final long zipSize;

    /**
     * PE-file SHA-256 taken from a CHECKSUM element of type PEFILE.
     */
    public final String peFileSha256;  // PE hashing
    public final String fileSha256;    // SHA256 binary file
    public final String zipSha256;     // SHA256 of the Zip file

    /**
     * Kept as text; ModuleVDF parses it with Version.parse and treats "" as no requirement.
     */
    public final String reqMinEngine;
    public final String vdfVersion;
    public final String vdfDate;

    public FileEntry(String name, String peFileSha256, String fileSha256, String fileMd5, long fileSize, String zipSha256, String zipMd5, long zipSize, String reqMinEngine, String vdfVersion, String vdfDate) {
        this.name = name;
        this.peFileSha256 = peFileSha256;
        this.fileSha256 = fileSha256;
        this.fileMd5 = fileMd5;
        this.fileSize = fileSize;
        this.zipSha256 = zipSha256;
        this.zipMd5 = zipMd5;
        this.zipSize = zipSize;
        this.reqMinEngine = reqMinEngine;
        this.vdfVersion = vdfVersion;
        this.vdfDate = vdfDate;
    }

    /**
     * A field the XML does not mention keeps its default. The SHA-256 setters return void and
     * cannot be chained.
     */
    public static class Builder {
        public String name = "";
        public String peFileSha256 = "";
        public String fileSha256 = "";
        public String fileMd5 = "";
        public long fileSize = -1;

        public String zipSha256 = "";
        public String zipMd5 = "";
        public long zipSize = -1;

        public String reqMinEngine = "";
        public String vdfVersion = "";
        public String vdfDate = "";

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public void setPeFileSha256(String peFileSha256) {
            this.peFileSha256 = peFileSha256;
        }

        public void setFileSha256(String fileSha256) {
            this.fileSha256 = fileSha256;
        }

        public Builder setFileMd5(String fileMd5) {
            this.fileMd5 = fileMd5;
            return this;
        }

        public Builder setFileSize(long fileSize) {
            this.fileSize = fileSize;
            return this;
        }

        public void setZipSha256(String zipSha256) {
            this.zipSha256 = zipSha256;
        }

        public Builder setZipMd5(String zipMd5) {
            this.zipMd5 = zipMd5;
            return this;
        }

        public Builder setZipSize(long zipSize) {
            this.zipSize = zipSize;
            return this;
        }

        public Builder setReqMinEngine(String reqMinEngine) {
            this.reqMinEngine = reqMinEngine;
            return this;
        }

        public Builder setVdfVersion(String vdfVersion) {
            this.vdfVersion = vdfVersion;
            return this;
        }

        public Builder setVdfDate(String vdfDate) {
            this.vdfDate = vdfDate;
            return this;
        }

        public FileEntry build() {
            return new FileEntry(name, peFileSha256, fileSha256, fileMd5, fileSize, zipSha256, zipMd5, zipSize, reqMinEngine, vdfVersion, vdfDate);
        }

    }

    /**
     * SHA-256 is compared when both entries have one, otherwise MD5 when both have one, as an
     * exact case-sensitive match. With no checksum in common the result is false, so the files
     * count as different.
     */
    public boolean compareFileChecksumWith(FileEntry otherFile) {
        if (!this.fileSha256.isEmpty() && !otherFile.fileSha256.isEmpty()) {
            return this.fileSha256.equals(otherFile.fileSha256);
        } else if (!this.fileMd5.isEmpty() && !otherFile.fileMd5.isEmpty()) {
            return this.fileMd5.equals(otherFile.fileMd5);
        }
        return false;
    }

}
