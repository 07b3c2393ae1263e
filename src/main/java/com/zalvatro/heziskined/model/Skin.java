package com.zalvatro.heziskined.model;

import java.util.ArrayList;

/**
 * A saved skin: its id, the stored bitmaps (table skins) and the last edited bitmap (table
 * work_skins), each as PNG bytes.
 */
public class Skin {

    private String imageId;

    private ArrayList<byte[]> skinBitMaps = new ArrayList<>();

    private byte[] editedSkinBitMap;

    public String getImageId() {
        return imageId;
    }

    public void setImageId(String imageId) {
        this.imageId = imageId;
    }

    public ArrayList<byte[]> getSkinBitMaps() {
        return skinBitMaps;
    }

    public void setSkinBitMaps(ArrayList<byte[]> skinBitMaps) {
        this.skinBitMaps = skinBitMaps;
    }

    public byte[] getEditedSkinBitMap() {
        return editedSkinBitMap;
    }

    public void setEditedSkinBitMap(byte[] editedSkinBitMap) {
        this.editedSkinBitMap = editedSkinBitMap;
    }
}
