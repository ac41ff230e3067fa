/*
 * Loads the product table once, in the static initializer, from the asset PayConstant.json. Entry
 * i of its "items" array fills index i of all four arrays, so a product's id, price, title and
 * description share one index.
 */
package com.weltaria.ad;

import com.weltaria.common.UserApp;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

/**
 * The game's product table, from the asset PayConstant.json: index-aligned ids, prices, titles
 * and descriptions.
 */
public class PayConstant {

    /**
     * Empty until the load succeeds, and the arrays stay empty if the asset is missing or is not
     * valid JSON.
     */
    public static String[] PayItemIds = new String[0];
    public static String[] PayItemPrices = new String[0];
    public static String[] PayItemTitles = new String[0];
    public static String[] PayItemDescs = new String[0];

    static {
        InputStream in = null;
        try {
            in = UserApp.curApp().getAssets().open("PayConstant.json");
            // The "\\A" delimiter makes Scanner return the whole stream as one token; an empty
            // file throws NoSuchElementException, which the catch below logs.
            JSONArray items = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getJSONArray("items");
            int n = items.length();
            PayItemIds = new String[n];
            PayItemPrices = new String[n];
            PayItemTitles = new String[n];
            PayItemDescs = new String[n];
            // id and price use getString, which throws when either is missing, leaving that entry
            // and the later ones null in the already-sized arrays; title and desc fall back to ""
            // through optString.
            for (int i = 0; i < n; i++) {
                JSONObject item = items.getJSONObject(i);
                PayItemIds[i] = item.getString("id");
                PayItemPrices[i] = item.getString("price");
                PayItemTitles[i] = item.optString("title");
                PayItemDescs[i] = item.optString("desc");
            }
        } catch (Exception e) {
            UserApp.LogE("PayConstant", "no product table: " + e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
