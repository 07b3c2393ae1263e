/*
 * A plain holder for any entry in the skin lists. Flags and ids record where the entry came from:
 * the server fields, the assets flag with assets_id, or the dailyFree flag with daily_free_id.
 * Server values are kept as strings with snake_case names. id has no setter here.
 */
package com.zalvatro.heziskined.model;

/**
 * A skin of the lists: from the server (id, skin_name, is_premium, special_tag, category_id), a
 * daily free skin, or one bundled in the assets.
 */
public class SkinVerification {

    private long id;

    private String skin_name;

    /**
     * Defaults to "0", so an entry whose source never sets this field reads "0", for example one
     * built for an asset skin.
     */
    private String is_premium = "0";

    private String special_tag = "0";

    private String category_id;

    /**
     * assets and dailyFree start false, so an entry counts as a server skin unless one of them is
     * set.
     */
    private boolean assets;

    private String assets_id;

    private boolean dailyFree;

    /**
     * A String, unlike the long id, so it is compared as text.
     */
    private String daily_free_id;

    public long getId() {
        return id;
    }

    public String getSkin_name() {
        return skin_name;
    }

    public void setSkin_name(String skin_name) {
        this.skin_name = skin_name;
    }

    public String getIs_premium() {
        return is_premium;
    }

    public void setIs_premium(String is_premium) {
        this.is_premium = is_premium;
    }

    public String getSpecial_tag() {
        return special_tag;
    }

    public void setSpecial_tag(String special_tag) {
        this.special_tag = special_tag;
    }

    public String getCategory_id() {
        return category_id;
    }

    public void setCategory_id(String category_id) {
        this.category_id = category_id;
    }

    public boolean isAssets() {
        return assets;
    }

    public void setAssets(boolean assets) {
        this.assets = assets;
    }

    public String getAssets_id() {
        return assets_id;
    }

    public void setAssets_id(String assets_id) {
        this.assets_id = assets_id;
    }

    public boolean isDailyFree() {
        return dailyFree;
    }

    public void setDailyFree(boolean dailyFree) {
        this.dailyFree = dailyFree;
    }

    public String getDaily_free_id() {
        return daily_free_id;
    }

    public void setDaily_free_id(String daily_free_id) {
        this.daily_free_id = daily_free_id;
    }
}
