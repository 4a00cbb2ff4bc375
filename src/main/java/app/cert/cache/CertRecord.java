/*
 * Maps one installed package's signing check to one AVKCCert row, keyed by package name.
 * fromPackageInfo builds a record from a PackageInfo: it hashes the signer certificates reported
 * by the package manager, hashes every X.509 certificate found in the APK's META-INF signature
 * blocks, and compares the two sorted lists. It also runs a zipalign check. The new record starts
 * with verdict UNKNOWN and version "N/A". The column names here are the ones the adapters and
 * CertDaoImpl.getAll read and write.
 */
package app.cert.cache;

import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import com.brarilia.mavapi.apc.filter.ApkTools;
import com.brarilia.mavapi.utils.Hashes;

import java.io.IOException;
import java.io.InputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * The table name is repeated literally in every SQL string of the DAO and its adapters.
 */
@Entity(tableName = "AVKCCert")
public class CertRecord {

    /**
     * As primary key, the package name is what inserts replace on and what deletes and updates
     * match on.
     */
    @PrimaryKey
    @NonNull
    @ColumnInfo(name = "package_name")
    public String packageName;

    /**
     * Boxed so a NULL column can be held; values set by the constructor are never null because it
     * takes primitive longs.
     */
    @ColumnInfo(name = "version_code")
    public Long versionCode;

    @ColumnInfo(name = "install_date")
    public Long installDate;

    @ColumnInfo(name = "last_update_date")
    public Long lastUpdateDate;

    /* Is the APK zip-aligned? */
    @ColumnInfo(name = "valid_zip_aligned")
    public boolean validZipAligned;

    /* Do the signing certificates match the certificates found in the APK? */
    @ColumnInfo(name = "valid_signatures")
    public boolean validSignatures;

    /* SHA-256 hashes of the signing certificates */
    @ColumnInfo(name = "signatures")
    public String signatures;

    /* Name of the verdict */
    @ColumnInfo(name = "result")
    public String result;

    /**
     * fromPackageInfo stores "N/A" here.
     */
    @ColumnInfo(name = "avkccert_version")
    public String avkccertVersion;

    /**
     * Reads the APK file from disk. An IOException or CertificateException ends the APK scan,
     * keeping whatever hashes were already collected.
     */
    public static CertRecord fromPackageInfo(final PackageInfo packageInfo) {

        StringBuilder signaturesStringBuilder = new StringBuilder();
        List<String> signatures = new LinkedList<>();
        List<String> apkCertificates = new ArrayList<>();
        Signature[] ci;
        long versionCode;

        // From API 28, signers come from signingInfo and the version code is the long one. Earlier
        // versions use the signatures array and the int versionCode widened to long. A null
        // signingInfo leaves no signer hashes.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
            android.content.pm.Signature[] binCert = packageInfo.signingInfo == null ? null
                    : packageInfo.signingInfo.getApkContentsSigners();

            ci = binCert;
            versionCode = packageInfo.getLongVersionCode();
        } else {
            ci = packageInfo.signatures;
            versionCode = packageInfo.versionCode;
        }

        if (ci != null) {
            // Each signer hash goes both into the list used for the comparison and into the text
            // stored in the signatures column.
            for (Signature si : ci) {
                String sha256 = Hashes.sha256(si.toByteArray());
                signatures.add(sha256);
                signaturesStringBuilder.append(sha256);
                if (signatures.size() > 0) {
                    signaturesStringBuilder.append(',');
                }
            }
        }

        // Extract all the certificates from the APK file
        // Retrieve the APK file name
        String apkFileName = packageInfo.applicationInfo.sourceDir;

        // A null or empty path skips the APK scan and leaves apkCertificates empty.
        if ((apkFileName != null) && (!apkFileName.isEmpty())) {
            try {
                ZipFile zipFile = new ZipFile(apkFileName);
                Enumeration<?> enumEntries = zipFile.entries();
                while (enumEntries.hasMoreElements()) {
                    ZipEntry zipEntry = (ZipEntry) enumEntries.nextElement();
                    String zipName = zipEntry.getName();
                    // Only META-INF entries ending in .RSA, .DSA or .EC are parsed.
                    // generateCertificates returns every certificate in a block, so a block
                    // holding a chain of two adds two hashes.
                    if (zipName.startsWith("META-INF/") && (zipName.endsWith(".RSA") || zipName.endsWith(".DSA") || zipName.endsWith(".EC"))) {

                        InputStream inStream = zipFile.getInputStream(zipEntry);
                        CertificateFactory factory = CertificateFactory.getInstance("X.509");

                        // Extract the certificate from the current stream
                        for (Certificate certificate : factory.generateCertificates(inStream)) {
                            String sha256 = Hashes.sha256(certificate.getEncoded());
                            apkCertificates.add(sha256);
                        }
                    }
                }
                zipFile.close();
            } catch (IOException | CertificateException ignored) {
            }
        }

        // Sort the lists
        Collections.sort(signatures);
        // Sorting makes the comparison ignore order. For example, signers [h2, h1] and APK [h1,
        // h2] both become [h1, h2] and match. Duplicates still count: [h1, h1] does not equal
        // [h1].
        Collections.sort(apkCertificates);

        boolean validZipAligned;
        try {
            // Short-circuiting skips the check for a null or empty path, which gives false.
            validZipAligned = apkFileName != null && (!apkFileName.isEmpty()) && ApkTools.zipalign_check(apkFileName);
        } catch (UnsatisfiedLinkError e) {
            e.getMessage();
            validZipAligned = false;
        }
        // List.equals compares size and elements in order, so two empty lists are equal and give
        // true.
        boolean validSignatures = signatures.equals(apkCertificates);


        return new CertRecord(
                packageInfo.packageName,
                versionCode,
                packageInfo.firstInstallTime,
                packageInfo.lastUpdateTime,
                validZipAligned,
                validSignatures,
                signaturesStringBuilder.toString(),
                CertRecord.Verdict.UNKNOWN.name(),
                "N/A"
        );
    }

    /**
     * Primitive parameters are boxed into the Long fields.
     */
    public CertRecord(@NonNull final String packageName,
                      final long versionCode,
                      final long installDate,
                      final long lastUpdateDate,
                      final boolean validZipAligned,
                      final boolean validSignatures,
                      final String signatures,
                      final String result,
                      final String avkccertVersion) {
        this.packageName = packageName;
        this.versionCode = versionCode;
        this.installDate = installDate;
        this.lastUpdateDate = lastUpdateDate;
        this.validZipAligned = validZipAligned;
        this.validSignatures = validSignatures;
        this.signatures = signatures;
        this.result = result;
        this.avkccertVersion = avkccertVersion;
    }

    /**
     * Stored in the result column as the constant's name() text.
     */
    public enum Verdict {
        UNKNOWN, SHADY, TRUSTED
    }

}
