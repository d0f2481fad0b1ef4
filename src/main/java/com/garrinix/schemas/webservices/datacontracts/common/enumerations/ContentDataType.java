/*
 * Pairs each content data type with its wire string; value() returns it and fromValue looks the
 * constant up by that string.
 */
package com.garrinix.schemas.webservices.datacontracts.common.enumerations;

public enum ContentDataType {

    DEFAULT("Default"),
    TEXT("Text"),
    RICH_TEXT_FORMAT("RichTextFormat"),
    IMAGE_JPG("ImageJPG"),
    IMAGE_GIF("ImageGIF"),
    IMAGE_BMP("ImageBMP"),
    IMAGE_PNG("ImagePNG"),
    WORD_DOC("WordDoc"),
    HTML("HTML"),
    PDF("PDF"),
    URI("URI"),
    UNMAPPED("Unmapped");
    private final String value;

    ContentDataType(String v) {
        value = v;
    }

    public final String value() {
        return value;
    }

    /**
     * Matching is exact, so "Html" fails where "HTML" succeeds; failures, null included, throw
     * IllegalArgumentException.
     */
    public static ContentDataType fromValue(String v) {
        for (ContentDataType c : ContentDataType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
