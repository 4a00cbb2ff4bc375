/*
 * Sends installed-APK records to a remote scan service over Retrofit and writes the returned
 * verdicts back into those records. initialize builds the shared ApcService, and the setters fill
 * the app name, version and id that scan embeds in every item; all of this static state is read
 * and written under lock. scan must follow initialize, otherwise it returns an empty list without
 * any call. Only records whose expiryTime is unset or past are sent, keyed by SHA-256, and each
 * reply entry updates every record carrying that hash.
 */
package com.brarilia.mavapi.apc.client;

import android.os.Build;

import com.brarilia.mavapi.MavapiAPC;
import com.brarilia.mavapi.MavapiAPCConfig;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import app.db.ApkRecord;

import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApcClient {
    public static final ApcClient instance = new ApcClient();

    /**
     * Guards every static field below, including service, so the setters, initialize and scan see
     * a consistent state.
     */
    public static final Object lock = new Object();
    public static String appName = "N/A";
    public static String appVersion = "N/A";
    public static String appId = "N/A";
    public static ApcService service = null;

    public static ApcClient getInstance() {
        return instance;
    }

    /**
     * Both values must be non-null and non-empty; otherwise neither changes, so name and version
     * always come from the same call.
     */
    public static void setAppNameAndVersion(String name, String version) {
        synchronized (lock) {
            if (name != null && !name.isEmpty() && version != null && !version.isEmpty()) {
                appName = name;
                appVersion = version;
            }
        }
    }

    public static void setAppId(String id) {
        synchronized (lock) {
            if (id != null && !id.isEmpty()) {
                appId = id;
            }
        }
    }

    /**
     * Can be called again to replace service, and it always returns true. Connections get a 3 s
     * connect timeout and a pool keeping at most 5 idle connections for 10 s. The base URL comes
     * from the mavapi.apc.baseUrl system property when it is set.
     */
    public static boolean initialize(MavapiAPCConfig config) {
        OkHttpClient.Builder client = new OkHttpClient.Builder()
                .connectTimeout(3, TimeUnit.SECONDS)
                .connectionPool(new ConnectionPool(5, 10, TimeUnit.SECONDS));

        if(config.getProxy() != null) {
            // The config's proxy host and port become an HTTP proxy for every request this client
            // makes.
            client.proxy(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(config.getProxy().getUrl(), config.getProxy().getPort())));
        }

        synchronized (lock) {
            service = new Retrofit.Builder()
                    .client(client.build())
                    .baseUrl(System.getProperty("mavapi.apc.baseUrl", "https://query-api.eu1.apc.example"))
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                    .create(ApcService.class);
        }

        return true;
    }

    public List<ApkRecord> scan(String clientKey, String userId, List<ApkRecord> records) throws MavapiAPC.MavapiAPCException {
        boolean lightweight = true;
        SdkInfo sdkInfo;
        synchronized (lock) {
            // Before initialize there is nothing to call, so a new empty list comes back rather
            // than the input list.
            if (service == null) {
                return new LinkedList<>();
            }

            sdkInfo = new SdkInfo(
                    Locale.getDefault().getLanguage(),
                    String.format("%s.%d", "2.6.0", 240),
                    appName,
                    appVersion,
                    appId);
        }

        DeviceInfo2 deviceInfo = new DeviceInfo2(
                Build.DEVICE,
                Build.MODEL,
                System.getProperty("os.arch"),
                Build.CPU_ABI,
                Build.VERSION.RELEASE);

        Gson gson = new Gson();
        JsonObject sha256 = new JsonObject();

        // Maps package name to hash so an item can point at its installer's APK; with duplicate
        // package names the later record wins.
        Map<String, String> sha_256_Tree = new HashMap<>();
        for(ApkRecord record : records){
            sha_256_Tree.put(record.packageName, record.sha256);
        }

        for (ApkRecord record : records) {
            // A record still inside its expiry window keeps its cached verdict and is left out of
            // the request.
            if (record.expiryTime != null && record.expiryTime > System.currentTimeMillis()) {
                continue;
            }

            // The installer's package name is looked up in the map, so parent_apk holds the
            // installer's hash only when the installer is itself among the records. Items are
            // keyed by hash, so two records with the same hash send a single item.
            ApkScanItem it = ApkScanItem.fromEntity(record, sha_256_Tree.get(record.packageInstaller), sdkInfo, deviceInfo);
            sha256.add(record.sha256, gson.toJsonTree(it));
            lightweight = false;
        }

        if (lightweight) {
            // no need for a service call if all records in the list are still valid
            return records;
        }

        UserMetadata metadata = new UserMetadata(userId);
        ScanRequest r = new ScanRequest(sha256, metadata, 0);
        Response<ScanRequest> response;
        try {
            synchronized (lock) {
                // The call runs synchronously inside the lock, so concurrent scans and initialize
                // wait for it to finish.
                response = service.query(clientKey, r).execute();
            }

            if (response.isSuccessful()) {
                ScanRequest responseBody = response.body();
                if (responseBody != null && responseBody.getSha256().isJsonObject()) {
                    Map<String, DetectionResult> resultMap = new HashMap<>();

                    // Each key of the reply's sha256 object is a hash, and its value is parsed as
                    // a DetectionResult.
                    for(Map.Entry<String, JsonElement> result : responseBody.getSha256().getAsJsonObject().entrySet()) {
                        DetectionResult obj = gson.fromJson(result.getValue(), DetectionResult.class);
                        resultMap.put(result.getKey(), obj);
                    }

                    long now = System.currentTimeMillis();
                    for (ApkRecord record : records) {
                        // Matching is by hash over all records, so records skipped as unexpired
                        // are also refreshed when the reply names their hash.
                        DetectionResult result = resultMap.get(record.sha256);

                        // updating record fields with scan result
                        if (result != null) {
                            record.category = result.category;
                            record.detectionName = result.detName != null ? result.detName : "";
                            // ttl is in seconds; ttl 3600 with now = 1,000,000 gives an expiryTime
                            // of 4,600,000 ms.
                            record.expiryTime = TimeUnit.SECONDS.toMillis(result.ttl) + now;
                        }
                    }
                }

                // The same list object is returned with matching records changed in place; records
                // absent from the reply keep their old fields.
                return records;
            }
            else {
                // 401 gets its own message; any other unsuccessful code is reported together with
                // the code.
                if (response.code() == 401) {
                    throw new MavapiAPC.MavapiAPCException("Unauthorized! Please use a valid API key!");
                }
                else {
                    throw new MavapiAPC.MavapiAPCException(response.code(), "Unsuccessful APC call!");
                }
            }

        }
        catch (IOException ex) {
            // Network and I/O failures surface as MavapiAPCException carrying only the original
            // message.
            throw new MavapiAPC.MavapiAPCException(ex.getMessage());
        }
    }
}
