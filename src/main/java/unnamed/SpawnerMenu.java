/*
 * Shows one spawner's main 27-slot menu: the stacked spawner, a storage preview, stored XP and
 * sell-all. Each button is built from gui.spawner config, with defaults. The title includes the
 * stack count, so after the count changes, refresh in the base class sees a different title and
 * reopens a copy instead of redrawing in place. Every button runs through guardClick, and the
 * storage button opens a StorageMenu at page 0 on the next tick.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.byebye.donutSpawners.DonutSpawners;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/** The main menu of one spawner: its stack, storage, XP and selling. */
public final class SpawnerMenu extends BaseMenu {

    public SpawnerMenu(DonutSpawners plugin, SpawnerData spawner) {
        super(plugin, spawner, "gui.spawner", titleFrom(plugin, spawner), 27);
    }

    /**
     * The title is recomputed from live data each call. getTitle therefore stops matching the
     * stored title as soon as the stack count changes.
     */
    private static String titleFrom(DonutSpawners plugin, SpawnerData spawner) {
        String type = plugin.getSpawnerSettings().getEntityName(spawner.getTypeId());
        return plugin.getConfig().getString("gui.spawner.title", "%type_smallcaps% sᴘᴀᴡɴᴇʀ &8(x%stack%)")
                .replace("%type_smallcaps%", SmallCaps.toSmallCaps(type))
                .replace("%type%", type)
                .replace("%stack%", ChatText.formatNumber(spawner.getCount()));
    }

    @Override
    protected String getTitle() {
        return titleFrom(plugin, spawner);
    }

    @Override
    protected BaseMenu copy() {
        return new SpawnerMenu(plugin, spawner);
    }

    @Override
    public void build() {
        clearMenu();
        fillBackground("filler", Material.GRAY_STAINED_GLASS_PANE);

        SpawnerSettings settings = plugin.getSpawnerSettings();
        String type = settings.getEntityName(spawner.getTypeId());

        Map<String, String> ph = new HashMap<>();
        ph.put("type", type);
        ph.put("stack", ChatText.formatNumber(spawner.getCount()));
        // The cast makes the multiplication happen in long, so a large stack times mobsPerSpawner
        // is not done in int arithmetic.
        ph.put("mobs", ChatText.formatNumber((long) spawner.getCount() * settings.mobsPerSpawner));
        ph.put("interval", String.valueOf(settings.intervalSeconds));
        ph.put("max", ChatText.formatNumber(settings.maxStack));
        ph.put("xp", ChatText.formatNumber(spawner.getStoredXp()));
        long capacity = settings.itemCapacity(spawner.getCount());
        long stored = spawner.getTotalStored();
        // Percent full is floored and capped at 100, and a capacity of zero or less shows 100. For
        // example, 250 stored of 1,000 gives 25, and 1,500 of 1,000 gives 100.
        ph.put("full", String.valueOf(capacity <= 0 ? 100 : (int) Math.min(100, Math.floor(stored * 100.0 / capacity))));
        ph.put("stored", ChatText.formatNumber(stored));
        ph.put("capacity", ChatText.formatNumber(capacity));

        double worth = manager.sellValue(spawner, null, 0L);
        ph.put("worth", formatNumber(worth));
        // Which of the two configurable lines appears depends on whether the sell-price source has
        // prices of its own.
        ph.put("price_source", plugin.getSellPrices().hasPrices()
                ? getText("sell.source-donutshop", "&7Prices from DonutShop")
                : getText("sell.source-config", "&7Prices from the server list"));

        ItemStack spawnerItem = buildItem("spawner", Material.SPAWNER, "&e%type% Spawner &7x%stack%",
                List.of("&fStacked: &e%stack%", "&fSpeed: &a%mobs% mobs &f/ %interval%s", "",
                        "&7Right-click with a spawner", "&7to stack it", "&eShift-click to take one out"), ph, null);
        // The item's count mirrors the stack, clamped to 1 to 64. A stack of 0 shows 1, and a
        // stack of 200 shows 64.
        spawnerItem.setAmount(Math.max(1, Math.min(64, spawner.getCount())));
        setButton(getSlot("spawner", 11), spawnerItem, guardClick(event -> {
            // Only a shift-click takes a spawner out; a plain click on this button does nothing.
            if (isShiftClick(event)) {
                manager.unstackOne((Player) event.getWhoClicked(), spawner);
            }
        }));

        // A preview of the contents, biggest pile first.
        List<Map.Entry<Material, Long>> top = new ArrayList<>(spawner.getStorage().entrySet());
        top.sort(Map.Entry.<Material, Long>comparingByValue(Comparator.reverseOrder()));
        int showMax = section == null ? 5 : section.getInt("storage.max-lines", 5);
        String line = getText("storage.line", "&f%item%: &e%amount%");
        List<String> contentLines = new ArrayList<>();
        for (int i = 0; i < top.size() && i < showMax; i++) {
            contentLines.add(line
                    .replace("%item%", materialName(top.get(i).getKey()))
                    .replace("%amount%", ChatText.formatNumber(top.get(i).getValue())));
        }
        if (top.size() > showMax) {
            contentLines.add(getText("storage.more", "&7and %count% more...").replace("%count%", String.valueOf(top.size() - showMax)));
        }
        // When storage is empty, a single "Empty" line keeps the preview from vanishing.
        if (contentLines.isEmpty()) {
            contentLines.add(getText("storage.empty", "&7Empty"));
        }
        // createItem expands the lore line that is exactly %storage_lines% into one line per entry
        // of contentLines, and applies ph to each of them.
        setButton(getSlot("storage", 13), buildItem("storage", Material.CHEST_MINECART, "&6Storage",
                        List.of("%storage_lines%", "&fFull: &e%full%%", "", "&eClick to open"), ph, Map.of("%storage_lines%", contentLines)),
                guardClick(event -> {
                    Player player = (Player) event.getWhoClicked();
                    Bukkit.getScheduler().runTask(plugin, () -> new StorageMenu(plugin, spawner, 0).open(player));
                }));

        setButton(getSlot("xp", 15), buildItem("xp", Material.EXPERIENCE_BOTTLE, "&aCollect XP",
                List.of("&fStored: &b%xp% XP", "", "&eClick to collect"), ph, null), guardClick(event ->
                manager.collectXp((Player) event.getWhoClicked(), spawner)));

        setButton(getSlot("sell", 22), buildItem("sell", Material.GOLD_INGOT, "&aSell everything",
                List.of("&fWorth: &a$%worth%", "%price_source%", "", "&eClick to sell"), ph, null), guardClick(event ->
                manager.sell((Player) event.getWhoClicked(), spawner, null, Long.MAX_VALUE)));
    }
}
