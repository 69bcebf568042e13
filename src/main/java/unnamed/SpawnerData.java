package unnamed;

import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.bukkit.Material;
import org.bukkit.block.Block;

/**
 * A tracked spawner: position, type, stack size and stored items.
 */
public final class SpawnerData {

    // world name and block position
    final String worldName;
    final int x;
    final int y;
    final int z;

    /**
     * Built as world;x;y;z, so world "world" at 10, 64, -3 gives "world;10;64;-3".
     */
    final String key;

    String typeId;
    int count;

    long storedXp;

    // items stored in the spawner
    // LinkedHashMap keeps insertion order
    final Map<Material, Long> storage = new LinkedHashMap<>();
    /**
     * isFiltered() only checks this set.
     */
    final Set<Material> filteredItems = EnumSet.noneOf(Material.class);

    int ticks;

    SpawnerData(String worldName, int x, int y, int z, String typeId, int count) {
        this.worldName = worldName;
        this.x = x;
        this.y = y;
        this.z = z;
        this.key = makeKey(worldName, x, y, z);
        this.typeId = typeId;
        this.count = count;
    }

    static String makeKey(String worldName, int x, int y, int z) {
        return worldName + ";" + x + ";" + y + ";" + z;
    }

    static String keyOf(Block block) {
        return makeKey(block.getWorld().getName(), block.getX(), block.getY(), block.getZ());
    }

    public String getTypeId() {
        return typeId;
    }

    public int getCount() {
        return count;
    }

    public long getStoredXp() { return storedXp; }

    public Map<Material, Long> getStorage() {
        // This is a read-only view; changes go through take and add.
        return Collections.unmodifiableMap(storage);
    }

    public boolean isFiltered(Material material) {
        return filteredItems.contains(material);
    }

    // how many of a material are currently stored.
    public long getStored(Material material) {
        Long stored = storage.get(material);
        // A material that is not in the map counts as 0.
        return stored == null ? 0 : stored;
    }

    public long getTotalStored() {
        long total = 0;
        for (Long stored : storage.values()) total += stored;
        return total;
    }

    // store helpers

    // takes up to max items out.
    long take(Material material, long max) {
        long stored = getStored(material);
        // A negative max is treated as 0. With 40 stored, max 64 takes 40 and removes the entry,
        // while max 10 leaves 30.
        long taken = Math.min(stored, Math.max(0, max));
        if (taken <= 0) return 0;
        // Emptied entries are removed, and add ignores non-positive amounts, so these helpers
        // never leave a zero or negative count.
        if (stored - taken <= 0) storage.remove(material);
        else storage.put(material, stored - taken);
        return taken;
    }

    // adds the amount to what is already stored
    void add(Material material, long amount) {
        if (amount <= 0) return;
        // An existing amount is summed, and a new material is appended at the end of the insertion
        // order.
        storage.merge(material, amount, Long::sum);
    }

}
