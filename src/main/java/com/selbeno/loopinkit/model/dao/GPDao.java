/*
 * Stores and looks up GPInfo rows through one shared ORMLite DAO taken from the LoopinDB helper.
 * getInstance builds the single instance on first use, and every method then works through
 * gpDaoOpe. deleteInfo first calls queryByKey to find the row by its gp_id column, then deletes
 * that entity. SQL errors are only printed and come back as -1 or null instead of being thrown.
 */
package com.selbeno.loopinkit.model.dao;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.selbeno.loopinkit.model.bean.GPInfo;
import com.selbeno.loopinkit.model.db.LoopinDB;

import java.sql.SQLException;
import java.util.List;

/**
 * The GPInfo type operation class
 */
public class GPDao {

    /**
     * Volatile so the double-checked locking in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile GPDao defaultGPDao;
    private Dao<GPInfo,Integer> gpDaoOpe;

    private LoopinDB loopinDB;

    /**
     * If getDao throws, gpDaoOpe stays null and the error is only printed.
     */
    private GPDao(Context context) {
        try {
            loopinDB = LoopinDB.getInstance(context);
            gpDaoOpe = loopinDB.getDao(GPInfo.class);
        }catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * The context is used only on the first call; later callers get the same instance whatever
     * context they pass.
     */
    public static GPDao getInstance(Context context) {
        GPDao gpDao = defaultGPDao;
        if (gpDao == null) {
            synchronized (GPDao.class){
                gpDao = defaultGPDao;
                if (defaultGPDao == null) {
                    gpDao = new GPDao(context);
                    defaultGPDao = gpDao;
                }
            }
        }
        return gpDao;
    }

    public int deleteInfo(String orderId) {
        // Stays -1 when no row matches orderId or the delete throws; otherwise it holds ORMLite's
        // count of deleted rows.
        int count = -1;
        GPInfo info = queryByKey(orderId);
        if (info != null) {
            try {
                count = gpDaoOpe.delete(info);
            }catch (SQLException e){
                e.printStackTrace();
            }
        }
        return count;
    }

    /**
     * query all data in the table
     * @return list of GPInfos, or null if there are none
     */
    public List<GPInfo> getInfos() {
        try {
            List<GPInfo> lists = gpDaoOpe.queryForAll();
            if (lists != null && lists.size() > 0) {
                return lists;
            }
        }catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    public int insertInfo(GPInfo info) {
        int count = -1;
        try {
            count = gpDaoOpe.create(info);
        }catch (SQLException e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * query a GPInfo by its gp_id
     * @param orderId gp_id value
     * @return the first matching GPInfo, or null
     */
    public GPInfo queryByKey(String orderId) {
        try {
            // When several rows share this gp_id, only the first one in query order is returned.
            List<GPInfo> lists = gpDaoOpe.queryBuilder().where().eq("gp_id",orderId).query();
            if (lists != null && lists.size() > 0) {
                return lists.get(0);
            }
        }catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }


}
