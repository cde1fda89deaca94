/*
 * ORMLite entity for table tb_country that stores a country id, a name and an image string, each
 * in its own named column.
 */
package com.selbeno.loopinkit.model.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "tb_country")
public class DBCountry {
    /**
     * Primary key assigned by the database on insert; the three-argument constructor leaves it at
     * 0, and there is no setter.
     */
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField(columnName = "country_id")
    private String countryId;
    @DatabaseField(columnName = "country_name")
    private String name;
    @DatabaseField(columnName = "country_image")
    private String image;

    /**
     * ORMLite needs a no-argument constructor to build objects from the rows it reads.
     */
    public DBCountry() {
    }

    public DBCountry(String countryId, String name, String image) {
        this.countryId = countryId;
        this.name = name;
        this.image = image;
    }


    public String getCountryId() {
        return countryId;
    }

    public int getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public String getName() {
        return name;
    }
}
