/*
 * Stand-in for Google Analytics v2 (not served by any registry), written for this app: an
 * e-commerce transaction and its items.
 */
package com.google.analytics.tracking.android;

import java.util.ArrayList;
import java.util.List;

public class Transaction {

    public final String transactionId;
    public final long totalCostInMicros;
    public final String affiliation;
    public final long shippingCostInMicros;
    /**
     * The transaction's values sit in public fields, while the Google Analytics v2 Transaction
     * keeps them private behind getters such as getTransactionId and getItems.
     */
    public final List<Item> items = new ArrayList<Item>();

    private Transaction(Builder builder) {
        transactionId = builder.transactionId;
        totalCostInMicros = builder.totalCostInMicros;
        affiliation = builder.affiliation;
        shippingCostInMicros = builder.shippingCostInMicros;
    }

    public void addItem(Item item) {
        items.add(item);
    }

    public static class Builder {
        private final String transactionId;
        private final long totalCostInMicros;
        private String affiliation;
        private long shippingCostInMicros;

        public Builder(String transactionId, long totalCostInMicros) {
            this.transactionId = transactionId;
            this.totalCostInMicros = totalCostInMicros;
        }

        public Builder setAffiliation(String affiliation) {
            this.affiliation = affiliation;
            return this;
        }

        public Builder setShippingCostInMicros(long shippingCostInMicros) {
            this.shippingCostInMicros = shippingCostInMicros;
            return this;
        }

        public Transaction build() {
            return new Transaction(this);
        }
    }

    public static class Item {
        public final String sku;
        public final String name;
        public final long priceInMicros;
        public final long quantity;

        private Item(Builder builder) {
            sku = builder.sku;
            name = builder.name;
            priceInMicros = builder.priceInMicros;
            quantity = builder.quantity;
        }

        public static class Builder {
            private final String sku;
            private final String name;
            private final long priceInMicros;
            private final long quantity;

            public Builder(String sku, String name, long priceInMicros, long quantity) {
                this.sku = sku;
                this.name = name;
                this.priceInMicros = priceInMicros;
                this.quantity = quantity;
            }

            public Item build() {
                return new Item(this);
            }
        }
    }
}
