/*
 * Realm helpers that store and look up share records by a file's MD5. Each one runs its work
 * inside a transaction and cancels that transaction if an exception escapes.
 */
package com.melsatra.insta360air.util;

import com.melsatra.insta360air.log.Logger;
import com.melsatra.insta360air.model.share.DBShareInfo;
import com.melsatra.insta360air.service.community.DBHelper;

import io.realm.Realm;

public class AirDBHelper {
    private static final Logger sLogger = Logger.getLogger(DBHelper.class);

    /**
     * Returns the managed copy when the write succeeds. If the write fails, it returns the
     * unmanaged object built here, so the result is never null.
     */
    public static DBShareInfo dbAddShareInfo(Realm realm, String md5) {
        DBShareInfo dbShareInfo = new DBShareInfo();
        dbShareInfo.realmSet$fileMd5(md5);

        try {
            realm.beginTransaction();
            dbShareInfo = realm.copyToRealmOrUpdate(dbShareInfo);
            realm.commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
        }

        return dbShareInfo;
    }

    /**
     * Returns the first record whose fileMd5 equals md5. It returns null when nothing matches or
     * the query throws. A found object stays tied to the given realm.
     */
    public static DBShareInfo dbQueryShareInfo(Realm realm, String md5) {

        DBShareInfo dbShareInfo = null;

        try {
            realm.beginTransaction();
            dbShareInfo = realm.where(DBShareInfo.class)
                    .equalTo("fileMd5", md5)
                    .findFirst();
            realm.commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
        }

        return dbShareInfo;
    }


}
