package com.cyvania.kernel;

import java.text.DateFormat;
import java.util.Date;

/**
 * Date and time texts in the default locale.
 */
public class SaDateTools {
    /**
     * The date of the given millis, with the time of day when bWithTime is true.
     */
    public String getSmartDT(long millis, boolean bWithTime) {
        DateFormat df = bWithTime
                ? DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT)
                : DateFormat.getDateInstance(DateFormat.MEDIUM);
        return df.format(new Date(millis));
    }
}
