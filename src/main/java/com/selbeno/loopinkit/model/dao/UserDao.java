/*
 * Keeps the locally stored user in the tb_user table through a single shared ORMLite DAO from
 * LoopinDB. getInstance creates the instance lazily with the application context from Loopin.
 * getUser picks one row as the current user, while insertUser, updateUser and deleteAllUser change
 * the table. SQL errors are printed and reported as -1 or null.
 */
package com.selbeno.loopinkit.model.dao;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.selbeno.loopinkit.Loopin;
import com.selbeno.loopinkit.model.bean.DBUser;
import com.selbeno.loopinkit.model.db.LoopinDB;

import java.sql.SQLException;
import java.util.Collections;
import java.util.List;

/**
 * The DBUser type operation class
 */
public class UserDao {
    private static volatile UserDao defaultUserDao;
    private Dao<DBUser,Integer> userDaoOpe;

    private LoopinDB loopinDB;

    private UserDao(Context context) {
        try {
            loopinDB = LoopinDB.getInstance(context);
            userDaoOpe = loopinDB.getDao(DBUser.class);
        }catch (SQLException e){
            e.printStackTrace();
        }
    }

    /**
     * get a singleton UserDao
     * @return  a DBUser DAO
     */
    public static UserDao getInstance() {
        // The volatile field is read again inside the lock, so only one UserDao is ever
        // constructed.
        UserDao userDao = defaultUserDao;
        if (userDao == null) {
            synchronized (UserDao.class){
                userDao = defaultUserDao;
                if (defaultUserDao == null) {
                    userDao = new UserDao(Loopin.getContext());
                    defaultUserDao = userDao;
                }
            }
        }
        return userDao;
    }

    /**
     * delete all users
     */
    public void deleteAllUser() {
        try {
            // Raw SQL that empties the whole table in one statement without loading any rows.
            userDaoOpe.executeRaw("delete from tb_user");
        }catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public DBUser getUser() {
        try {
            List<DBUser> users = userDaoOpe.queryForAll();
            if (users != null && users.size() > 0) {
                // Reversing the list makes the last row from queryForAll the result; for rows A,
                // B, C this returns C.
                Collections.reverse(users);
                return users.get(0);
            }
        }catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }


    public int insertUser(DBUser user) {
        int count = -1;
        try {
            count = userDaoOpe.create(user);
        }catch (SQLException e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * ORMLite's update matches on the entity's id field, so user should be a row that was read or
     * created before; returns -1 on error.
     */
    public int updateUser(DBUser user) {
        int count = -1;
        try {
            count = userDaoOpe.update(user);
        }catch (SQLException e) {
            e.printStackTrace();
        }
        return count;
    }


}
