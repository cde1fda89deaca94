/*
 * Serializable product catalogue in two levels. Each category holds a name, a type and its
 * Commodity list. Each Commodity holds an id, icon, name, price, currency, description and a
 * PayExtInfo. The whole category list is put into an Intent extra as one Serializable object
 * before the product screen opens.
 */
package com.selbeno.loopinkit.model.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A product category of /product/list; type "1" is sold through Google Play.
 */
public class Commodities implements Serializable {
    private String name;
    private String type;
    private List<Commodity> products;

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public List<Commodity> getProducts() {
        return products;
    }

    /**
     * Also Serializable, because each category carries its products with it when the category goes
     * into the Intent extra.
     */
    public static class Commodity implements Serializable {
        private String id;
        private String icon;
        private String name;
        /**
         * The price is text rather than a number, and it always travels with its currency string.
         */
        private String amount;
        private String currency;
        private String description;
        private PayExtInfo ext_info;

        public String getId() {
            return id;
        }

        public String getIcon() {
            return icon;
        }

        public String getName() {
            return name;
        }

        public String getAmount() {
            return amount;
        }

        public String getCurrency() {
            return currency;
        }

        public String getDescription() {
            return description;
        }

        public PayExtInfo getExt_info() {
            return ext_info;
        }
    }
}
