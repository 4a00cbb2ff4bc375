package com.cyderel.mobile.mobilesecurity.db;

import java.util.Date;

/*
 * GPS entry class for the internal database
 *
 */
public class GPSEntry {
    /**
     * Fields share their names with the gps_locations_list columns in BGSQLiteOpenHelper. They are
     * public, so the setters are not the only way to change them.
     */
    public Date date;
    public int trackId;
    public double latitude;
    public double longitude;
    public String provider;
    public float accuracy;

    /**
     * The Date is kept by reference. Later changes to the caller's Date object show up in this
     * entry.
     */
    public GPSEntry(Date pDate, int pTrackId, double pLatitude, double pLongitude,
                    String pProvider, float pAccuracy) {

        date = pDate;
        accuracy = pAccuracy;
        latitude = pLatitude;
        longitude = pLongitude;
        provider = pProvider;
        trackId = pTrackId;
    }

    /**
     * @return the date
     */
    public Date getDate() {
        return date;
    }

    /**
     * @param date the date to set
     */
    public void setDate(Date date) {
        // Stores the reference as given; null is accepted.
        this.date = date;
    }

    /**
     * @return the trackid
     */
    public int getTrackID() {
        return trackId;
    }

    /**
     * @param trackid the trackid to set
     */
    public void setTrackID(int trackid) {
        this.trackId = trackid;
    }

    /**
     * @return the latitude
     */
    public double getLatitude() {
        return latitude;
    }

    /**
     * @param pLatitude the latitude to set
     */
    public void setLatitude(double pLatitude) {
        this.latitude = pLatitude;
    }

    /**
     * @return the longitude
     */
    public double getLongitude() {
        return longitude;
    }

    /**
     * @param pLongitude the longitude to set
     */
    public void setLongitude(double pLongitude) {
        this.longitude = pLongitude;
    }

    /**
     * @return the provider
     */
    public String getProvider() {
        return provider;
    }

    /**
     * @param pProvider the provider to set
     */
    public void setProvider(String pProvider) {
        this.provider = pProvider;
    }

    /**
     * @return the accuracy
     */
    public float getAccuracy() {
        return accuracy;
    }

    /**
     * @param quality the accuracy to set
     */
    public void setAccuracy(float quality) {
        // The value passed as quality becomes the accuracy.
        this.accuracy = quality;
    }
}
