package com.zalvatro.heziskined.model;

/**
 * An image stored on the server by an upload.
 */
public class Image {

    private String image_url;

    public String getImage_url() {
        return image_url;
    }
}
