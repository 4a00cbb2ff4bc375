/*
 * Takes one location fix per start request, stores it in the gps_locations_list table and, when
 * uploads are allowed and a device link is stored, posts it to that device's locations resource.
 * onStartCommand checks for an enabled provider and fine-location permission and asks for a single
 * update on the main looper; the listener passes the fix to report and ends that start request. A
 * 401, 404 or 422 reply turns off server uploads for the whole app.
 */
package com.cyderel.mobile.mobilesecurity.gpstrackerandlocation;

import android.Manifest;
import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import com.cyderel.account.AccountTools;
import com.cyderel.account.LicenseTools;
import com.cyderel.mobile.mobilesecurity.AppUtils;
import com.cyderel.mobile.mobilesecurity.db.BGSQLiteOpenHelper;
import com.cyderel.mobile.mobilesecurity.db.GPSEntry;
import com.cyderel.mobile.mobilesecurity.retrofit.ServiceFactory;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Date;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Started by the main screen's tracking alarm and by the locate/track commands: takes one location
 * fix, stores it with the current track id ("trackid") and posts it to the device's locations.
 */
public class GPSLocationTrackerService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LocationManager lm = (LocationManager) getSystemService(LOCATION_SERVICE);
        // With enabledOnly true, getBestProvider returns only an enabled provider, or null when
        // none is on; a missing LocationManager is handled the same way.
        String provider = lm == null ? null : lm.getBestProvider(new Criteria(), true);
        if (provider == null || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        // The callback runs on the main thread, so report's database write and the enqueue call
        // happen there too.
        lm.requestSingleUpdate(provider, new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                report(new GPSEntry(new Date(location.getTime()), AppUtils.getInstance().getIntPrefByName(GPSLocationTrackerService.this, "trackid"),
                        location.getLatitude(), location.getLongitude(), location.getProvider(), location.getAccuracy()));
                // stopSelf(startId) stops the service only if no later start request has arrived,
                // so an overlapping request keeps it running until its own fix comes.
                stopSelf(startId);
            }

            @Override
            public void onStatusChanged(String p, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String p) {
            }

            @Override
            public void onProviderDisabled(String p) {
            }
        }, Looper.getMainLooper());
        // If the process is killed before a fix arrives, the request is not delivered again.
        return START_NOT_STICKY;
    }

    private void report(GPSEntry entry) {
        ContentValues values = new ContentValues();
        // The fix time is stored as epoch milliseconds, the same value sent as the JSON "date".
        values.put(BGSQLiteOpenHelper.COLUMN_GPS_DATE, entry.getDate().getTime());
        values.put(BGSQLiteOpenHelper.COLUMN_GPS_TRACKID, entry.getTrackID());
        values.put(BGSQLiteOpenHelper.COLUMN_GPS_LATITUDE, entry.getLatitude());
        values.put(BGSQLiteOpenHelper.COLUMN_GPS_LONGITUDE, entry.getLongitude());
        values.put(BGSQLiteOpenHelper.COLUMN_GPS_PROVIDER, entry.getProvider());
        values.put(BGSQLiteOpenHelper.COLUMN_GPS_ACCURACY, entry.getAccuracy());
        // A fresh helper is opened for one insert and closed right after, so no connection is held
        // between starts.
        BGSQLiteOpenHelper db = new BGSQLiteOpenHelper(this);
        db.getWritableDatabase().insert("gps_locations_list", null, values);
        db.close();

        // An empty href means no device link is stored; the fix then stays only in the local
        // table.
        String deviceHref = getSharedPreferences("license.dat", MODE_PRIVATE).getString("device_id_href", "");
        if (deviceHref.isEmpty() || !AccountTools.isShouldUploadDataOnAmis(this)) {
            return;
        }
        try {
            JSONObject location = new JSONObject().put("date", entry.getDate().getTime()).put("trackId", entry.getTrackID())
                    .put("latitude", entry.getLatitude()).put("longitude", entry.getLongitude())
                    .put("provider", entry.getProvider()).put("accuracy", (double) entry.getAccuracy());
            // The body is {"locations": [one object]}, posted to the href followed by
            // "/locations".
            RequestBody body = RequestBody.create(MediaType.parse("application/json"), new JSONObject().put("locations", new JSONArray().put(location)).toString());
            ServiceFactory.getApiServiceInstance(LicenseTools.getUserNameStored(this), LicenseTools.getPasswd(this), this)
                    .postLocations(deviceHref + "/locations", body).enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            int code = response.code();
                            // These codes clear the shared upload flag, which also stops
                            // UploadSchedulerService's uploads until something sets it again;
                            // other codes leave the flag unchanged.
                            if (code == 401 || code == 404 || code == 422) {
                                AccountTools.setShouldUploadDataOnAmis(GPSLocationTrackerService.this, false);
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
