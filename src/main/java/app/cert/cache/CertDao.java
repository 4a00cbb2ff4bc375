package app.cert.cache;

import androidx.room.Dao;

/**
 * Room DAO type for the AVKCCert table. Its methods are in CertDaoImpl.
 */
@Dao
public interface CertDao {
}
