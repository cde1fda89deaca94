/*
 * ORMLite entity for table tb_user holding one user's profile strings, a sid and a login flag,
 * with an id generated by the database. Every field has a column except scheme, which has no
 * setter and keeps its initial value on every instance. The full constructor does not take area,
 * bindFacebook or signature; those are filled only through their setters.
 */
package com.selbeno.loopinkit.model.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "tb_user")
public class DBUser {
    /**
     * Assigned by the database when the row is inserted; setId lets a caller target an existing
     * row, for example to update by id.
     */
    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField(columnName = "user_id")
    private String uid;
    @DatabaseField(columnName = "user_sid")
    private String sid;
    @DatabaseField(columnName = "user_name")
    private String userName;
    @DatabaseField(columnName = "user_nick")
    private String nickName;
    @DatabaseField(columnName = "user_avatar")
    private String avatar;
    @DatabaseField(columnName = "user_email")
    private String email;
    @DatabaseField(columnName = "user_gender")
    private String gender;
    @DatabaseField(columnName = "user_birthday")
    private String birthday;
    @DatabaseField(columnName = "user_area_id")
    private String areaId;
    @DatabaseField(columnName = "user_area")
    private String area;
    @DatabaseField(columnName = "user_level")
    private String level;
    /**
     * timeDiff, level and areaId are stored as Strings, so any numeric use needs parsing by the
     * caller.
     */
    @DatabaseField(columnName = "user_time_diff")
    private String timeDiff;
    @DatabaseField(columnName = "user_bind_facebook")
    private String bindFacebook;
    @DatabaseField(columnName = "user_signature")
    private String signature;
    /**
     * This field has no DatabaseField, so it is neither stored nor read. Because ORMLite builds
     * objects with the no-argument constructor, every loaded row still gets this initializer's
     * value.
     */
    private String scheme = "paramidasdk";
    /**
     * Saved in column is_login; it is read with isLogin() and written with setIsLogin() rather
     * than a get/set pair.
     */
    @DatabaseField(columnName = "is_login")
    private boolean isLogin;


    public DBUser() {
    }

    /**
     * Takes twelve values in this order, ending with the login flag. area, bindFacebook and
     * signature stay null, and id stays 0 until the row is inserted.
     */
    public DBUser(String uid, String sid, String userName, String nickName, String avatar, String email,
                  String gender, String birthday, String areaId, String level, String timeDiff, boolean isLogin) {
        this.uid = uid;
        this.sid = sid;
        this.userName = userName;
        this.nickName = nickName;
        this.avatar = avatar;
        this.email = email;
        this.gender = gender;
        this.birthday = birthday;
        this.areaId = areaId;
        this.level = level;
        this.timeDiff = timeDiff;
        this.isLogin = isLogin;
    }

    public String getArea() {
        return area;
    }

    public String getAreaId() {
        return areaId;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getBindFacebook() {
        return bindFacebook;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getEmail() {
        return email;
    }

    public String getGender() {
        return gender;
    }

    public int getId() {
        return id;
    }

    public String getLevel() {
        return level;
    }


    public String getNickName() {
        return nickName;
    }

    public String getScheme() {
        return scheme;
    }

    public String getSid() {
        return sid;
    }

    public String getSignature() {
        return signature;
    }

    public String getTimeDiff() {
        return timeDiff;
    }

    public String getUid() {
        return uid;
    }

    public String getUserName() {
        return userName;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public void setAreaId(String areaId) {
        this.areaId = areaId;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setBindFacebook(String bindFacebook) {
        this.bindFacebook = bindFacebook;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIsLogin(boolean isLogin) {
        this.isLogin = isLogin;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public void setTimeDiff(String timeDiff) {
        this.timeDiff = timeDiff;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public boolean isLogin() {
        return isLogin;
    }
}
