/*
 * Turns server JSON into Category objects, each holding an id, a display name and a cover image
 * address built from that id. parseFromJsonArray parses a whole array string and hands each
 * element to parseFromJson, keeping only the ones that parse.
 */
package com.talsavex.ximage.model;

import android.text.TextUtils;

import com.talsavex.ximage.MyApplication;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Category {

    private static final String KEY_ID = "id";
    private static final String KEY_NAME = "desc";
    /**
     * Stays -1 on a Category made with the no-argument constructor, such as the placeholder dice
     * row that LeftListFragment inserts.
     */
    private int id = -1;
    private String name;
    private String coverURL;


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCoverURL() {
        return coverURL;
    }

    public void setCoverURL(String coverURL) {
        this.coverURL = coverURL;
    }

    public static Category parseFromJson(JSONObject json) {

        Category category = null;
        try {
            category = new Category();
            category.setId(json.getInt(KEY_ID));
            String name = json.getString(KEY_NAME);
            if (!TextUtils.isEmpty(name)) {
                // The desc field may hold several comma-separated names, and
                // MyApplication.LANGUAGE_CODE picks one by index. With "A,B" and code 1 the name
                // becomes "B"; with code 2 the index is out of range and the whole string "A,B" is
                // kept.
                String[] names = name.split(",");
                if ((name != null)
                        && MyApplication.LANGUAGE_CODE < names.length) {
                    name = names[MyApplication.LANGUAGE_CODE];
                }
            }
            category.setName(name);
            // The cover address is derived from the id alone, so it is only meaningful once KEY_ID
            // has been read.
            String coverURL = String.format(
                    "http://images.example/data/cover/%d.jpg",
                    category.getId());
            category.setCoverURL(coverURL);
        } catch (JSONException e) {
            e.printStackTrace();
            category = null;
        }
        return category;
    }

    public static List<Category> parseFromJsonArray(String categoriesJsonData) {
        // Returns an empty list, never null, for null or malformed input. An element that is not
        // an object ends the loop, but entries added before it are kept.
        List<Category> list = new ArrayList<Category>(0);
        if (categoriesJsonData != null) {
            try {
                JSONArray array = new JSONArray(categoriesJsonData);
                if (array != null && array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject json = array.getJSONObject(i);
                        if (json != null) {
                            Category c = Category.parseFromJson(json);
                            if (c != null) {
                                list.add(c);
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }
}
