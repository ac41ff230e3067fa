package com.weltaria.pay;

import com.weltaria.ad.PayConstant;

/**
 * The products of an SDK build, from the same product table as the game's (PayConstant).
 */
public class ProductConfigManager {

    private static final ProductConfigManager instance = new ProductConfigManager();

    public static ProductConfigManager getInstance() {
        return instance;
    }

    /** The product's config; empty values for a code that is not in the table. */
    public ProductConfig getProductConfig(String productCode) {
        // The titles, prices and descriptions are read at the same index, so those arrays must be
        // at least as long as PayItemIds and in its order.
        for (int i = 0; i < PayConstant.PayItemIds.length; i++) {
            // A null table id would throw here; a null productCode only finds no match.
            if (PayConstant.PayItemIds[i].equals(productCode)) {
                return new ProductConfig(PayConstant.PayItemTitles[i], PayConstant.PayItemPrices[i], PayConstant.PayItemDescs[i]);
            }
        }
        // Empty strings, never null, so callers can use the values without a null check.
        return new ProductConfig("", "", "");
    }

    public static class ProductConfig {
        private final String productName;
        private final String price;
        private final String productDesc;

        ProductConfig(String productName, String price, String productDesc) {
            this.productName = productName;
            this.price = price;
            this.productDesc = productDesc;
        }

        public String getProductName() {
            return productName;
        }

        public String getPrice() {
            return price;
        }

        public String getProductDesc() {
            return productDesc;
        }
    }
}
