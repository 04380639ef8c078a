/*
 * Rounds half up to the given scale as plain text: 250.5 at scale 2 gives "250.50".
 */
package kd.tmc.bei.common.helper;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class BeiHelper {

    public static String formatDecimal(BigDecimal amount, int scale) {
        return amount.setScale(scale, RoundingMode.HALF_UP).toPlainString();
    }
}
