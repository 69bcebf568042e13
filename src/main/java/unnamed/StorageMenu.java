/*
 * Pages through a spawner's stored items as stacks, 45 to a page in the top five rows. The bottom
 * row holds filler, paging, XP, sell-all, the filter and an optional back button. countSlots,
 * pageCount and clampPage are recomputed from live storage for the title, the constructor and
 * every build, so a page that no longer exists is pulled back to the last one. Each stack button
 * takes or sells exactly the amount drawn on it. Every switch of page or menu opens a new instance
 * on the next tick.
 */
package unnamed;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.byebye.donutSpawners.DonutSpawners;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Lists a spawner's stored items in stacks of at most their max stack size, 45 stacks to a page.
 */
public final class StorageMenu extends BaseMenu {

    /**
     * Slots 0 to 44 hold items, and 45 to 53 form the control row.
     */
    private static final int PAGE_SLOTS = 45;
    /**
     * This is only the default; the config's filter.slot can move the button.
     */
    private static final int FILTER_SLOT = 50;

    private int page;

    public StorageMenu(DonutSpawners plugin, SpawnerData spawner, int page) {
        super(plugin, spawner, "gui.storage", titleFrom(plugin, spawner, page), 54);
        this.page = clampPage(spawner, page);
    }

    private static int countSlots(SpawnerData spawner) {
        long slots = 0;
        for (Map.Entry<Material, Long> entry : spawner.getStorage().entrySet()) {
            // This is ceiling division by the max stack size, and the max(1) rules out dividing by
            // zero. For example, 130 ender pearls (16 per stack) need (130+15)/16 = 9 slots, and
            // 130 stone needs 3.
            int per = Math.max(1, entry.getKey().getMaxStackSize());
            slots += (entry.getValue() + per - 1) / per;
        }
        return (int) Math.min(Integer.MAX_VALUE, slots);
    }

    private static int pageCount(SpawnerData spawner) {
        // This rounds up to whole pages and never returns fewer than one. For example, 91 stacks
        // give (91+44)/45 = 3 pages, and empty storage gives 1.
        return Math.max(1, (countSlots(spawner) + PAGE_SLOTS - 1) / PAGE_SLOTS);
    }

    private static int clampPage(SpawnerData spawner, int requested) {
        // With 3 pages, a request for 7 becomes 2, and a request for -1 becomes 0.
        return Math.max(0, Math.min(requested, pageCount(spawner) - 1));
    }

    /**
     * The page is clamped before being shown 1-based. If the page count changes, the title changes
     * too, and refresh reopens a copy.
     */
    private static String titleFrom(DonutSpawners plugin, SpawnerData spawner, int page) {
        int current = clampPage(spawner, page);
        return plugin.getConfig().getString("gui.storage.title", "sᴛᴏʀᴀɢᴇ &8(%page%/%pages%)")
                .replace("%page%", String.valueOf(current + 1))
                .replace("%pages%", String.valueOf(pageCount(spawner)));
    }

    @Override
    protected String getTitle() {
        return titleFrom(plugin, spawner, page);
    }

    @Override
    protected BaseMenu copy() {
        return new StorageMenu(plugin, spawner, page);
    }

