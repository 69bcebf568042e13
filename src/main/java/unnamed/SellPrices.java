package unnamed;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.Map;

import net.byebye.donutSpawners.DonutSpawners;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Resolves the sell price of an item from DonutShop's sell multiplier GUI files.
 * <p>
 * Prices are merged across every file (later files in name order win) and loaded
 * off the main thread.
 */
public final class SellPrices {

    private final DonutSpawners plugin;
    // Read on the main thread by every GUI, set asynchronously by reloadPrices.
    private volatile Map<Material, Double> prices = Collections.emptyMap();

    public SellPrices(DonutSpawners plugin) {
        this.plugin = plugin;
    }

    public void reloadPrices() {
        if (!plugin.getSpawnerSettings().useDonutShop) {
            prices = Collections.emptyMap();
            return;
        }

        File scopesDir = new File(plugin.getDataFolder().getParentFile(), "DonutShop/Sell/Gui's/Multiplier");

        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            Map<Material, Double> merged = new EnumMap<Material, Double>(Material.class);
            File[] scopes = scopesDir.isDirectory()
                ? scopesDir.listFiles((dir, name) -> name.endsWith(""))
                : null;
            if (scopes != null) {
                Arrays.sort(scopes, Comparator.comparing(File::getName)); // stable pick when duplicates exist
                for (File scope : scopes) {
                    try {
                        YamlConfiguration yaml = YamlConfiguration.loadConfiguration(scope);
                        ConfigurationSection allowed = yaml.getConfigurationSection("allowed-types");
                        if (allowed == null) continue;
                        for (String key : allowed.getKeys(false)) {
                            Material material = Material.matchMaterial(key);
                            if (material != null) {
                                merged.put(material, allowed.getDouble(key + ".price-per-unit"));
                            }
                        }
                    } catch (Exception e) {
                        plugin.getLogger().warning("Could not read DonutShop prices from " + scope.getName() + ": " + e.getMessage());
                    }
                }
            }
            prices = Collections.unmodifiableMap(merged);
            if (!merged.isEmpty()) {
                plugin.getLogger().info("Loaded " + merged.size() + " sell prices from DonutShop.");
            }
        });
    }

    /**
     * The sell price for a material: a positive price from the loaded DonutShop
     * prices, otherwise the configured shop price, otherwise 0.
     */
    public double sellPrice(Material material) {
        Double price = prices.get(material);
        if (price != null && price > 0) return price;
        Double shopPrice = plugin.getSpawnerSettings().prices.get(material);
        return shopPrice != null && shopPrice > 0 ? shopPrice : 0.0;
    }

    public boolean hasPrices() {
        return !prices.isEmpty();
    }
}
