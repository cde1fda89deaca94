/*
 * ORMLite entity for table tb_gp_info, storing a purchase string, its signature, an order value
 * and a channel id. Each row gets an id generated by the database, and every field has a setter,
 * so a saved object can be changed and written back.
 */
package com.selbeno.loopinkit.model.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "tb_gp_info")
public class GPInfo {
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField(columnName = "gp_purchase")
    private String purchase;
    @DatabaseField(columnName = "gp_signature")
    private String signature;
    /**
     * The field is named order but maps to column gp_id, so queries that use column names must say
     * gp_id.
     */
    @DatabaseField(columnName = "gp_id")
    private String order;
    @DatabaseField(columnName = "gp_channel_id")
    private String channelId;

    public GPInfo() {
    }

    /**
     * Arguments follow the column order: purchase, signature, order, channelId. id stays 0 until
     * the object is inserted.
     */
    public GPInfo(String purchase, String signature, String order, String channelId) {
        this.purchase = purchase;
        this.signature = signature;
        this.order = order;
        this.channelId = channelId;
    }

    public String getChannelId() {
        return channelId;
    }

    public int getId() {
        return id;
    }

    public String getOrder() {
        return order;
    }

    public String getPurchase() {
        return purchase;
    }

    public String getSignature() {
        return signature;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public void setPurchase(String purchase) {
        this.purchase = purchase;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }
}
