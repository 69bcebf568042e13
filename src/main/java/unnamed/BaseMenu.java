package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.function.Consumer;

import net.byebye.donutSpawners.DonutSpawners;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Builds one of the plugin's menus.
 *
 * <p>A menu's texts, items and slots can be overridden in the plugin config under its own
 * {@code gui.*} section, which is read when the menu is created.
 *
 * <p>Every button is guarded: the plugin must not be blocked, the player has to still have permission,
 * the spawner has to still exist, and the player has to still be within the configured distance of it.
 * The check is made inside the click, when it happens.
 */
public abstract class BaseMenu extends MenuGui implements MenuView {

    /** Menus that have been opened, held weakly so closed menus can be collected. */
    private static final Set<BaseMenu> openMenus = Collections.newSetFromMap(new WeakHashMap<>());

    protected final DonutSpawners plugin;
    protected final SpawnerStackManager manager;
    protected final SpawnerData spawner;
    protected final ConfigurationSection section;

    private final String title;

    protected BaseMenu(DonutSpawners plugin, SpawnerData spawner, String configPath, String title, int slots) {
        super(ChatText.colorize(title), slots);
        // Kept uncoloured so refresh() can compare it with getTitle(), which subclasses must build
        // in the same form.
        this.title = title;
        this.plugin = plugin;
        this.manager = plugin.getStackManager();
        this.spawner = spawner;
        this.section = plugin.getConfig().getConfigurationSection(configPath);
    }

    /** Builds the menu from the spawner's current contents and opens it for the player. */
    @Override
    public void open(Player player) {
        // Built first so the menu shows current contents when it opens. It is tracked only once
        // opened.
        build();
        openMenus.add(this);
        super.open(player);
    }

    /** The menus currently open on one spawner; menus nobody is viewing are dropped first. */
    public static List<BaseMenu> getMenus(SpawnerData spawner) {
        List<BaseMenu> result = new ArrayList<>();
        // Menus with no viewers are dropped here, not when they close.
        openMenus.removeIf(menu -> menu.getInventory().getViewers().isEmpty());
        for (BaseMenu menu : openMenus) {
            // Matched by identity, so only menus built on this same SpawnerData object are
            // returned.
            if (menu.spawner == spawner) {
                result.add(menu);
            }
        }
        return result;
    }

    /** Closes every tracked menu for its viewers and forgets them. */
    public static void closeAll() {
        // Both collections are copied because closing an inventory removes the viewer while the
        // lists are being walked.
        for (BaseMenu menu : new ArrayList<>(openMenus)) {
            for (HumanEntity viewer : new ArrayList<>(menu.inventory.getViewers())) {
                viewer.closeInventory();
            }
        }
        openMenus.clear();
    }

    protected abstract String getTitle();

    /** A fresh menu of the same kind on the same spawner, for the title-changed case in {@link #refresh()}. */
    protected abstract BaseMenu copy();

    /** Redraws the menu for everyone looking at it.
     *
     * <p>If the title would change, a fresh copy is opened instead for each viewer on the next tick,
     * as long as the spawner is still placed. */
    public void refresh() {
        // The title is given to the inventory when it is made, so a changed title needs a new
        // menu. An unchanged one is redrawn in place.
        if (getTitle().equals(title)) {
            build();
            return;
        }
        // Snapshot the viewers, since opening a new menu changes them.
        List<HumanEntity> viewers = new ArrayList<>(inventory.getViewers());
        Bukkit.getScheduler().runTask(plugin, () -> {
            for (HumanEntity human : viewers) {
                // Checked again a tick later: a player who has moved to another menu, or a spawner
                // removed meanwhile, is left alone.
                if (human instanceof Player player && inventory.getViewers().contains(player) && manager.isPlaced(spawner)) {
                    copy().open(player);
                }
            }
        });
    }

    /** Closes the menu on the next tick for everyone who is still looking at it. */
    public void closeViewers() {
        List<HumanEntity> viewers = new ArrayList<>(inventory.getViewers());
        Bukkit.getScheduler().runTask(plugin, () -> {
            for (HumanEntity human : viewers) {
                if (inventory.getViewers().contains(human)) {
                    human.closeInventory();
                }
            }
        });
    }

    // ---- guarded clicking ------------------------------------------------

    /**
     * Wraps a button's action so it can only do something while the world still looks the way the menu
     * was drawn. If that is no longer true the player is told and the menu is closed instead.
     */
    protected Consumer<InventoryClickEvent> guardClick(Consumer<InventoryClickEvent> action) {
        return event -> {
            Player player = (Player) event.getWhoClicked();

            // Checks run in this order and the first failure stops the click: license block,
            // permission, placement, then distance.
            if (plugin.getLicense().isLocked()) {
                plugin.getLicense().sendLockedMessage(player);
                closeLater(player);
                return;
            }
            if (canClick(player)) {
                action.accept(event);
            }
        };
    }

