package com.pelnorex.rcCommunicator.enums;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * SimpleDateFormat patterns: DATE_TIME for display, DATE_T_TIME for the RcCloud JSON dates.
 */
public enum DateFormatEnum {
    DATE_TIME("yyyy-MM-dd HH:mm"),
    DATE_T_TIME("yyyy-MM-dd'T'HH:mm:ss");

    private final String formatString;

    DateFormatEnum(String formatString) {
        this.formatString = formatString;
    }

    public String getFormatString() {
        return formatString;
    }

    /** A new formatter each time, since SimpleDateFormat is not thread-safe. */
    public SimpleDateFormat getFormat() {
        return new SimpleDateFormat(formatString, this == DATE_T_TIME ? Locale.US : Locale.getDefault());
    }
}
