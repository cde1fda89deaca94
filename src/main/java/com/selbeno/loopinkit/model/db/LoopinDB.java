/*
 * SQLite helper for the Loopin.db database at schema version 1, built on ORMLite's
 * OrmLiteSqliteOpenHelper. onCreate creates the DBUser, GPInfo, DBMsg and DBCountry tables when
 * the database is first created. getDao hands out DAOs cached per entity class, so repeated calls
 * for one class share the same DAO. getInstance keeps a single helper, which the DAO singletons
 * use.
 */
package com.selbeno.loopinkit.model.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.selbeno.loopinkit.model.bean.DBCountry;
import com.selbeno.loopinkit.model.bean.DBMsg;
import com.selbeno.loopinkit.model.bean.DBUser;
import com.selbeno.loopinkit.model.bean.GPInfo;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class LoopinDB extends OrmLiteSqliteOpenHelper {

    private static final String DB = "Loopin.db";
    /**
     * onUpgrade has an empty body, so raising this number leaves the existing tables as they are.
     */
    private static final int VERSIONCODE = 1;

    /**
     * Keyed by Class.getSimpleName(), so entity classes with the same simple name in different
     * packages would share one entry.
     */
    private Map<String, Dao>daos = new HashMap<>();

    private static volatile LoopinDB defaultDB;


    public LoopinDB(Context context) {
        super(context, DB, null, VERSIONCODE);
    }

    private void createTable(ConnectionSource cs) {
        // All four creates share one try, so a failure on one table skips the tables after it and
        // the error is only printed.
        try {
			TableUtils.createTable(cs, DBUser.class);
			TableUtils.createTable(cs, GPInfo.class);
			TableUtils.createTable(cs, DBMsg.class);
			TableUtils.createTable(cs, DBCountry.class);
        }catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the first caller's context is kept, and the public constructor can still create helpers
     * outside this singleton.
     */
    public static LoopinDB getInstance(Context context) {
        LoopinDB loopinDB = defaultDB;
        if (loopinDB == null) {
            synchronized (LoopinDB.class) {
                loopinDB = defaultDB;
                if (defaultDB == null) {
                    loopinDB = new LoopinDB(context);
                    defaultDB = loopinDB;
                }
            }
        }
        return loopinDB;
    }

    @Override
    public void close() {
        Iterator<String> iterator = daos.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            Dao dao = daos.get(key);
        }
        super.close();
    }

    @Override
    public synchronized Dao getDao(Class clazz) throws SQLException {
        Dao dao = null;
        String className = clazz.getSimpleName();
        if (daos.containsKey(className)) {
            dao = daos.get(className);
        }
        if (dao == null) {
            dao = super.getDao(clazz);
            daos.put(className,dao);
        }
        return dao;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        createTable(connectionSource);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {

    }
}
