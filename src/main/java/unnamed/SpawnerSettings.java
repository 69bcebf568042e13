/*
 * Reads the plugin config into public fields. Numbers are clamped to minimums, and mode strings
 * are parsed into enums that fall back to a default with a logged warning. load() rebuilds the
 * prices map, keyed by matched material, and the entities map, keyed by normalized type id,
 * parsing each entity's xp range and drop lines through EntityConfig. Until load() runs, the enum
 * fields are null, both maps are empty, and getEntity returns a zero-xp, no-drop entry.
 * itemCapacity and xpCapacity scale the per-spawner limits by stack size.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.byebye.donutSpawners.DonutSpawners;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;

/**
 * Everything configurable about spawners, loaded straight from the config.
 */
public final class SpawnerSettings {

    public enum BreakMode { STACK, ONE }
    public enum StorageMode { GIVE, DELETE }
    public enum ExplosionMode { PROTECT, DROP, DESTROY }

    private final DonutSpawners plugin;

    public int maxStack;
    public int intervalSeconds;
    public int mobsPerSpawner;
    public double activationRange;

    public long itemsPerSpawner;
    public long xpPerSpawner;

    public double menuMaxDistance;

    public boolean requirePickaxe;
    public boolean requireSilkTouch;
    public BreakMode breakMode;
    public boolean giveToInventory;
    public StorageMode storageMode;
    public long maxStorageItems;

    public boolean naturalMineable;
    public boolean adoptOnStack;
    public boolean blockSpawnEggs;
    public ExplosionMode explosionMode;

    public boolean useDonutShop;
    public Map<Material, Double> prices = Collections.emptyMap();

    public Map<String, EntityConfig> entities = Collections.emptyMap();

    public SpawnerSettings(DonutSpawners plugin) {
        this.plugin = plugin;
    }

    public void load() {
        FileConfiguration config = plugin.getConfig();

        // Each clamp turns 0 or a negative into the floor, so a max-stack of 0 becomes 1 and an
        // interval of -5 becomes 1 second.
        maxStack = Math.max(1, config.getInt("spawners.max-stack", 1000));
        intervalSeconds = Math.max(1, config.getInt("spawners.interval-seconds", 20));
        mobsPerSpawner = Math.max(1, config.getInt("spawners.mobs-per-spawner", 1));
        activationRange = Math.max(0.0, config.getDouble("spawners.activation-range", 16.0));

        itemsPerSpawner = Math.max(1, config.getLong("spawners.storage.items-per-spawner", 576));
        // A floor of 0 is allowed here, which makes xpCapacity 0 for every stack size.
        xpPerSpawner = Math.max(0, config.getLong("spawners.storage.xp-per-spawner", 2000));

        menuMaxDistance = config.getDouble("spawners.menu-max-distance", 10.0);

        requirePickaxe = config.getBoolean("spawners.break.require-pickaxe", true);
        requireSilkTouch = config.getBoolean("spawners.break.require-silk-touch", true);
        // The default string and the fallback enum agree, so a missing key and an unreadable value
        // both end up as STACK.
        breakMode = parseEnum(BreakMode.class, config.getString("spawners.break.mode", "STACK"), BreakMode.STACK);
        giveToInventory = config.getBoolean("spawners.break.give-to-inventory", true);
        storageMode = parseEnum(StorageMode.class, config.getString("spawners.break.storage", "GIVE"), StorageMode.GIVE);
        maxStorageItems = Math.max(0, config.getLong("spawners.break.max-storage-items", 2304));

        naturalMineable = config.getBoolean("spawners.natural-spawners.mineable", true);
        adoptOnStack = config.getBoolean("spawners.natural-spawners.adopt-on-stack", true);

        blockSpawnEggs = config.getBoolean("spawners.block-spawn-eggs", true);
        explosionMode = parseEnum(ExplosionMode.class, config.getString("spawners.explosions", "PROTECT"), ExplosionMode.PROTECT);

        useDonutShop = config.getBoolean("worth.use-donutshop", true);

        // The map is built locally and assigned once at the end, so the prices field is replaced
        // in one step instead of being filled in place.
        Map<Material, Double> loadedPrices = new EnumMap<>(Material.class);
        ConfigurationSection pricesSection = config.getConfigurationSection("prices");
        if (pricesSection != null) {
            for (String key : pricesSection.getKeys(false)) {
                Material material = Material.matchMaterial(key);
                if (material == null) {
                    plugin.getLogger().warning("prices: unknown material '" + key + "', skipped.");
                    continue;
                }
                // A key whose value is not numeric still gets an entry, using getDouble's default
                // of 0.0.
                loadedPrices.put(material, pricesSection.getDouble(key));
            }
        }
        prices = loadedPrices;

        Map<String, EntityConfig> loadedEntities = new LinkedHashMap<>();
        ConfigurationSection entitiesSection = config.getConfigurationSection("entities");
        if (entitiesSection != null) {
            for (String name : entitiesSection.getKeys(false)) {
                // An entity key whose value is a plain value instead of a section is skipped
                // without a warning.
                ConfigurationSection section = entitiesSection.getConfigurationSection(name);
                if (section == null) {
                    continue;
                }
                // Type ids are normalized so config keys and lookups match.
                String id = normalize(name);
                String displayName = section.getString("name", ChatText.toTitleCase(id));
                // String.valueOf lets xp be written either as a number such as 5 or as a string
                // range, and a missing key reads as "0".
                int[] xp = EntityConfig.parseRange(String.valueOf(section.get("xp", "0")));
                if (xp == null) {
                    plugin.getLogger().warning("entities." + name + ".xp is not a number or range; using 0.");
                    xp = new int[]{0, 0};
                }
                List<EntityConfig.Drop> drops = new ArrayList<>();
                for (String raw : section.getStringList("drops")) {
                    EntityConfig.Drop drop = EntityConfig.parseDrop(raw);
                    if (drop == null) {
                        plugin.getLogger().warning("entities." + name + ": bad drop '" + raw + "' (expected \"MATERIAL min-max chance%\"), skipped.");
                    } else {
                        drops.add(drop);
                    }
                }
                // Two keys that normalize to the same id, such as "PIG" and "minecraft:pig",
                // collide; the later one replaces the earlier but keeps the earlier one's
                // insertion position.
                loadedEntities.put(id, new EntityConfig(id, displayName, xp[0], xp[1], List.copyOf(drops)));
            }
        }
        // The wrapper is read-only, so callers cannot change the loaded entities; load() replaces
        // the whole map instead.
        entities = Collections.unmodifiableMap(loadedEntities);
    }

