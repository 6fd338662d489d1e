/*
 * Holds one photo's id and three URLs of different sizes. All of them are set through setters, but
 * only the low-resolution URL can be read back.
 */
package com.weltarix.android.models;

/**
 * One venue photo (from Instagram or Foursquare) in three sizes.
 */
public class InstagramImage {

    private String id;
    private String thumbUrl;
    private String lowUrl;
    private String standardUrl;

    public void setId(String id) {
        this.id = id;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public String getLowUrl() {
        return lowUrl;
    }

    public void setLowUrl(String lowUrl) {
        this.lowUrl = lowUrl;
    }

    public void setStandardUrl(String standardUrl) {
        this.standardUrl = standardUrl;
    }
}
