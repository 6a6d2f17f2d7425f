package com.cyvania.kernel;

import java.text.DecimalFormat;

/**
 * Number texts.
 */
public class SaNumberTools {
    /**
     * The value with at most the given number of decimals, trailing zeros dropped: 1.50 with 2
     * gives "1.5", 146.48 with 0 gives "146".
     */
    public String getCuteDouble(double value, int decimals) {
        StringBuilder pattern = new StringBuilder("0");
        if (decimals > 0) pattern.append('.');
        for (int i = 0; i < decimals; i++) pattern.append('#');
        return new DecimalFormat(pattern.toString()).format(value);
    }
}
