/*
 * Serializable holder for a text style: a title, a color string, a size, a bold flag, and line and
 * letter spacing. It is read and written only through plain getters and setters.
 */
package com.cyrovia.md5.record;

import app.StringDecoder;

import java.io.Serializable;

public class StyleEntity implements Serializable {
    private String title;
    /**
     * The default color string comes from StringDecoder; every constructor except the
     * four-argument one keeps it.
     */
    private String fontColor = StringDecoder.decode(new byte[]{}, new byte[]{});
    private int fontSize = 20;
    private boolean isBold = true;
    private float lineSpace = 1f;
    private float letterSpace = 0f;


    public StyleEntity() {
    }

    /**
     * Sets only the title; the size stays 20, bold stays true, and the spacings stay 1 and 0.
     */
    public StyleEntity(String title) {
        this.title = title;
    }

    /**
     * The spacing fields are not parameters, so they keep their defaults of 1 and 0.
     */
    public StyleEntity(String title, String fontColor, int fontSize, boolean isBold) {
        this.title = title;
        this.fontColor = fontColor;
        this.fontSize = fontSize;
        this.isBold = isBold;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getFontColor() {
        return fontColor;
    }

    public void setFontColor(String fontColor) {
        this.fontColor = fontColor;
    }

    public int getFontSize() {
        return fontSize;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public boolean isBold() {
        return isBold;
    }

    public void setBold(boolean bold) {
        isBold = bold;
    }

    public float getLineSpace() {
        return lineSpace;
    }

    public void setLineSpace(float lineSpace) {
        this.lineSpace = lineSpace;
    }

    public float getLetterSpace() {
        return letterSpace;
    }

    public void setLetterSpace(float letterSpace) {
        this.letterSpace = letterSpace;
    }
}
