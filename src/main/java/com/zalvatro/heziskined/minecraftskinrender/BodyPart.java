package com.zalvatro.heziskined.minecraftskinrender;

/**
 * The parts of the 3D character: each base part and its overlay layer.
 */
public enum BodyPart {
    HEAD, HAT, BODY, JACKET, LEFT_ARM, RIGHT_ARM, LEFT_SLEEVE, RIGHT_SLEEVE,
    LEFT_LEG, RIGHT_LEG, LEFT_LEG_OVERLAY, RIGHT_LEG_OVERLAY
}
