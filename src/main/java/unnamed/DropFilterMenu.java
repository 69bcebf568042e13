/*
 * Draws a 36-slot grid of the spawner type's configured drops. Each drop shows whether it is
 * filtered (deleted) or kept, and a click toggles that through the stack manager, behind the base
 * class's click guard. The page number plays no part in drawing. It is carried only so that the
 * back button, and any copy made when the title changes, return to the same storage page.
 */
package unnamed;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.byebye.donutSpawners.DonutSpawners;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;

/**
 * Lets a player choose which of a mob's drops are stored and which are deleted.
 *
 * <p>Only the mob's own drops are offered, one per configured slot, and the back button leads to the
 * storage page the menu was opened from.
 */
public final class DropFilterMenu extends BaseMenu {

    /**
     * Default drop slots are columns 1 to 7 of the second and third rows, 14 in all. They are used
     * only when the config has no drop-slots list.
     */
    private static final List<Integer> DROP_SLOTS = List.of(
            10, 11, 12, 13, 14, 15, 16,
            19, 20, 21, 22, 23, 24, 25
    );

    private final int page;

    public DropFilterMenu(DonutSpawners plugin, SpawnerData spawner, int page) {
        super(plugin, spawner, "gui.filter",
                plugin.getConfig().getString("gui.filter.title", "ᴅʀᴏᴘ \uA730\u026A\u029F\u1D1B\u1D07\u0280"), 36);
        this.page = page;
    }

    @Override
    protected String getTitle() {
        return plugin.getConfig().getString("gui.filter.title", "ᴅʀᴏᴘ \uA730\u026A\u029F\u1D1B\u1D07\u0280");
    }

    @Override
    protected BaseMenu copy() {
        return new DropFilterMenu(plugin, spawner, page);
    }

    @Override
    public void build() {
        clearMenu();
        fillBackground("filler", Material.GRAY_STAINED_GLASS_PANE);

        // A configured list replaces the defaults entirely. If there are more drops than listed
        // slots, the extra drops are not shown.
        List<Integer> slots = section != null && section.isList("drop-slots")
                ? section.getIntegerList("drop-slots")
                : DROP_SLOTS;
        List<EntityConfig.Drop> drops = plugin.getSpawnerSettings().getEntity(spawner.getTypeId()).getDrops();

        String name = getText("drop.name", "&f%item%");
        List<String> keptLore = getList("drop.lore-kept", List.of(
                "&fStatus: &aKept", "", "&eClick to delete it instead"));
        List<String> deletedLore = getList("drop.lore-deleted", List.of(
                "&fStatus: &cDeleted", "", "&7Deleted drops are not stored", "&eClick to keep it"));

        // The cursor walks the slot list, and an out-of-range slot still uses up its position.
        // With slots [10, 99, 11], the second drop is skipped and the third lands in 11.
        int cursor = 0;
        for (EntityConfig.Drop drop : drops) {
            if (cursor >= slots.size()) {
                break;
            }
            int slot = slots.get(cursor++);
            if (slot < 0 || slot >= inventory.getSize()) {
                continue;
            }
            Material item = drop.getMaterial();
            // Filtered means deleted, so the glow flag is set only on kept drops.
            boolean deleted = spawner.isFiltered(item);
            Map<String, String> ph = new HashMap<>();
            ph.put("item", materialName(item));
            setButton(slot,
                    createItem(item, name, deleted ? deletedLore : keptLore, ph, null, !deleted),
                    guardClick(event -> manager.toggleFilter(spawner, item)));
        }

        // The barrier always goes in slot 13, whatever drop slots are configured.
        if (drops.isEmpty()) {
            setButton(13, createItem(Material.BARRIER, getText("empty.name", "&cNo drops"),
                    getList("empty.lore", List.of("&7This mob has no drops configured.")), null, null, false), null);
        }

        setButton(getSlot("back", 31), buildItem("back", Material.ARROW, "&cBack",
                List.of("&7Back to the storage"), null, null), guardClick(event -> {
            Player player = (Player) event.getWhoClicked();
            // The storage page is opened on the next tick, like the other menu switches, rather
            // than from inside the click event.
            Bukkit.getScheduler().runTask(plugin, () -> new StorageMenu(plugin, spawner, page).open(player));
        }));
    }
}
