package unnamed;

import java.io.File;
import java.io.IOException;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.byebye.donutSpawners.DonutSpawners;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Shares one license key among the family's plugins through a file in the server's plugins folder,
 * so a key linked in one of them is picked up by the others.
 */
public final class SharedLicenseLookup {

    // How often the shared file is read again: once a minute.
    private static final long CHECK_TICKS = 20L * 60L;

    private final DonutSpawners plugin;
    private final Supplier<String> currentKey;
    private final Predicate<String> isBlank;
    private final Consumer<String> onSharedKey;
    private final File file;

    public SharedLicenseLookup(DonutSpawners plugin, Supplier<String> currentKey, Predicate<String> isBlank,
                               Consumer<String> onSharedKey) {
        this.plugin = plugin;
        this.currentKey = currentKey;
        this.isBlank = isBlank;
        this.onSharedKey = onSharedKey;
        this.file = new File(plugin.getDataFolder().getParentFile(), "shared-license.yml");
    }

    /** The shared key; "" when there is none or it is a placeholder. */
    public String readKey() {
        String key = YamlConfiguration.loadConfiguration(file).getString("license-key", "").trim();
        return isBlank.test(key) ? "" : key;
    }

    public String sourceName() {
        return "plugins/" + file.getName();
    }

    /** Hands a shared key that differs from this plugin's key to the callback. */
    public void check() {
        String shared = readKey();
        if (!shared.isEmpty() && !shared.equals(currentKey.get())) {
            onSharedKey.accept(shared);
        }
    }

    /** Shares a key linked in this plugin. */
    public void saveKey(String key) {
        YamlConfiguration yaml = YamlConfiguration.loadConfiguration(file);
        yaml.set("license-key", key.trim());
        try {
            yaml.save(file);
        } catch (IOException e) {
            plugin.getLogger().warning("Could not share the license key: " + e.getMessage());
        }
    }

    public void start() {
        Bukkit.getScheduler().runTaskTimer(plugin, this::check, CHECK_TICKS, CHECK_TICKS);
    }
}