    @Override
    public void build() {
        clearMenu();
        // The page is clamped again because storage may have shrunk since construction or the last
        // build.
        page = clampPage(spawner, page);

        ItemStack filler = section != null && section.isConfigurationSection("filler")
                ? ItemBuilder.fromConfig(section.getConfigurationSection("filler")).build()
                : new ItemBuilder(Material.BLACK_STAINED_GLASS_PANE).name(" ").build();
        // Filler covers only the control row; the 45 item slots stay as clearMenu left them until
        // stacks are drawn.
        for (int slot = PAGE_SLOTS; slot < 54; slot++) {
            setButton(slot, filler, null);
        }

        // skip counts stacks, not items, so page 2 begins at the 46th stack in the storage map's
        // iteration order.
        long skip = (long) page * PAGE_SLOTS;
        int slot = 0;
        String name = getText("item.name", "&f%item% &7x%amount%");
        List<String> itemLore = getList("item.lore", List.of(
                "&fWorth: &a$%worth%", "", "&eClick to take", "&eShift-click to sell"));
        List<String> unsellableLore = getList("item.lore-unsellable", List.of(
                "&7Not sellable", "", "&eClick to take"));

        buttons:
        for (Map.Entry<Material, Long> entry : spawner.getStorage().entrySet()) {
            Material material = entry.getKey();
            int maxStack = Math.max(1, material.getMaxStackSize());
            long remaining = entry.getValue();
            // An amount is split into full stacks with the remainder last. For example, 150 stone
            // becomes 64, 64 and 22.
            while (remaining > 0) {
                int amount = (int) Math.min(maxStack, remaining);
                remaining -= amount;
                // Stacks that belong to earlier pages are used up here without being drawn.
                if (skip > 0) {
                    skip--;
                    continue;
                }
                // The labeled break leaves both loops once the page's 45 slots are full.
                if (slot >= PAGE_SLOTS) {
                    break buttons;
                }
                double each = plugin.getSellPrices().sellPrice(material);
                Map<String, String> ph = new HashMap<>();
                ph.put("item", materialName(material));
                ph.put("amount", String.valueOf(amount));
                ph.put("worth", formatNumber(each * amount));
                ph.put("each", formatNumber(each));
                ItemStack item = createItem(material, name, each > 0 ? itemLore : unsellableLore, ph, null, false);
                item.setAmount(amount);
                // material and amount are captured per button, so a click passes the drawn stack's
                // amount to the manager rather than recounting storage.
                int guiSlot = slot++;
                setButton(guiSlot, item, guardClick(event -> {
                    Player player = (Player) event.getWhoClicked();
                    if (isShiftClick(event)) {
                        // The price is checked again at click time. A shift-click on a stack with
                        // no positive price does nothing, and it does not fall through to taking
                        // the items.
                        if (plugin.getSellPrices().sellPrice(material) > 0) {
                            manager.sell(player, spawner, material, amount);
                        }
                    } else {
                        manager.takeItems(player, spawner, material, amount);
                    }
                }));
            }
        }

        Map<String, String> ph = new HashMap<>();
        ph.put("page", String.valueOf(page + 1));
        ph.put("pages", String.valueOf(pageCount(spawner)));
        ph.put("xp", ChatText.formatNumber(spawner.getStoredXp()));
        ph.put("worth", formatNumber(manager.sellValue(spawner, null, 0L)));

        setButton(getSlot("previous", 45), buildItem("previous", Material.ARROW, "&fPrevious page",
                List.of("&7Page %page%/%pages%"), ph, null), guardClick(event -> {
            // page was clamped by the last build, so this only rules out going below the first
            // page.
            if (page > 0) {
                openPage((Player) event.getWhoClicked(), page - 1);
            }
        }));
        setButton(getSlot("next", 53), buildItem("next", Material.SPECTRAL_ARROW, "&fNext page",
                List.of("&7Page %page%/%pages%"), ph, null), guardClick(event -> {
            // pageCount is read at click time, so a page added or removed since drawing is taken
            // into account.
            if (page < pageCount(spawner) - 1) {
                openPage((Player) event.getWhoClicked(), page + 1);
            }
        }));

        setButton(getSlot("xp", 48), buildItem("xp", Material.EXPERIENCE_BOTTLE, "&aCollect XP",
                List.of("&fStored: &b%xp% XP", "", "&eClick to collect"), ph, null), guardClick(event ->
                manager.collectXp((Player) event.getWhoClicked(), spawner)));
        setButton(getSlot("sell", 49), buildItem("sell", Material.GOLD_INGOT, "&aSell all",
                List.of("&fWorth: &a$%worth%", "", "&eClick to sell"), ph, null), guardClick(event ->
                manager.sell((Player) event.getWhoClicked(), spawner, null, Long.MAX_VALUE)));
        setButton(getSlot("filter", FILTER_SLOT), buildItem("filter", Material.HOPPER, "&eDrop filter",
                List.of("&7Choose which drops", "&7get stored or deleted", "", "&eClick to edit"), ph, null), guardClick(event -> {
            Player player = (Player) event.getWhoClicked();
            Bukkit.getScheduler().runTask(plugin, () -> new DropFilterMenu(plugin, spawner, page).open(player));
        }));

        // The back button exists only when the config sets back.slot inside the control row, 45 to
        // 53. With no setting, the default of -1 leaves it out.
        int backSlot = section == null ? -1 : section.getInt("back.slot", -1);
        if (backSlot >= PAGE_SLOTS && backSlot < 54) {
            setButton(backSlot, buildItem("back", Material.BARRIER, "&cBack", List.of("&7Back to the spawner"), ph, null),
                    guardClick(event -> {
                        Player player = (Player) event.getWhoClicked();
                        Bukkit.getScheduler().runTask(plugin, () -> new SpawnerMenu(plugin, spawner).open(player));
                    }));
        }
    }

    /**
     * Changing page opens a new StorageMenu on the next tick instead of redrawing this one in
     * place.
     */
    private void openPage(Player player, int target) {
        Bukkit.getScheduler().runTask(plugin, () -> new StorageMenu(plugin, spawner, target).open(player));
    }
}
