package com.zalralor.devpackage.locations;

/**
 * What a location pin's snippet carries, as JSON: the balloon's title and image url
 * (LocationsBalloonOverlayView reads it back with Gson).
 */
public class MarkerSnippet {
    /**
     * Gson writes and reads these fields by name, so renaming one changes the snippet's JSON.
     */
    private String title;
    private String imgUrl;

    public MarkerSnippet(String title, String imgUrl) {
        this.title = title;
        this.imgUrl = imgUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getImgUrl() {
        return imgUrl;
    }
}
