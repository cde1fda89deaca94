package com.selbeno.loopinkit.model.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of /order/paychannels.
 */
public class PayChannels implements Serializable {
    private List<PayChannel> pay_channel;

    public List<PayChannel> getPay_channel() {
        return pay_channel;
    }

    /**
     * channel is "gp" for Google Play, the telco of a card channel, or another channel name;
     * productId is the Google Play SKU.
     */
    public static class PayChannel implements Serializable {
        private String id;
        private String channel;
        private String productId;
        private String logo;

        public String getId() {
            return id;
        }

        public String getChannel() {
            return channel;
        }

        public String getProductId() {
            return productId;
        }

        public String getLogo() {
            return logo;
        }
    }
}
