/*
 * Turns user-typed amount text into a positive whole number, or -1 on any failure. It trims,
 * lowercases and strips commas. It then peels off an optional k, m or b suffix as a multiplier,
 * parses the rest as a double and floors the product.
 */
package unnamed;

import java.util.Locale;

/** Parses amount text such as "64", "1.5k", or "2m" without locale-sensitive number parsing. */
public final class AmountParser {

    /** Returns the parsed positive amount, or -1 when the text is invalid. */
    public static long parseAmount(String text) {
        if (text == null) {
            return -1L;
        }
        String value = text.trim().toLowerCase(Locale.ROOT).replace(",", "");
        if (value.isEmpty()) {
            return -1L;
        }

        double multiplier = 1.0;
        // Only the last character is checked, so "1.5k" gives multiplier 1000 and text "1.5". A
        // lone "k" leaves empty text, which fails to parse and returns -1.
        switch (value.charAt(value.length() - 1)) {
            case 'k':
                multiplier = 1_000.0;
                break;
            case 'm':
                multiplier = 1_000_000.0;
                break;
            case 'b':
                multiplier = 1_000_000_000.0;
                break;
            default:
                break;
        }
        if (multiplier != 1.0) {
            value = value.substring(0, value.length() - 1);
        }

        try {
            double parsed = Double.parseDouble(value) * multiplier;
            // This rejects NaN and anything under 1, so "0.5" gives -1. An infinite result from
            // "Infinity" exceeds the upper bound and is rejected too. Traced: "1.5k" gives 1500.0,
            // and floor returns 1500.
            if (Double.isNaN(parsed) || parsed < 1.0 || parsed > 4_611_686_018_427_387_903D) {
                return -1L;
            }
            return (long) Math.floor(parsed);
        } catch (NumberFormatException e) {
            return -1L;
        }
    }
}
