/*
 * Serializable holder for a start value and an end value, kept as strings, plus a playing flag
 * that starts false and changes only through setPlaying.
 */
package com.valnoto.yyb.book.grounding.model;

import java.io.Serializable;

public class RectinfoBean implements Serializable
{

    private String end;

    private String start;

    /**
     * Explicitly false, so a newly created or deserialized-without-value bean reports not playing.
     */
    private boolean isPlaying = false;

    public RectinfoBean() {
    }

    public String getEnd() {
        return end;
    }

    public String getStart() {
        return start;
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    public void setEnd(String end) {
        this.end = end;
    }

    public void setPlaying(boolean playing) {
        isPlaying = playing;
    }

    public void setStart(String start) {
        this.start = start;
    }
}
