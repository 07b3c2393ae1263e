/*
 * Holds app-wide settings as public static fields: address prefixes for remote skin sources,
 * layout sizes and margins, and item counts per category split into boy, girl and special groups.
 * None of the fields is final, so any code can reassign them at runtime and every reader in the
 * process then sees the new value. The literals below are only starting values.
 */
package com.zalvatro.heziskined.utils;

public class AppConstants {

    /**
     * Each address prefix ends with a slash, so a caller can append a path segment or name
     * directly.
     */
    public static String apiBaseUrl = "http://www.skins.example/api/pifuShuangcengforminecraft/v21/";
    public static String mcApiSkinUrl = "https://mcapi.ca/rawskin/";
    public static String crafatarSkinUrl = "https://crafatar.com/skins/";
    public static String minotarSkinUrl = "https://minotar.net/skin/";


    public static int cardWidth = 29;
    public static int cardHeight = 268;
    public static int cardMarginLeft = 0;
    public static int cardMarginTop = 0;
    public static int cardMarginRight = 0;
    /**
     * Counts come in boy, girl and special groups per category (skin, eyes, hat, hair, jacket,
     * pants). Glasses has a single count, and pants uses specialPantsMax in place of a special
     * count.
     */
    public static int boySkinCount = 45;
    public static int girlSkinCount = 27;
    public static int specialSkinCount = 185;

    public static int toolbarMarginLeft = 0;
    public static int toolbarMarginTop = 0;
    public static int toolbarMarginRight = 0;
    public static int boyEyesCount = 35;
    public static int girlEyesCount = 31;
    public static int specialEyesCount = 73;

    public static int brushMarginLeft = 0;
    public static int glassesCount = 8;
    public static int brushMarginRight = 0;
    public static int brushPaddingLeft = 0;
    public static int brushPaddingTop = 0;
    public static int boyHatCount = 25;

    public static int girlHatCount = 16;
    public static int specialHatCount = 75;

    public static int previewMarginLeft = 0;
    public static int previewMarginTop = 0;
    public static int previewMarginRight = 0;
    public static int boyHairCount = 12;
    public static int girlHairCount = 58;
    public static int specialHairCount = 227;

    public static int pagerMarginLeft = 0;
    public static int pagerMarginTop = 0;
    public static int pagerMarginRight = 0;
    public static int boyJacketCount = 48;
    public static int girlJacketCount = 74;
    public static int specialJacketCount = 479;

    public static int dialogMarginLeft = 0;
    public static int dialogMarginTop = 0;
    public static int dialogMarginRight = 0;
    public static int boyPantsCount = 45;
    public static int girlPantsCount = 70;
    public static int dialogWidth = 432;
    public static int specialPantsMax = 432;

    public static int gridColumns = 1;
    public static int gridItemSize =244;
    public static int gridSpacing = 1;

    public static String defaultIconName = "ic_skin";
    /**
     * The part number dress-up shows for the selected category (0 for none).
     */
    public static int maxUndoSteps = 10;
    /**
     * Starts true; because the field is not final, it can be switched off at runtime for the rest
     * of the process.
     */
    public static boolean showAds = true;
}
