/*
 * Three background color choices, in ordinal order GRAY, GREEN, BLUE.
 */
package com.zenradex.phototrial.enums;

public enum BGColor {
    GRAY, GREEN, BLUE
}
