package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.byebye.donutSpawners.DonutSpawners;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Keyed;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Registry;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.block.CreatureSpawner;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.scheduler.BukkitTask;

/**
 * Owns every stacked spawner and runs their production.
 */
public final class SpawnerStackManager {

    private final DonutSpawners plugin;
    private final SpawnerStorage storage;

    /** spawner key -> data. */
    private final Map<String, SpawnerData> stacks = new HashMap<>();

    private final Random random = new Random();
    private final NamespacedKey typeKey;

    private boolean dirty;
    private BukkitTask saveTask;

    public SpawnerStackManager(DonutSpawners plugin) {
        this.plugin = plugin;
        this.storage = new SpawnerStorage(plugin);
        this.typeKey = new NamespacedKey(plugin, "type");
    }

    /** Current spawner settings. */
    private SpawnerSettings settings() {
        return plugin.getSpawnerSettings();
    }

    public void load() {
        stacks.clear();
        for (SpawnerData spawner : storage.load()) {
            spawner.ticks = settings().intervalSeconds; // never carry a stale countdown across a restart
            stacks.put(spawner.key, spawner);
        }
        plugin.getLogger().info("Loaded " + stacks.size() + " stacked spawners.");
    }

    /** Cancels the pending urgent save and writes every stack one last time. */
    public void shutdown() {
        // The pending quick save is cancelled so that it cannot run after the final blocking
        // write.
        if (saveTask != null) {
            saveTask.cancel();
        }
        storage.saveAndWait(new ArrayList<>(stacks.values()));
        dirty = false;
    }

    /** Flags the data as changed; an urgent change also schedules a quick save. */
    public void scheduleSave(boolean urgent) {
        // A non-urgent change is only flagged. It is written by saveIfDirty or by the next urgent
        // save.
        dirty = true;

        // Urgent change: coalesce into one quick save.
        if (urgent && saveTask == null) {
            // The delay is configured in seconds and scheduled in server ticks, at 20 per second,
            // with a minimum of one second. A setting of 0 or 3 gives 20 or 60 ticks.
            long delay = Math.max(1, plugin.getConfig().getLong("storage.urgent-save-seconds", 3)) * 20L;
            saveTask = Bukkit.getScheduler().runTaskLater(plugin, () -> {
                // The field is cleared first so that the next urgent change can schedule a new
                // save.
                saveTask = null;
                saveNow();
            }, delay);
        }
    }

    /** Writes pending changes, if there are any. */
    public void saveIfDirty() {
        if (dirty) {
            saveNow();
        }
    }

    /**
     * Snapshots the stacks and hands the snapshot to the storage for an asynchronous write.
     */
    private void saveNow() {
        // The flag is cleared before the write is handed off, so a change made while it runs marks
        // the data dirty again. The values are copied into a new list, so later map changes do not
        // alter what is written.
        dirty = false;
        storage.saveAsync(new ArrayList<>(stacks.values()));
    }

    /* ---------------------------------------------------------------------------------------
     * Lookup
     * ------------------------------------------------------------------------------------- */

    public SpawnerData getSpawnerAt(Block block) {
        if (block == null || stacks.isEmpty()) {
            return null;
        }
        return stacks.get(SpawnerData.keyOf(block));
    }

    public World getWorld(SpawnerData data) {
        return Bukkit.getWorld(data.worldName);
    }

    public Location getLocation(SpawnerData data) {
        World world = getWorld(data);
        // The location is the block centre. It is null while the world is not loaded.
        return world == null ? null : new Location(world, data.x + 0.5, data.y + 0.5, data.z + 0.5);
    }

    /**
     * True when this stack is still the tracked stack at its coordinates, its chunk is loaded
     * and the block there is still a spawner.
     */
    public boolean isPlaced(SpawnerData data) {
        // Identity, not equality: a stack replaced at the same key counts as not placed.
        if (data == null || stacks.get(data.key) != data) {
            return false;
        }
        World world = getWorld(data);
        // x >> 4 and z >> 4 give chunk coordinates and round down for negative values. For
        // example, x = -1 is chunk -1 and x = 31 is chunk 1.
        if (world == null || !world.isChunkLoaded(data.x >> 4, data.z >> 4)) {
            return false; // not checked while unloaded; the stack stays tracked
        }
        return world.getBlockAt(data.x, data.y, data.z).getType() == Material.SPAWNER;
    }

