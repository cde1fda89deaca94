/*
 * Serializable entry holding a name, an int type and a Commodities.Commodity product. Java
 * serialization of this object also serializes the product, so it fails if that Commodity object
 * is not serializable.
 */
package com.selbeno.loopinkit.model.bean;

import java.io.Serializable;

public class ProductList implements Serializable {
    private String name;

    private int type;

    public String getName() {
        return name;
    }

    public Commodities.Commodity getProducts() {
        return products;
    }

    public int getType() {
        return type;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setProducts(Commodities.Commodity products) {
        this.products = products;
    }

    public void setType(int type) {
        this.type = type;
    }

    private Commodities.Commodity products;
}
