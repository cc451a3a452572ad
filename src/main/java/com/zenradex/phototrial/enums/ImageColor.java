/*
 * Two image states, DISABLED first and ENABLED second by ordinal.
 */
package com.zenradex.phototrial.enums;

public enum ImageColor {
    DISABLED, ENABLED
}
