package unnamed;

import java.util.Locale;

import org.bukkit.Sound;
import org.bukkit.entity.Player;

/** Plays a sound by its name. */
public final class SoundPlayer {

    private SoundPlayer() {
    }

    /** "NONE", an empty name or one that is not a sound plays nothing. */
    public static void play(Player player, String name, float volume, float pitch) {
        if (name == null || name.isBlank() || name.equalsIgnoreCase("NONE")) {
            return;
        }
        try {
            player.playSound(player.getLocation(), Sound.valueOf(name.trim().toUpperCase(Locale.ROOT)), volume, pitch);
        } catch (IllegalArgumentException unknown) {
            // not a sound on this server version
        }
    }
}
