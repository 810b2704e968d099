// Stand-in for the host platform's class.
package kd.ebg.receipt.common.framework.utils;

public class CurrencyUtils {
    public static String convert2Bank(String currency) {
        return currency;
    }
}