    /* ---------------------------------------------------------------------------------------
     * Block mob type (vanilla spawn logic)
     * ------------------------------------------------------------------------------------- */

    /** Resolves a type id (with or without {@code minecraft:}) to an {@link EntityType}. */
    public EntityType toEntityType(String typeName) {
        // An id without a namespace gets "minecraft:", so "pig" becomes "minecraft:pig". An
        // invalid key returns null.
        NamespacedKey key = NamespacedKey.fromString(typeName.contains(":") ? typeName : "minecraft:" + typeName);
        if (key == null) {
            return null;
        }
        try {
            return Registry.ENTITY_TYPE.get(key);
        } catch (RuntimeException ignored) {
            return null;
        }
    }

    /** Reads the normalized type id the block itself would spawn. */
    public String readSpawnedType(Block block) {
        if (block.getState() instanceof CreatureSpawner spawner) {
            Keyed type = spawner.getSpawnedType();
            if (type == null) {
                return null;
            }
            NamespacedKey key = type.getKey();
            return key == null ? null : SpawnerSettings.normalize(key.getKey());
        }
        return null;
    }

    /**
     * Sets what the block spawns. {@code name} may be a plain id or a {@code namespace:id}
     * pair; an id that cannot be resolved is ignored.
     */
    public void setSpawnedType(Block block, String name) {
        EntityType type = toEntityType(name);
        if (type == null) {
            return; // can't resolve this id on the running server - refuse rather than corrupt the block
        }
        BlockState state = block.getState();
        if (state instanceof CreatureSpawner spawner) {
            spawner.setSpawnedType(type);
            // force=true and applyPhysics=false write the new type without triggering block
            // physics.
            state.update(true, false);
        }
    }

    /** Reads the mob recorded on a spawner item. */
    public String readStoredType(ItemStack item) {
        if (item == null || item.getType() != Material.SPAWNER || !item.hasItemMeta()) {
            return null;
        }
        ItemMeta meta = item.getItemMeta();
        if (meta == null) {
            return null;
        }
        return meta.getPersistentDataContainer().get(typeKey, PersistentDataType.STRING);
    }

    /* ---------------------------------------------------------------------------------------
     * Spawner items
     * ------------------------------------------------------------------------------------- */