    /**
     * The checks after the license block: permission, placement, then distance. A failure is
     * reported and closes the menu.
     */
    protected boolean canClick(Player player) {
        if (!player.hasPermission("donutspawners.use")) {
            Feedback.sendMessageDefault(player, "no-permission", "&cYou do not have permission to do that.");
            closeLater(player);
            return false;
        }
        if (!manager.isPlaced(spawner)) {
            Feedback.sendMessageDefault(player, "spawner-gone", "&cThat spawner is no longer there.");
            closeLater(player);
            return false;
        }
        double maxDistance = plugin.getSpawnerSettings().menuMaxDistance;
        Location loc = manager.getLocation(spawner);
        // A max distance of 0 or less turns the range check off. Otherwise a missing location
        // or another world counts as too far, and squared distances are compared, so 8 blocks
        // means 64.
        if (maxDistance > 0 && (loc == null || !player.getWorld().equals(loc.getWorld())
                || player.getLocation().distanceSquared(loc) > maxDistance * maxDistance)) {
            Feedback.sendMessageDefault(player, "too-far", "&cYou are too far away from that spawner.");
            closeLater(player);
            return false;
        }
        return true;
    }

    /**
     * Closes on the next tick, and only if the player still views this inventory, so a menu opened
     * in the meantime stays open.
     */
    protected void closeLater(Player player) {
        Bukkit.getScheduler().runTask(plugin, () -> {
            if (inventory.getViewers().contains(player)) {
                player.closeInventory();
            }
        });
    }

    protected static boolean isShiftClick(InventoryClickEvent event) {
        return event.getClick().isShiftClick();
    }

    // ---- config and item helpers -----------------------------------------

    protected String getText(String key, String def) {
        return section == null ? def : section.getString(key, def);
    }

    protected int getSlot(String key, int def) {
        int slot = (section == null) ? def : section.getInt(key + ".slot", def);
        // A configured slot outside the inventory falls back to the default; the default itself is
        // not checked.
        return slot < 0 || slot >= inventory.getSize() ? def : slot;
    }

    protected List<String> getList(String key, List<String> def) {
        // Only a list in the config replaces the default; a single string or a missing key keeps
        // it.
        return section != null && section.isList(key) ? section.getStringList(key) : def;
    }

    protected void fillBackground(String key, Material fallback) {
        ConfigurationSection fillerSection = section == null ? null : section.getConfigurationSection(key);
        ItemStack filler;
        if (fillerSection != null) {
            filler = ItemBuilder.fromConfig(fillerSection).build();
        } else {
            filler = new ItemBuilder(fallback).name(" ").build();
        }
        // Every slot gets the filler with no action, so buttons must be set after this call.
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            setButton(slot, filler, null);
        }
    }

    /** Builds one button from config, so its material, name, lore and glow are all overridable. */
    protected ItemStack buildItem(String key, Material fallback, String defaultName, List<String> defaultLore,
                                  Map<String, String> placeholders, Map<String, List<String>> listReplacements) {
        Material material = fallback;
        String name = defaultName;
        List<String> lore = defaultLore;
        boolean glow = false;

        ConfigurationSection itemSection = section == null ? null : section.getConfigurationSection(key);
        if (itemSection != null) {
            // A name that matches no material, or names one that is not an item, keeps the
            // fallback.
            Material configured = Material.matchMaterial(itemSection.getString("material", ""));
            if (configured != null && configured.isItem()) {
                material = configured;
            }
            name = itemSection.getString("name", defaultName);
            if (itemSection.isList("lore")) {
                lore = itemSection.getStringList("lore");
            }
            glow = itemSection.getBoolean("glow", false);
        }
        return createItem(material, name, lore, placeholders, listReplacements, glow);
    }

    /**
     * {@code %key%} placeholders are replaced inside each line; a lore line matching a key of the
     * list-replacement map expands to several lines (how the spawner menu lists its storage).
     */
    protected static ItemStack createItem(Material material, String name, List<String> loreTemplate,
                                          Map<String, String> placeholders, Map<String, List<String>> listReplacements,
                                          boolean glow) {
        List<String> lore = new ArrayList<>();
        for (String line : loreTemplate) {
            // The key must equal the whole trimmed line. Expanded lines still get placeholders.
            if (listReplacements != null && listReplacements.containsKey(line.trim())) {
                for (String replaced : listReplacements.get(line.trim())) {
                    lore.add(applyPlaceholders(replaced, placeholders));
                }
            } else {
                lore.add(applyPlaceholders(line, placeholders));
            }
        }
        ItemStack item = new ItemBuilder(material)
                .name(applyPlaceholders(name, placeholders))
                .lore(lore)
                .glow(glow)
                .build();
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES, ItemFlag.HIDE_ENCHANTS);
            // These flags exist only on some server versions. valueOf throws for a name the
            // running version lacks, and that flag is skipped.
            for (String flag : List.of("HIDE_ADDITIONAL_TOOLTIP", "HIDE_POTION_EFFECTS")) {
                try {
                    meta.addItemFlags(ItemFlag.valueOf(flag));
                } catch (IllegalArgumentException ignored) {
                }
            }
            item.setItemMeta(meta);
        }
        return item;
    }

    /**
     * Null text gives an empty string. Replacements run in the map's order, so a value that itself
     * contains a %key% may or may not be replaced.
     */
    protected static String applyPlaceholders(String text, Map<String, String> placeholders) {
        if (text == null) {
            return "";
        }
        if (placeholders != null) {
            for (Map.Entry<String, String> entry : placeholders.entrySet()) {
                text = text.replace("%" + entry.getKey() + "%", entry.getValue());
            }
        }
        return text;
    }

    protected static String materialName(Material material) {
        return ChatText.toTitleCase(material.name());
    }

    protected static String formatNumber(double value) {
        // Rounded to two decimals before formatting, so 3.14159 becomes 3.14.
        return ChatText.formatNumber(Math.round(value * 100.0) / 100.0);
    }

}
