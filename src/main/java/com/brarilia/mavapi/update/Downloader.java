/*
 * Downloads update data over an OkHttpClient that is pinned to the configured update servers'
 * certificates and routed through a DownloadInterceptor. initialize must run before any download,
 * because it builds the client and interceptor, which stay null until then. Each download enqueues
 * an asynchronous call, installs size-limiting read callbacks on the interceptor, and blocks the
 * caller on a semaphore that the OkHttp callback releases. downloadContent returns a small text
 * body, such as a module index fetched by downloadInfo. downloadFile and downloadFileEx stream a
 * file to a .tmp path, verify its hash, size and signature, and then rename it. Stop requests, the
 * header map and the byte total are shared by all calls.
 */
package com.brarilia.mavapi.update;

import app.util.text.builder.TextBuilder;

import android.net.Uri;

import com.brarilia.mavapi.MavapiConfig;
import com.brarilia.mavapi.update.model.FileEntry;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.CertificatePinner;
import okhttp3.ConnectionPool;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.HashingSource;
import okio.Okio;

/**
 * Standalone class responsible for downloading files from the update servers.
 */
public class Downloader {

    /** Default max size of downloaded content **/
    public static final long defaultMaxFileSizeDownload = 100 * 1024; // 100kb

    /** Constants used for logging strings **/
    public static final float MB = 1.0f*1024*1024;
    public static final float KB = 1.0f*1024;

    public static final String TAG = Downloader.class.getSimpleName();

    /**
     * One random id per Downloader, sent as the `req` query parameter by downloadFile and
     * downloadInfo. initialize does not renew it.
     */
    public String requestId;
    public OkHttpClient httpClient = null;
    public DownloadInterceptor si = null;
    public HashMap<String,String> additionalHeaders;
    /**
     * Set by attemptStop and reset by initialize. The wait loops read it to turn a cancelled call
     * into UserAbortException.
     */
    public boolean stopRequested;
    /**
     * Running byte count across all downloads since construction or the last initialize, added to
     * by the read callbacks.
     */
    public long totalDownloaded;

    public class DownloaderException extends  Exception {
        /**
         * Stays -1 unless an HTTP status was available. Only downloadContent's non-success branch
         * sets it.
         */
        public int errorCode = -1;
        public DownloaderException(String errMsg) {
            super(errMsg);
        }
        public DownloaderException(String errMsg, int errCode) {
            super(errMsg);
            errorCode = errCode;
        }
    }

    public static class UserAbortException extends Exception {
        public UserAbortException(String errMsg) {
            super(errMsg);
        }
    }

    public Downloader() {
        requestId = UUID.randomUUID().toString();
        stopRequested = false;
        totalDownloaded = 0l;
        additionalHeaders = new HashMap<>();
    }

    /**
     * Clears the extra headers, so setAdditionalHeader must be called after this, not before.
     */
    public void initialize(MavapiConfig config) {
        stopRequested = false;
        si = new DownloadInterceptor();
        httpClient = getHttpClient(config, si);
        additionalHeaders.clear();
        totalDownloaded = 0l;
    }

    public void setAdditionalHeader(String key, String value) {
        additionalHeaders.put(key,value);
    }

    /**
     * cancelAll fails every in-flight call, which makes the pending callbacks release their
     * semaphores. evictAll closes pooled connections so nothing is reused after a stop.
     */
    public void attemptStop() {
        stopRequested = true;
        /** drop everything **/
        if (httpClient != null) {
            httpClient.dispatcher().cancelAll();
            httpClient.connectionPool().evictAll();
        }
    }

    /**
     * downloads arbitrary content from the provided url
     */
    public String downloadContent(String url) throws InterruptedException, UserAbortException, DownloaderException, IOException {
        // Single-element arrays let the anonymous callbacks hand results back to the thread
        // waiting below.
        final String[] res = {null};
        final int[] fsize = {0};

        this.si.setCallaback(new CancellableSource.Callbacks() {
            @Override
            public void beforeRead(long byteCount) throws IOException {
            }

            @Override
            public void afterRead(long bytesRead) throws IOException {
                // Limit check before counting. With 100000 bytes read so far and a further 8192
                // read, the total of 108192 exceeds 102400, so the transfer is aborted with
                // IOException.
                if ( defaultMaxFileSizeDownload < (bytesRead + fsize[0]) ) {
                    // exceeds max file size, abort!
                    throw new IOException("Expected file size exceeded");
                }
                fsize[0] += bytesRead;
                totalDownloaded += bytesRead;
            }
        });

        // Headers are copied from additionalHeaders for each request, so later changes to the map
        // do not affect calls already enqueued.
        Headers.Builder headersBuilder = new Headers.Builder();
        for (Map.Entry<String, String> entry: additionalHeaders.entrySet()) {
            headersBuilder.add(entry.getKey(), entry.getValue());
        }

        Request req = new Request.Builder()
                .url(url)
                .headers(headersBuilder.build())
                .build();

        final Exception[] err = {null};
        // Starts with no permits. Every path through onFailure and onResponse releases exactly
        // once, which is what lets the wait loop finish.
        final Semaphore semaphore = new Semaphore(0);
        Call call = httpClient.newCall(req);

        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                err[0] = e;
                semaphore.release();
            }

