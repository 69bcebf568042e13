/*
 * Loads and saves spawner records as a YAML list under the "spawners" key. load turns each map
 * entry into SpawnerData, coercing numbers and dropping unknown materials. Saves first flatten
 * every spawner into plain maps and lists using the same keys load reads, then hand the writing to
 * one background thread. saveAndWait shuts that thread down, so no asynchronous save can be queued
 * after it.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import net.byebye.donutSpawners.DonutSpawners;

import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Persists all spawners to plugins/DonutSpawners/spawners.yml.
 * <p>
 * The live spawner list is serialized on the caller's thread and written on a
 * single background thread. Writes land via a temp file plus atomic rename, so a
 * crash mid-write can't leave a truncated spawners.yml behind. The final save is
 * synchronous, and it first drains anything still queued so it can never be
 * overtaken by an older async write.
 */
public final class SpawnerStorage {

    private final DonutSpawners plugin;
    private final File dataFile;
    /**
     * A single thread runs queued writes in submission order. As a daemon it does not keep the JVM
     * alive if writes are still pending.
     */
    private final ExecutorService saveExecutor = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "DonutSpawners-save");
        thread.setDaemon(true);
        return thread;
    });

    public SpawnerStorage(DonutSpawners plugin) {
        this.plugin = plugin;
        this.dataFile = new File(plugin.getDataFolder(), "spawners.yml");
    }

    /** Reads the saved spawners, skipping (and logging) any broken entries. */
    public List<SpawnerData> load() {
        List<SpawnerData> loaded = new ArrayList<SpawnerData>();
        // A missing file yields an empty list rather than an error.
        if (!dataFile.exists()) return loaded;

        YamlConfiguration yaml = YamlConfiguration.loadConfiguration(dataFile);
        for (Map<?, ?> raw : yaml.getMapList("spawners")) {
            try {
                // A missing world becomes the text "null" through String.valueOf.
                String world = String.valueOf(raw.get("world"));
                // Missing numbers read as 0, and numeric text such as "12" is parsed. Non-numeric
                // text throws NumberFormatException, which is caught below and skips only this
                // entry.
                int x = toNumber(raw.get("x")).intValue();
                int y = toNumber(raw.get("y")).intValue();
                int z = toNumber(raw.get("z")).intValue();
                String type = SpawnerSettings.normalize(String.valueOf(raw.get("type")));
                // Stack sizes are clamped to at least 1, so a stored 0 or a missing stack loads as
                // 1.
                int count = Math.max(1, toNumber(raw.get("stack")).intValue());

                SpawnerData data = new SpawnerData(world, x, y, z, type, count);
                // Negative stored XP loads as 0.
                data.storedXp = Math.max(0L, toNumber(raw.get("xp")).longValue());

                if (raw.get("items") instanceof Map) {
                    Map<?, ?> items = (Map<?, ?>) raw.get("items");
                    for (Map.Entry<?, ?> item : items.entrySet()) {
                        Material material = Material.matchMaterial(String.valueOf(item.getKey()));
                        long amount = toNumber(item.getValue()).longValue();
                        // Unknown material names and non-positive amounts are dropped, while the
                        // other items still load.
                        if (material != null && amount > 0L) {
                            data.add(material, amount);
                        }
                    }
                }

                if (raw.get("filtered") instanceof List) {
                    for (Object value : (List<?>) raw.get("filtered")) {
                        Material material = Material.matchMaterial(String.valueOf(value));
                        if (material != null) {
                            data.filteredItems.add(material);
                        }
                    }
                }

                loaded.add(data);
            } catch (RuntimeException e) {
                // One bad entry must never wipe out the rest of the data.
                plugin.getLogger().warning("Skipped a broken spawner entry in spawners.yml: " + raw
                    + " (" + e + ")");
            }
        }
        return loaded;
    }

    private static Number toNumber(Object value) {
        if (value instanceof Number) return (Number) value;
        if (value == null) return 0;
        // Text is parsed as a double, so "3.7" later truncates to 3 through intValue or longValue.
        return Double.parseDouble(String.valueOf(value));
    }

    /** Snapshots the collection and writes it in the background. */
    public void saveAsync(Collection<SpawnerData> spawners) {
        List<Map<String, Object>> maps = toMaps(spawners); // serialization runs on the caller's thread
        // Once saveAndWait has shut the executor down, execute throws RejectedExecutionException
        // here.
        saveExecutor.execute(() -> writeFile(maps));
    }

    /**
     * Flushes all queued writes, then writes the given collection synchronously.
     * Call once at shutdown, after the spawner collection has stopped changing.
     */
    public void saveAndWait(Collection<SpawnerData> spawners) {
        // The spawners are serialized before waiting, so the final file reflects the collection as
        // it was when called.
        List<Map<String, Object>> maps = toMaps(spawners);
        // shutdown lets already queued writes finish but accepts no new ones. If the 10-second
        // wait runs out, the final write goes ahead anyway.
        saveExecutor.shutdown();
        try {
            saveExecutor.awaitTermination(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            // The interrupt flag is restored, and the final write still happens.
            Thread.currentThread().interrupt();
        }
        writeFile(maps);
    }

    private static List<Map<String, Object>> toMaps(Collection<SpawnerData> spawners) {
        List<Map<String, Object>> maps = new ArrayList<Map<String, Object>>(spawners.size());
        for (SpawnerData spawner : spawners) {
            // LinkedHashMap keeps the key order fixed in the YAML output.
            Map<String, Object> map = new LinkedHashMap<String, Object>();
            map.put("world", spawner.worldName);
            map.put("x", spawner.x);
            map.put("y", spawner.y);
            map.put("z", spawner.z);
            map.put("type", spawner.typeId);
            map.put("stack", spawner.count);
            map.put("xp", spawner.storedXp);

            Map<String, Object> items = new LinkedHashMap<String, Object>();
            for (Map.Entry<Material, Long> item : spawner.storage.entrySet()) {
                // Materials are stored by enum name, which load reads back through matchMaterial.
                items.put(item.getKey().name(), item.getValue());
            }
            map.put("items", items);

            List<String> filter = new ArrayList<String>();
            for (Material material : spawner.filteredItems) {
                filter.add(material.name());
            }
            map.put("filtered", filter);

            maps.add(map);
        }
        return maps;
    }

    /**
     * synchronized stops a background write and the final write from using the shared temp file at
     * the same time.
     */
    private synchronized void writeFile(List<Map<String, Object>> maps) {
        try {
            YamlConfiguration yaml = new YamlConfiguration();
            yaml.set("spawners", maps);

            File dir = dataFile.getParentFile();
            if (!dir.exists() && !dir.mkdirs()) {
                throw new IOException("cannot create " + dir);
            }

            // The temp file sits beside the target, so the rename stays on one filesystem.
            File temp = new File(dir, dataFile.getName() + ".tmp");
            Files.writeString(temp.toPath(), yaml.saveToString(), StandardCharsets.UTF_8);
            try {
                Files.move(temp.toPath(), dataFile.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            } catch (AtomicMoveNotSupportedException e) {
                // When an atomic rename is unsupported, a plain replacing move is used instead.
                Files.move(temp.toPath(), dataFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (Exception e) {
            // Errors are logged, not thrown. If writing the temp file fails, the existing
            // spawners.yml is left as it was.
            plugin.getLogger().severe("Could not save spawners.yml: " + e);
        }
    }
}
