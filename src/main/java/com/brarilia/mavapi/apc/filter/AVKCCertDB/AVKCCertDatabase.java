/*
 * Declares a Room database whose only entity is CertRecord, at schema version 1, and exposes the
 * record access object through certDao().
 */
package com.brarilia.mavapi.apc.filter.AVKCCertDB;

import app.cert.cache.CertDao;
import app.cert.cache.CertRecord;

import androidx.room.Database;
import androidx.room.RoomDatabase;

/**
 * AVKCCert database.
 */
@Database(entities = {CertRecord.class}, version = 1, exportSchema = false)
abstract public class AVKCCertDatabase extends RoomDatabase {

    public abstract CertDao certDao();

}