    /* ---------- helpers ---------- */

    /** "minecraft:Pig " and "PIG" and "pig" must all be the same key. */
    public static String normalize(String id) {
        // For example, "minecraft:Pig " is trimmed and lowercased to "minecraft:pig", then
        // stripped to "pig". Other namespaces are kept, so "mod:pig" stays "mod:pig".
        String normalized = id.trim().toLowerCase(Locale.ROOT);
        if (normalized.startsWith("minecraft:")) {
            normalized = normalized.substring("minecraft:".length());
        }
        return normalized;
    }

    public EntityConfig getEntity(String typeId) {
        EntityConfig config = entities.get(typeId);
        // An unknown type gets a fresh fallback on every call that is not stored in the map: the
        // name is title-cased from the id, xp is 0 and there are no drops.
        return config != null ? config : new EntityConfig(typeId, ChatText.toTitleCase(typeId), 0, 0, List.of());
    }

    public String getEntityName(String typeId) {
        return getEntity(typeId).getName();
    }

    /** Total item buffer for a stack size. Saturates instead of overflowing. */
    public long itemCapacity(int stack) {
        // With the default 576 items per spawner, a stack of 1000 gives 576000. A product past
        // Long.MAX_VALUE returns Long.MAX_VALUE instead of wrapping to a negative.
        return multiplySaturated(itemsPerSpawner, stack);
    }

    public long xpCapacity(int stack) {
        return multiplySaturated(xpPerSpawner, stack);
    }

    private static long multiplySaturated(long a, long b) {
        try {
            return Math.multiplyExact(a, b);
        } catch (ArithmeticException overflow) {
            return Long.MAX_VALUE;
        }
    }

    /**
     * Tolerant enum read: the config is server-editable, so a typo must warn and fall back
     * rather than throwing at load.
     */
    private static <E extends Enum<E>> E parseEnum(Class<E> type, String raw, E fallback) {
        if (raw == null) {
            return fallback;
        }
        try {
            // Input is trimmed and uppercased first, so " one " parses as ONE.
            return Enum.valueOf(type, raw.trim().toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException invalid) {
            // The static method has no plugin field, so it logs through the shared instance.
            DonutSpawners.getInstance().getLogger().warning(
                    "'" + raw + "' is not one of " + java.util.Arrays.toString(type.getEnumConstants())
                            + "; using " + fallback + ".");
            return fallback;
        }
    }
}
