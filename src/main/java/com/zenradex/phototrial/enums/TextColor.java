/*
 * Three text color choices, ordered GRAY, BLACK, BLUE by ordinal.
 */
package com.zenradex.phototrial.enums;

public enum TextColor {
    GRAY, BLACK, BLUE
}