            @Override
            public void onResponse(Call call, Response response) {
                // A non-2xx status becomes a DownloaderException carrying the code. It is rethrown
                // unchanged below, so callers can read errorCode.
                if (!response.isSuccessful()) {
                    if (err[0] == null) {
                        err[0] = new DownloaderException(String.format("Call failed with code=%d from %s",response.code(),url), response.code());
                    }
                }
                else if (response.body() == null){
                    if ( err[0] == null ) {
                        err[0] = new IOException(TextBuilder.begin("Call failed, received null body from ").append(url).toString());
                    }
                }
                else {
                    /* Got some reply */
                    try {
                        // string() reads the whole body into memory; the read callback caps its
                        // size at defaultMaxFileSizeDownload.
                        res[0] = response.body().string();
                    }
                    catch (Exception e) {
                        /* Use err[0] only when there was no previous error occurred */
                        if (err[0] == null) err[0] = e;
                        response.close();
                        semaphore.release();
                        return;
                    }
                    // A successful but empty body is treated as a failure, so the caller never
                    // receives an empty string.
                    if (res[0] == null || res[0].length() == 0) {
                        /* Use err[0] only when there was no previous error occurred */
                        if ( err[0] == null ) {
                            err[0] = new IOException(TextBuilder.begin("Call failed, received empty body from ").append(url).toString());
                        }
                    }
                }

                response.close();
                semaphore.release();
            }
        });

        /**
         * Busy-wait loop until the call has finished
         */
        boolean checkIfAcquired = false;
        // Waits in 100 ms slices until the callback releases. In this method the stop flag is only
        // looked at after that, and attemptStop's cancelAll is what makes a running call finish.
        do {
            checkIfAcquired = semaphore.tryAcquire(100, TimeUnit.MILLISECONDS);
        } while (!checkIfAcquired);
        /**
         * Check if the user requested STOP
         */
        if (stopRequested) {
            call.cancel();
            throw new UserAbortException("Force stop call");
        } // else err[0] is set and handled below
        /**
         * Decode what happened
         */
        if (err[0] != null) {
            // Only a DownloaderException keeps its status code. Any other failure is rewrapped
            // with its message and errorCode -1.
            if (err[0] instanceof DownloaderException) {
                throw (DownloaderException)err[0];
            }
            else {
                throw new DownloaderException(err[0].getMessage());
            }
        }

        if (null == res[0]) {
            throw new IOException("Unexpected null data");
        }
        return res[0];
    }

    public void downloadFile(FileEntry fileEntry, String installFolder, String updateURL) throws Exception {
        String localFileName;
        // Only the last path segment names the local file. For example, "a/b/c.dat" is saved as
        // "c.dat" in installFolder.
        int idx = fileEntry.name.lastIndexOf("/");
        if (idx != -1) localFileName = fileEntry.name.substring(idx+1);
        else localFileName = fileEntry.name;

        String dstPath = new File(installFolder, localFileName).getAbsolutePath();
        // The server path keeps the full entry name plus ".gz". For example, base "U" and name
        // "a/c.dat" give "U/a/c.dat.gz?req=" followed by requestId.
        String url = String.format("%s/%s.gz?req=%s", updateURL, fileEntry.name, requestId);
        this.downloadFileEx(url, dstPath, fileEntry);
    }

    /**
     * Downloads a file with given URL and saves it to destFileName.
     *
     * @param fileURL         full path (URL path)
     * @param destFileName full path (system path)
     * @throws DownloaderException Throw custom exception if downloader internals throw an exception
     * @throws UserAbortException Throw custom exception if user decides to stop download session
     * @throws InterruptedException Thrown by semaphore is it raises an exception
     * @throws IOException Thrown if the downloaded file cannot be renamed
     */
    public void downloadFileEx(final String fileURL, final String destFileName, final FileEntry fileEntry)
            throws DownloaderException, InterruptedException, UserAbortException, IOException {

        final String[] res = {null};
        final int[] fsize = {0};

        this.si.setCallaback(new CancellableSource.Callbacks() {
            @Override
            public void beforeRead(long byteCount) throws IOException {
            }

            @Override
            public void afterRead(long bytesRead) throws IOException {
                // The wire bytes are capped by fileEntry.zipSize, while the saved file's length is
                // later compared with fileEntry.fileSize.
                if ( fileEntry.zipSize < (bytesRead + fsize[0]) ) {
                    // exceeds max file size, abort!
                    TextBuilder.begin("File ").append(fileEntry.name).append(" exceeds the expected size (").append(fileEntry.zipSize).append("B)").toString();
                    throw new IOException("Expected file size exceeded");
                }
                fsize[0] += bytesRead;
                totalDownloaded += bytesRead;
            }
        });

        Headers.Builder headersBuilder = new Headers.Builder();
        for (Map.Entry<String, String> entry: additionalHeaders.entrySet()) {
            headersBuilder.add(entry.getKey(), entry.getValue());
        }

        Request req = new Request.Builder()
                .url(fileURL)
                .headers(headersBuilder.build())
                .build();

        final Exception[] err = {null};
        final Semaphore semaphore = new Semaphore(0);
        Call call = httpClient.newCall(req);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                err[0] = e;
                semaphore.release();
            }

            @Override
            public void onResponse(Call call, Response response) {

                if ( !response.isSuccessful() ) {
                    if (err[0] == null) {
                        // Unlike downloadContent, an HTTP failure here is a plain IOException, so
                        // the status code does not reach the caller's DownloaderException.
                        err[0] = new IOException(String.format("Call failed with code=%d from %s", response.code(), fileURL));
                    }
                }
                else if (response.body() == null){
                    if ( err[0] == null )
                        err[0] = new IOException(TextBuilder.begin("Call failed, received null body from ").append(fileURL).toString());
                    }
                else {
                    // The body goes to destFileName plus ".tmp", so a partial or unverified
                    // download never overwrites the destination. The rename happens only after
                    // every check passes.
                    String tmpPath = TextBuilder.concat(new StringBuilder(), destFileName,".tmp");
                    File fscan = new File(tmpPath);
                    /** Got some reply **/
                    BufferedSink sink = null;
                    HashingSource hashingSource = null;
                    try {
                        sink = Okio.buffer(Okio.sink(fscan));
                        BufferedSource bodySource = response.body().source();
                        // SHA-256 is preferred when the entry has one and MD5 is the fallback. An
                        // entry with neither is rejected before any bytes are written.
                        if (!fileEntry.fileSha256.isEmpty()) {
                            hashingSource = HashingSource.sha256(bodySource);
                        }
                        else if (!fileEntry.fileMd5.isEmpty()) {
                            hashingSource = HashingSource.md5(bodySource);
                        }
                        else {
                            throw new FailedValidationException(fileEntry.name + " has no validation checksum");
                        }

                        // Streaming through the hashing source computes the digest while the
                        // temporary file is written, so the body is read only once.
                        sink.writeAll(hashingSource);
                        sink.close();
                    }
                    catch (Exception e) {
                            /** Use err[0] only when there was no previous error occurred **/
                            if (err[0] == null) err[0] = e;
                            response.close();
                            semaphore.release();
                            return;
                    }

                    String downHash = hashingSource.hash().hex();
                    // The file counts as corrupted if the digest that was chosen differs from the
                    // expected hex, ignoring case, or if the temporary file's length is not
                    // fileSize. Matching hashes do not excuse a wrong length.
                    boolean f_corrupted = ((!fileEntry.fileSha256.isEmpty()) && !downHash.equalsIgnoreCase(fileEntry.fileSha256)) ||
                                  (fileEntry.fileSha256.isEmpty() && !downHash.equalsIgnoreCase(fileEntry.fileMd5)) ||
                                                                                                         fscan.length() != fileEntry.fileSize;
                    if (f_corrupted) {
                        if (err[0] == null) {
                            err[0] = new FailedValidationException(fscan.getName() + " failed hash or size validation");
                        }
                    }
                    else {
                        /** The file has to be signature verified in the temporary location **/
                        boolean integrityStatus;
                        try {
                            // The signature check runs on the temporary path, before the rename. A
                            // missing native library surfaces as UnsatisfiedLinkError and is
                            // reported as a validation failure.
                            integrityStatus = SecurityCheck.checkIntegrity(tmpPath);
                        }
                        catch (UnsatisfiedLinkError e) {
                            e.getMessage();
                            err[0] = new FailedValidationException(TextBuilder.begin("Internal error while checking signature for ").append(fscan.getName()).toString());
                            response.close();
                            semaphore.release();
                            return;
                        }

                        if (!integrityStatus) {
                            if (err[0] == null) {
                                err[0] = new FailedValidationException(fscan.getName() + " failed signature check");
                            }
                            response.close();
                            semaphore.release();
                            return;
                        }
                        else {
                            String.format("Downloaded successfully %.2fKB", fscan.length() / KB);
                        }
                    }
                }

                response.close();
                semaphore.release();
            }
        });

        /**
         * Busy-wait loop which will bail out if user requested STOP
         */
        while (true) {
            // Unlike downloadContent, the stop flag is checked every 100 ms even while the call is
            // still running, so an abort takes effect within about one slice.
            boolean checkIfAcquired = semaphore.tryAcquire(100, TimeUnit.MILLISECONDS);
            if (stopRequested) {
                call.cancel();
                throw new UserAbortException("Force stop call");
            }
            if (!checkIfAcquired) {
                continue;
            }

            /**
             * Check why we bailed out
             */
            if (err[0] != null) {
                // Every recorded error, including validation failures, reaches the caller as a
                // DownloaderException with the original message only.
                throw new DownloaderException(err[0].getMessage());
            }
            /**
             * Successful download
             */
            File finalFile = new File(TextBuilder.join(destFileName, ".tmp"));
            // Success is reported only if the verified temporary file can be moved onto the final
            // name. File.renameTo returns false rather than throwing, so the result is checked
            // explicitly.
            if (!finalFile.renameTo(new File(destFileName))) {
                throw new IOException("Failed to rename file '" + destFileName + ".tmp' to '" + destFileName + "'");
            }
            /** mission accomplished **/
            break;
        }

    }

    /**
     *  Will download the .info file for the given module
     * @param module        the module to check
     * @param updateURL     a given update url, where the module files are located
     * @return the downloaded content index for the specified module
     * @throws InterruptedException  thrown by semaphore
     * @throws UserAbortException raised by successful stop requests
     * @throws DownloaderException raised by unsuccessful file download
     */
    public String downloadInfo(String module, String updateURL) throws InterruptedException, UserAbortException, DownloaderException, IOException {
        // The index lives under "idx/" as "MODULE.info.gz". It goes through downloadContent, so it
        // is limited to defaultMaxFileSizeDownload.
        String url = String.format("%s/idx/%s.info.gz?req=%s", updateURL, module, requestId);
        return downloadContent(url);
    }

    public long getTotalDownloadSize() {
        // Counts bytes since construction or the last initialize, across every download made in
        // between.
        return totalDownloaded;
    }

    public OkHttpClient getHttpClient(MavapiConfig config, DownloadInterceptor dnloadInterceptor) {
        CertificatePinner.Builder pinsList = new CertificatePinner.Builder();

        // Servers without pins are skipped, so connections to them are not pinned.
        for (MavapiConfig.UpdateServer server : config.getUpdateServers()) {
            List<String> sslPins = server.getSslPins();
            if (sslPins == null || sslPins.isEmpty()) {
                continue;
            }
            String hostname = server.getAddress();
            // An address with a scheme yields its host name. A bare host parses with no host, so
            // the address itself becomes the pin pattern.
            String domain = Uri.parse(hostname).getHost();
            if (domain != null) {
                hostname = domain;
            }

            for (String pin : sslPins) {
                for(String pattern : new String[]{ hostname }) {

                    String cp = pin;
                    if (pattern == null) {
                        throw new NullPointerException("pattern == null");
                    } else {

                        for (String pinValue : new String[]{cp}) {
                            // Each pin is added for the single host pattern, so one server can
                            // carry several accepted pins.
                            pinsList.add(pattern, pinValue);
                        }
                    }
                }
            }
        }

        // responses are not cached
        OkHttpClient.Builder httpClientBuilder = new OkHttpClient()
                .newBuilder()
                .connectTimeout(config.getConnectTimeout(), TimeUnit.SECONDS)
                .readTimeout(config.getReadTimeout(), TimeUnit.SECONDS)
                .cache(null)
                .certificatePinner(pinsList.build())
                .connectionPool(new ConnectionPool(1, 10, TimeUnit.SECONDS))
                .addInterceptor(dnloadInterceptor);

        // An HTTP proxy is used only when a non-empty proxy host is configured. Otherwise OkHttp's
        // default proxy selection applies.
        if (config.getProxyHost() != null && !config.getProxyHost().isEmpty()) {
            httpClientBuilder.proxy(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(config.getProxyHost(), config.getProxyPort())));
        }

        return httpClientBuilder.build();
    }
}
