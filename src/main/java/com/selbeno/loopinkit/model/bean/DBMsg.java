/*
 * ORMLite entity for table tb_message, keyed by a generated id, storing a sid with new_message and
 * new_member strings. sdkEntryRedDot has a getter and setter but no DatabaseField, so it is not
 * saved and is null on loaded rows.
 */
package com.selbeno.loopinkit.model.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "tb_message")
public class DBMsg {
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField(columnName = "msg_sid")
    private String sid;
    @DatabaseField(columnName = "msg_new_message")
    private String new_message;
    @DatabaseField(columnName = "msg_new_member")
    private String new_member;
    private String sdkEntryRedDot;

    public DBMsg() {
    }

    /**
     * The parameter order is sid, new_member, new_message, which differs from the field order, so
     * callers must pass member before message.
     */
    public DBMsg(String sid, String new_member, String new_message) {
        this.sid = sid;
        this.new_member = new_member;
        this.new_message = new_message;
    }


    public int getId() {
        return id;
    }

    public String getNew_member() {
        return new_member;
    }

    public String getNew_message() {
        return new_message;
    }

    public String getSdkEntryRedDot() {
        return sdkEntryRedDot;
    }

    public String getSid() {
        return sid;
    }

    /**
     * Setting the id lets a caller point an object at an existing row before an update.
     */
    public void setId(int id) {
        this.id = id;
    }

    public void setNew_member(String new_member) {
        this.new_member = new_member;
    }

    public void setNew_message(String new_message) {
        this.new_message = new_message;
    }

    public void setSdkEntryRedDot(String sdkEntryRedDot) {
        this.sdkEntryRedDot = sdkEntryRedDot;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

}
