package com.zalvatro.heziskined.result;

import com.zalvatro.heziskined.model.Image;

import java.util.List;

/**
 * The upload answer: the settings and the stored image.
 */
public class UploadImageResult {

    private Settings settings;

    private List<Image> data;

    public Settings getSettings() {
        return settings;
    }

    public List<Image> getData() {
        return data;
    }
}
