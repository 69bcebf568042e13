/*
 * Sends configurable chat messages and plays configurable sounds, both read from the plugin
 * config. A message comes from messages.<key>, gets its %name% placeholders filled and the
 * configured prefix, and is colorized. A sound comes from sounds.<key> with built-in defaults,
 * unless the player switched sounds off in their persistent data.
 */
package unnamed;

import java.util.Map;

import net.byebye.donutSpawners.DonutSpawners;

import org.bukkit.NamespacedKey;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.persistence.PersistentDataType;

public final class Feedback {
    private static final NamespacedKey soundsKey = new NamespacedKey("donutsettings", "sounds");

    public static void sendMessage(CommandSender sender, String key, String defaultMessage, Map<String, String> placeholders) {
        FileConfiguration config = DonutSpawners.getInstance().getConfig();
        // A configured value wins over defaultMessage. Setting it to an empty string silences that
        // message.
        String message = config.getString("messages." + key, defaultMessage);
        if (message == null || message.isEmpty()) {
            return;
        }

        if (placeholders != null) {
            for (Map.Entry<String, String> entry : placeholders.entrySet()) {
                // Replacement is literal and runs in map iteration order, so {amount=5} turns
                // "%amount% left" into "5 left".
                message = message.replace("%" + entry.getKey() + "%", entry.getValue());
            }
        }

        // The prefix is joined before colorizing, so color codes in both the prefix and the
        // message are translated in one pass.
        sender.sendMessage(ChatText.colorize(config.getString("messages.prefix", "&d&lSpawners &7» &r") + message));
    }

    public static void sendMessageDefault(CommandSender sender, String key, String defaultMessage) {
        sendMessage(sender, key, defaultMessage, null);
    }

    public static void playSound(Player player, String key) {
        // Per-player sound toggle stored under donutsettings:sounds (byte 0 = off; sounds default on).
        // A tag stored with a conflicting type is treated as "no setting" instead of breaking the sound.
        try {
            Byte soundsOn = player.getPersistentDataContainer().get(soundsKey, PersistentDataType.BYTE);
            // Only an explicit stored 0 silences. No tag (null) or any other byte lets the sound
            // play.
            if (soundsOn != null && soundsOn == 0) return;
        } catch (IllegalArgumentException ignored) {
            // No settings for this player, or the tag was registered with a conflicting type.
        }

        FileConfiguration config = DonutSpawners.getInstance().getConfig();
        // Name, volume and pitch are each read separately with their own fallback. A key with no
        // config entry plays the default name at volume 0.5 for "click" or 1.0 otherwise, with
        // pitch 1.0.
        SoundPlayer.play(player,
                config.getString("sounds." + key + ".name", defaultSound(key)),
                (float) config.getDouble("sounds." + key + ".volume", key.equals("click") ? 0.5D : 1.0D),
                (float) config.getDouble("sounds." + key + ".pitch", 1.0D));
    }

    private static String defaultSound(String key) {
        switch (key) {
            case "click":
                return "UI_BUTTON_CLICK";
            case "stack":
                return "BLOCK_ANVIL_PLACE";
            case "unstack":
                return "ENTITY_ITEM_PICKUP";
            case "sell":
                return "ENTITY_EXPERIENCE_ORB_PICKUP";
            case "collect-xp":
                return "ENTITY_PLAYER_LEVELUP";
            case "take":
                return "ENTITY_ITEM_PICKUP";
            case "error":
                return "ENTITY_VILLAGER_NO";
            default:
                // Unknown keys fall back to the name "NONE", which is passed to SoundPlayer like
                // any other name.
                return "NONE";
        }
    }
}
