package unnamed;

import java.util.Locale;

/** Writes text in the small capitals that the default menu titles use. */
public final class SmallCaps {

    // a to z; s, q and x have no small capital in the titles and stay as they are.
    private static final String LETTERS = "ᴀʙᴄᴅᴇꜰɢʜɪᴊᴋʟᴍɴᴏᴘqʀsᴛᴜᴠᴡxʏᴢ";

    private SmallCaps() {
    }

    public static String toSmallCaps(String text) {
        StringBuilder result = new StringBuilder();
        for (char c : text.toLowerCase(Locale.ROOT).toCharArray()) {
            result.append(c >= 'a' && c <= 'z' ? LETTERS.charAt(c - 'a') : c);
        }
        return result.toString();
    }
}
