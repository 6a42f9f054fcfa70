/*
 * Maps server JSON into Image objects that carry a thumbnail address and a full-size address. Each
 * address is formed by putting a fixed host in front of the relative path from the JSON.
 * parseFromJsonArray walks an array string and uses parseFromJson for each element.
 */
package com.talsavex.ximage.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Image {

    private static final String KEY_THUMB = "thumb";
    private static final String KEY_FULL = "path";
    private String thumbURL;
    private String fullURL;

    public String getThumbURL() {
        return thumbURL;
    }

    public void setThumbURL(String thumbURL) {
        this.thumbURL = thumbURL;
    }

    public String getFullURL() {
        return fullURL;
    }

    public void setFullURL(String fullURL) {
        this.fullURL = fullURL;
    }

    public static Image parseFromJson(JSONObject json) {
        Image image = null;
        try {
            image = new Image();

            // Both keys are required: if either thumb or path is absent, getString throws and the
            // image is dropped as null.
            image.setThumbURL(String.format(
                    "http://images.example/%s",
                    json.getString(KEY_THUMB)));
            image.setFullURL(String.format(
                    "http://images.example/%s",
                    json.getString(KEY_FULL)));

        } catch (JSONException e) {
            e.printStackTrace();
            image = null;
        }
        return image;
    }

    public static List<Image> parseFromJsonArray(String jsonArrayStr) {
        // Returns an empty list, not null, for null or malformed input. Elements that fail to
        // parse are skipped, and a non-object element stops the loop with earlier images kept.
        List<Image> list = new ArrayList<Image>(0);
        if (jsonArrayStr != null) {
            try {
                JSONArray array = new JSONArray(jsonArrayStr);
                if (array != null && array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject json = array.getJSONObject(i);
                        if (json != null) {
                            Image image = Image.parseFromJson(json);
                            if (image != null) {
                                list.add(image);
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
