package unnamed;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/** Text helpers for chat and item names. */
public final class ChatText {

    private ChatText() {
    }

    /** Turns &amp; colour and format codes into the section sign the client reads. */
    public static String colorize(String text) {
        return text == null ? null : text.replaceAll("&([0-9a-fk-orA-FK-OR])", "\u00A7$1");
    }

    /** "ZOMBIE_VILLAGER" and "cave_spider" become "Zombie Villager" and "Cave Spider". */
    public static String toTitleCase(String text) {
        StringBuilder result = new StringBuilder();
        for (String word : text.toLowerCase(Locale.ROOT).split("[_\\s]+")) {
            if (word.isEmpty()) {
                continue;
            }
            if (result.length() > 0) {
                result.append(' ');
            }
            result.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return result.toString();
    }

    /** Thousands grouped and at most two decimals: 1234 gives "1,234" and 3.14 gives "3.14". */
    public static String formatNumber(double value) {
        return new DecimalFormat("#,##0.##", DecimalFormatSymbols.getInstance(Locale.US)).format(value);
    }
}
