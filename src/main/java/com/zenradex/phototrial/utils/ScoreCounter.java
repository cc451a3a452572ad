/*
 * Declares an empty public class with no fields or methods.
 */
package com.zenradex.phototrial.utils;

public class ScoreCounter {
}
