/*
 * Shortens a URL with one blocking HTTP POST of a JSON body to Google's URL shortener, then reads
 * the id field of the JSON reply.
 */
package com.weltarix.android.utils;

import android.util.Log;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class GooglManager {

    private static final String TAG = "GooglManager";
    private static final String SHORTENER_URL = "https://www.googleapis.com/urlshortener/v1/url";

    /**
     * Asks Google's URL shortener for a short URL.
     *
     * @return the short URL, or null on any failure
     */
    public static String shortenUrl(String url) {
        try {
            HttpPost post = new HttpPost(SHORTENER_URL);
            JSONObject request = new JSONObject();
            request.put("longUrl", url);
            // Encoded as UTF-8, so non-ASCII characters in the URL reach the service unchanged.
            StringEntity entity = new StringEntity(request.toString(), "UTF-8");
            entity.setContentType("application/json");
            post.setEntity(entity);
            HttpResponse response = new DefaultHttpClient().execute(post);
            String json = EntityUtils.toString(response.getEntity(), "UTF-8");
            // Only status 200 counts as success. Any other status returns null without parsing the
            // body.
            if (response.getStatusLine().getStatusCode() != 200) {
                return null;
            }
            return new JSONObject(json).getString("id");
        } catch (Exception e) {
            Log.e(TAG, "could not shorten " + url, e);
            return null;
        }
    }
}
