/*
 * Holds two clip bounds, the start and end of a clip. They are kept as strings and are never
 * parsed here, so callers must handle a null value and the text "null" before turning either into
 * a number.
 */
package com.zenradex.phototrial.models;

/**
 * A quiz's clip bounds in seconds, kept as the server's strings; either may be the text "null".
 */
public class VideoD {
    private String start;
    private String end;

    /**
     * Leaves both bounds null until the parser replaces this object.
     */
    public VideoD() {
    }

    /**
     * Both strings are stored as given, with no check that the start comes before the end.
     */
    public VideoD(String start, String end) {
        this.start = start;
        this.end = end;
    }

    public String getStart() {
        return start;
    }

    public String getEnd() {
        return end;
    }
}