    public ItemStack createItem(String typeId, int amount) {
        // The amount is clamped to 1..64.
        ItemStack item = new ItemStack(Material.SPAWNER, Math.max(1, Math.min(64, amount)));
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            String entityName = settings().getEntityName(typeId);
            meta.setDisplayName(ChatText.colorize(plugin.getConfig().getString("spawners.item.name", "&e%type% Spawner").replace("%type%", entityName)));
            List<String> lore = new ArrayList<>();
            for (String line : plugin.getConfig().getStringList("spawners.item.lore")) {
                lore.add(ChatText.colorize(line.replace("%type%", entityName)));
            }
            meta.setLore(lore);
            // The type id is stored under typeKey, which is what readStoredType reads back.
            meta.getPersistentDataContainer().set(typeKey, PersistentDataType.STRING, typeId);
            item.setItemMeta(meta);
        }
        return item;
    }

    /** Gives spawner items in stacks of up to 64. */
    public void giveSpawners(Player player, String typeId, long total, Location dropAt, boolean giveToInventory) {
        long remaining = total;
        while (remaining > 0) {
            // Items are handed out in stacks of at most 64. For example, 150 becomes 64, 64 and
            // 22.
            int chunk = (int) Math.min(64, remaining);
            deliver(player, createItem(typeId, chunk), dropAt, giveToInventory);
            remaining -= chunk;
        }
    }

    /** Puts the item in an inventory (when allowed) and drops whatever no longer fits. */
    public void deliver(Player player, ItemStack item, Location dropAt, boolean giveToInventory) {
        // When the item is not meant for the inventory, or the player is offline, the whole item
        // counts as leftover and is dropped.
        Map<Integer, ItemStack> leftover = giveToInventory && player != null && player.isOnline()
                ? player.getInventory().addItem(item)
                : Map.of(0, item);
        if (leftover.isEmpty()) {
            return;
        }
        // The drop falls back to the player's location. With neither location available, the
        // leftover items are not dropped anywhere.
        Location loc = dropAt != null ? dropAt : player != null ? player.getLocation() : null;
        if (loc == null) {
            return;
        }
        for (ItemStack stack : leftover.values()) {
            if (loc.getWorld() != null) {
                loc.getWorld().dropItemNaturally(loc, stack);
            }
        }
    }

    /* ---------------------------------------------------------------------------------------
     * Stack placement / removal
     * ------------------------------------------------------------------------------------- */

    /** Places a new spawner. Returns the created stack. */
    public SpawnerData place(Block block, String typeId, int count) {
        String key = SpawnerData.keyOf(block);
        SpawnerData existing = stacks.get(key);
        // The old stack is removed without paying anything out.
        if (existing != null) {
            // Replacing a tracked spawner: drop it and close its menus.
            remove(existing);
        }
        SpawnerData data = new SpawnerData(block.getWorld().getName(), block.getX(), block.getY(), block.getZ(),
                typeId, Math.max(1, Math.min(count, settings().maxStack)));
        data.ticks = settings().intervalSeconds;
        stacks.put(data.key, data);
        scheduleSave(true);
        return data;
    }

    /** Drops a stack from tracking and tells any open menu to close. */
    public void remove(SpawnerData data) {
        notifyRemoved(data); // before it is untracked, so menus can close cleanly
        // Removal is by identity, so a newer stack that has since taken the same key is left in
        // place.
        if (stacks.get(data.key) == data) {
            stacks.remove(data.key);
        }
        scheduleSave(true);
    }

    /**
     * Breaks a stack: stops tracking it and pays out its spawners and stored items/xp.
     */
    public void breakSpawner(SpawnerData data, Player player, Location dropAt, boolean includeSpawners) {
        // untrack() succeeds only for the tracked instance, so two breaks of the same stack pay
        // out at most once.
        if (untrack(data)) {
            dropContents(data, player, dropAt, includeSpawners);
        }
    }

    /**
     * Stops tracking a stack and tells its menus to close, WITHOUT paying out what is stored.
     *
     * @return {@code false} if the stack was no longer tracked (nothing to clean up)
     */
    public boolean untrack(SpawnerData data) {
        // The identity check means a stale SpawnerData for a position now held by another stack
        // reports false and touches nothing.
        if (stacks.get(data.key) != data) {
            return false;
        }
        remove(data);
        return true;
    }

    /** Starts tracking a stack again, unless its position is already taken. */
    public void track(SpawnerData data) {
        // An occupied position is never overwritten. The stack passed in is then silently left
        // untracked.
        if (stacks.containsKey(data.key)) {
            return;
        }
        stacks.put(data.key, data);
        scheduleSave(true);
    }

    /**
     * Pays out an untracked stack's spawners, stored items and xp and zeroes it.
     */
    public void dropContents(SpawnerData data, Player player, Location dropAt, boolean includeSpawners) {
        // Contents may only leave a stack that is no longer tracked, so it cannot keep producing
        // after it has been paid out.
        if (stacks.get(data.key) == data) {
            return; // still tracked: handing out contents now would duplicate them
        }
        // The count is read and then zeroed, so this object reads as empty from here on.
        int quantity = data.count;
        data.count = 0;

        if (includeSpawners && quantity > 0) {
            giveSpawners(player, data.typeId, quantity, dropAt, settings().giveToInventory);
        }
        if (settings().storageMode == SpawnerSettings.StorageMode.GIVE) {
            for (var entry : data.storage.entrySet()) {
                long remaining = entry.getValue();
                int stackSize = Math.max(1, entry.getKey().getMaxStackSize());
                while (remaining > 0) {
                    int chunk = (int) Math.min(stackSize, remaining);
                    deliver(player, new ItemStack(entry.getKey(), chunk), dropAt, settings().giveToInventory);
                    remaining -= chunk;
                }
            }
            // At most Integer.MAX_VALUE / 2 xp is granted, and storedXp is reset to 0 below
            // either way.
            if (player != null && player.isOnline() && data.storedXp > 0) {
                player.giveExp((int) Math.min(Integer.MAX_VALUE / 2, data.storedXp));
            }
        }
        data.storage.clear();
        data.storedXp = 0;
    }

    /**
     * Adds held spawners from the main hand to the stack.
     */
    public void stackHeld(Player player, SpawnerData data, boolean all) {
        if (!isPlaced(data)) {
            return; // tracked but broken/replaced out from under it: don't add or grant anything
        }
        PlayerInventory inventory = player.getInventory();
        ItemStack held = inventory.getItemInMainHand();

        String type = readStoredType(held);
        if (type == null) {
            return;
        }
        if (!type.equals(data.typeId)) {
            // Says which type belongs here.
            Feedback.sendMessage(player, "different-type", "&cYou can only stack &f%type% &cspawners here.",
                    Map.of("type", settings().getEntityName(data.typeId)));
            Feedback.playSound(player, "error");
            return;
        }

        int space = settings().maxStack - data.count;
        if (space <= 0) {
            Feedback.sendMessage(player, "max-stack", "&cThis spawner is already at the maximum of &f%max%&c.",
                    Map.of("max", ChatText.formatNumber(settings().maxStack)));
            Feedback.playSound(player, "error");
            return;
        }

        // The amount is the whole held stack, or one, and never more than the free room. For
        // example, holding 40 on a stack of 990 with a max of 1000 adds 10 and leaves 30 in hand.
        int amount = Math.min(space, all ? held.getAmount() : 1);
        if (amount <= 0) {
            return;
        }
        // The hand is updated before the count grows.
        int leftover = held.getAmount() - amount;
        if (leftover <= 0) {
            inventory.setItem(org.bukkit.inventory.EquipmentSlot.HAND, null);
        } else {
            ItemStack updated = held.clone();
            updated.setAmount(leftover);
            inventory.setItem(org.bukkit.inventory.EquipmentSlot.HAND, updated);
        }
        data.count += amount;
        scheduleSave(true); // stacking spawners is rare - persist immediately

        Feedback.sendMessage(player, "stacked", "&aStacked &f%added% &aspawner(s). This spawner is now &fx%stack%&a.",
                Map.of("added", String.valueOf(amount), "stack", ChatText.formatNumber(data.count)));
        Feedback.playSound(player, "stack");
        notifyUpdated(data);
    }

    /** Removes one spawner item from a stack and gives it to the player. */
    public void unstackOne(Player player, SpawnerData data) {
        if (!isPlaced(data)) {
            return; // tracked but broken/replaced out from under it: don't add or grant anything
        }
        // A stack always keeps at least one spawner here. The last one only leaves by breaking the
        // block.
        if (data.count <= 1) {
            Feedback.sendMessageDefault(player, "last-spawner", "&cBreak the spawner to pick up the last one.");
            Feedback.playSound(player, "error");
            return;
        }
        ItemStack item = createItem(data.typeId, 1);
        // The item is given before the count drops. If it does not fit, nothing changes.
        if (!player.getInventory().addItem(item).isEmpty()) {
            Feedback.sendMessageDefault(player, "inventory-full", "&cYour inventory is full.");
            Feedback.playSound(player, "error");
            return;
        }
        data.count--;
        scheduleSave(true); // removing a spawner from a stack is rare - persist immediately
        Feedback.playSound(player, "unstack");
        notifyUpdated(data);
    }

    /**
     * Silently takes one spawner off a stack (no player, no item given).
     *
     * @return {@code false} if the stack is no longer tracked or holds only one spawner, and
     *         nothing was done
     */
    public boolean shrinkStack(SpawnerData data) {
        // Like unstackOne, this never takes a stack below one.
        if (stacks.get(data.key) != data || data.count <= 1) {
            return false;
        }
        data.count--;
        scheduleSave(true);
        notifyUpdated(data);
        return true;
    }

    /** Moves stored xp onto the collecting player. */
    public void collectXp(Player player, SpawnerData data) {
        if (!isPlaced(data)) {
            return; // tracked but broken/replaced out from under it: don't add or grant anything
        }
        if (data.storedXp <= 0) {
            Feedback.sendMessageDefault(player, "no-xp", "&cThere is no XP to collect.");
            Feedback.playSound(player, "error");
            return;
        }
        // giveExp takes an int, so one collection grants at most Integer.MAX_VALUE / 2 and the
        // rest stays banked. For example, 3,000,000,000 banked gives 1,073,741,823 and leaves
        // 1,926,258,177.
        int xp = (int) Math.min(data.storedXp, Integer.MAX_VALUE / 2);
        data.storedXp -= xp;
        scheduleSave(true); // collecting banked xp is rare - persist immediately
        player.giveExp(xp);
        Feedback.sendMessage(player, "collected-xp", "&aCollected &b%xp% XP&a.", Map.of("xp", ChatText.formatNumber(xp)));
        Feedback.playSound(player, "collect-xp");
        notifyUpdated(data);
    }

    /** Moves stored items of one type into the player's inventory. */
    public void takeItems(Player player, SpawnerData data, Material material, long wanted) {
        if (!isPlaced(data)) {
            return; // tracked but broken/replaced out from under it: don't add or grant anything
        }
        // A call moves at most one full stack of the material. For example, with 200 stored, 500
        // wanted and a max stack size of 64, it offers 64.
        long taken = Math.min(data.getStored(material), wanted);
        taken = Math.min(taken, material.getMaxStackSize());
        if (taken <= 0) {
            notifyUpdated(data);
            return;
        }
        Map<Integer, ItemStack> leftover = player.getInventory().addItem(new ItemStack(material, (int) taken));
        int returned = 0;
        for (ItemStack item : leftover.values()) {
            returned += item.getAmount();
        }
        // Only what fit in the inventory leaves storage. If 10 of 64 did not fit, 54 are taken and
        // the 10 stay stored.
        int actuallyTaken = (int) taken - returned;
        if (actuallyTaken > 0) {
            data.take(material, actuallyTaken);
            scheduleSave(true); // taking stored items is rare - persist immediately
            Feedback.playSound(player, "take");
        }
        if (returned > 0) {
            Feedback.sendMessageDefault(player, "inventory-full", "&cYour inventory is full.");
            Feedback.playSound(player, "error");
        }
        notifyUpdated(data);
    }

    /** Value of the stored items that can be sold - one type (up to {@code limit}), or everything. */
    public double sellValue(SpawnerData data, Material only, long limit) {
        double value = 0;
        for (var entry : data.storage.entrySet()) {
            if (only != null && entry.getKey() != only) {
                continue;
            }
            double price = plugin.getSellPrices().sellPrice(entry.getKey());
            if (price <= 0) {
                continue;
            }
            value += (only != null ? Math.min(limit, entry.getValue()) : entry.getValue()) * price;
        }
        return value;
    }

    /**
     * Sells stored items - one type, or everything. Items are taken first and put back if
     * nothing could be sold or the payment fails.
     */
    public void sell(Player player, SpawnerData data, Material only, long limit) {
        if (!isPlaced(data)) {
            return; // tracked but broken/replaced out from under it: don't add or grant anything
        }
        // Without an economy nothing can be sold; say so instead of "nothing to sell".
        if (!plugin.getSellManager().isEconomyReady()) {
            Feedback.sendMessageDefault(player, "no-economy", "&cSelling is unavailable: no economy plugin is installed.");
            Feedback.playSound(player, "error");
            return;
        }
        Map<Material, Long> sold = new HashMap<>();
        double value = 0;
        long count = 0;

        // The loop walks a copy of the keys, so it is not walking the map that take() changes.
        for (Material material : new ArrayList<>(data.storage.keySet())) {
            if (only != null && material != only) {
                continue;
            }
            double price = plugin.getSellPrices().sellPrice(material);
            if (price <= 0) {
                continue; // nothing is ever sold for free
            }
            // The limit applies only when one material is chosen. Selling everything takes each
            // material in full.
            long amount = data.take(material, only != null ? limit : Long.MAX_VALUE);
            if (amount <= 0) {
                continue;
            }
            sold.put(material, amount);
            value += amount * price;
            count += amount;
        }

        // Anything already taken is put back before reporting, so a sale that yields nothing
        // leaves the storage as it was.
        if (sold.isEmpty() || value <= 0) {
            for (var entry : sold.entrySet()) {
                data.add(entry.getKey(), entry.getValue()); // undo anything taken
            }
            Feedback.sendMessageDefault(player, "nothing-to-sell", "&cThere is nothing here that can be sold.");
            Feedback.playSound(player, "error");
            notifyUpdated(data);
            return;
        }

        // If the deposit fails, put everything back.
        if (!plugin.getSellManager().depositMoney(player, value)) {
            for (var entry : sold.entrySet()) {
                data.add(entry.getKey(), entry.getValue());
            }
            Feedback.sendMessageDefault(player, "sell-failed", "&cThe economy refused the payment; nothing was sold.");
            Feedback.playSound(player, "error");
            notifyUpdated(data);
            return;
        }

        scheduleSave(true); // selling is rare - persist immediately
        Feedback.sendMessage(player, "sold", "&aSold &f%count% &aitems for &a$%money%&a.",
                Map.of("count", ChatText.formatNumber(count), "money", ChatText.formatNumber(roundToCents(value))));
        Feedback.playSound(player, "sell");
        notifyUpdated(data);
    }

    /** Rounds to whole cents so the {@code %money%} placeholder never shows float noise like 551.5700000000001. */
    private static double roundToCents(double value) {
        return Math.round(value * 100.0) / 100.0;
    }

    /** Toggles a material in a spawner's filter; filtered materials are no longer produced. */
    public void toggleFilter(SpawnerData data, Material material) {
        if (!isPlaced(data)) {
            return; // tracked but broken/replaced out from under it
        }
        if (!data.filteredItems.remove(material)) {
            data.filteredItems.add(material);
        }
        scheduleSave(false);
        notifyUpdated(data);
    }

    /* ---------------------------------------------------------------------------------------
     * Production
     * ------------------------------------------------------------------------------------- */

    /**
     * Counts down every stack in a loaded chunk with a non-spectator player in range, and
     * produces drops and xp for those whose countdown ran out.
     */
    public void tick() {
        if (stacks.isEmpty()) {
            return;
        }
        SpawnerSettings config = settings();
        double radius = config.activationRange;
        // The distance is compared squared to avoid a square root per player. A range of 16 gives
        // 256. A range of 0 only matches a player exactly at the block centre.
        double rangeSquared = radius * radius;

        // Snapshot the players per world once instead of querying them per stack.
        Map<World, List<Location>> playersByWorld = new HashMap<>();
        for (Player p : Bukkit.getOnlinePlayers()) {
            if (p.getGameMode() == GameMode.SPECTATOR) {
                continue;
            }
            playersByWorld.computeIfAbsent(p.getWorld(), w -> new ArrayList<>()).add(p.getLocation());
        }
        if (playersByWorld.isEmpty()) {
            return; // nobody anywhere to produce for
        }

        // Stacks whose block isn't a spawner any more. Removed OUTSIDE the iteration - remove()
        // mutates the registry this loop is walking.
        List<SpawnerData> orphaned = null;

        for (SpawnerData data : stacks.values()) {
            World world = getWorld(data);
            if (world == null) {
                continue;
            }
            List<Location> playersInWorld = playersByWorld.get(world);

            // Stacks in unloaded chunks are skipped, not dropped. Their block cannot be read
            // without loading the chunk.
            if (playersInWorld == null || !world.isChunkLoaded(data.x >> 4, data.z >> 4)) {
                continue; // no players here or chunk not loaded: the stack stays tracked
            }
            if (!isInRange(playersInWorld, data, rangeSquared)) {
                continue;
            }

            // ticks only counts down while the chunk is loaded and a player is in range, so time
            // spent unattended never counts towards the next production.
            if (--data.ticks > 0) {
                continue;
            }
            data.ticks = config.intervalSeconds;

            // The block type is checked only when a countdown runs out. A stack whose block was
            // replaced stays tracked until its next due production, and is only collected here.
            if (world.getBlockAt(data.x, data.y, data.z).getType() != Material.SPAWNER) {
                if (orphaned == null) {
                    orphaned = new ArrayList<>();
                }
                orphaned.add(data);
                continue;
            }

            // Only refresh menus when something was produced.
            if (trySpawn(data, config)) {
                notifyUpdated(data);
            }
        }

        if (orphaned != null) {
            for (SpawnerData data : orphaned) {
                plugin.getLogger().warning("The spawner at " + data.key + " is no longer a spawner block; it is no longer tracked.");
                remove(data); // also tells any open menus to close
            }
        }
    }

    /** True if any of the given (same-world) players is within sqrt({@code rangeSquared}) of the stack. */
    private static boolean isInRange(List<Location> players, SpawnerData data, double rangeSquared) {
        // Distances are measured from the block centre.
        double cx = data.x + 0.5;
        double cy = data.y + 0.5;
        double cz = data.z + 0.5;
        for (Location loc : players) {
            double dx = loc.getX() - cx;
            double dy = loc.getY() - cy;
            double dz = loc.getZ() - cz;
            if (dx * dx + dy * dy + dz * dz <= rangeSquared) {
                return true;
            }
        }
        return false;
    }

    private boolean trySpawn(SpawnerData data, SpawnerSettings config) {
        EntityConfig entity = config.getEntity(data.typeId);
        long count = data.count;
        // Each mob rolls separately. For example, a stack of 10 with 2 mobs per spawner rolls
        // every drop and the xp for 20 mobs.
        long amount = count * config.mobsPerSpawner; // rolls are per mob
        boolean spawned = false;

        // The item capacity is shared by all drops and filled in list order, so earlier drops can
        // use up the room for later ones. For example, 576 per spawner times 10 gives room for
        // 5760 items, minus what is already stored.
        long itemsLeft = config.itemCapacity(data.count) - data.getTotalStored();
        for (EntityConfig.Drop drop : entity.getDrops()) {
            if (itemsLeft <= 0) {
                break;
            }
            // A material in filteredItems is skipped. That set holds the materials turned off by
            // toggleFilter.
            if (data.filteredItems.contains(drop.getMaterial())) {
                continue; // filtered: this spawner no longer makes it
            }
            long got = Math.min(drop.roll(amount, random), itemsLeft);
            if (got <= 0) {
                continue;
            }
            data.add(drop.getMaterial(), got);
            itemsLeft -= got;
            spawned = true;
        }

        // The banked xp is capped the same way as items, at xpPerSpawner
        // times the stack size.
        long xpLeft = config.xpCapacity(data.count) - data.storedXp;
        if (xpLeft > 0) {
            long gained = Math.min(entity.roll(amount, random), xpLeft);
            if (gained > 0) {
                data.storedXp += gained;
                spawned = true;
            }
        }

        if (spawned) {
            scheduleSave(false); // frequent
        }
        return spawned;
    }

    /* ---------------------------------------------------------------------------------------
     * Menus
     * ------------------------------------------------------------------------------------- */

    public void notifyUpdated(SpawnerData data) {
        for (BaseMenu menu : BaseMenu.getMenus(data)) {
            menu.refresh();
        }
    }

    public void notifyRemoved(SpawnerData data) {
        for (BaseMenu menu : BaseMenu.getMenus(data)) {
            menu.closeViewers();
        }
    }
}
