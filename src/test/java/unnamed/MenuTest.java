/*
 * Tests what the menus show and do: the spawner menu's buttons and numbers, the storage preview,
 * storage pages with take and sell, the drop filter, the click guard, and how config changes alter
 * titles, buttons, messages and sounds. Each test starts a fresh TestServer with Alex joined and
 * three zombie spawners stacked at the origin. It then opens a menu and reads its title, items and
 * lore by slot through TestServer helpers.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Sound;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.persistence.PersistentDataType;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Behind the license check: the menus' contents and numbers, the click guard and the configured look. */
class MenuTest {

    TestServer server;
    Player alex;
    /**
     * The three-spawner zombie stack that every test starts from.
     */
    SpawnerData stack;

    @BeforeEach
    void start() {
        server = new TestServer();
        alex = server.join("Alex");
        stack = server.place(0, 64, 0, "zombie", 3);
    }

    @Test
    void spawnerMenuShowsTypeCountSpeedStorageXpAndWorth() {
        // 102 stored items across two materials, plus 1234 xp.
        stack.add(Material.ROTTEN_FLESH, 100);
        stack.add(Material.IRON_INGOT, 2);
        stack.storedXp = 1234;

        new SpawnerMenu(server.plugin(), stack).open(alex);

        // The default title is in small capitals with the count, and slot 11 shows the count as
        // its item amount.
        assertEquals("ᴢᴏᴍʙɪᴇ sᴘᴀᴡɴᴇʀ (x3)", TestServer.title(alex));
        assertEquals(3, TestServer.item(alex, 11).getAmount());
        // With three spawners the speed line reads 3 mobs every 20 seconds.
        assertEquals("Speed: 3 mobs / 20s", TestServer.lore(alex, 11).get(1));
        // 102 of 576 x 3 is 5.9% full, shown floored.
        assertEquals(List.of("Rotten Flesh: 100", "Iron Ingot: 2", "Full: 5%", "", "Click to open"), TestServer.lore(alex, 13));
        // 1234 is shown grouped as 1,234.
        assertEquals("Stored: 1,234 XP", TestServer.lore(alex, 15).get(0));
        // $120 is the sell value of the 100 flesh and 2 ingots at the server's prices.
        assertEquals(List.of("Worth: $120", "Prices from the server list", "", "Click to sell"), TestServer.lore(alex, 22));
    }

    @Test
    void storagePreviewListsTheBiggestFirstAndIsCappedAtAHundredPercent() {
        // Seven materials holding 1000 to 1006 items each.
        Material[] materials = {Material.BONE, Material.ARROW, Material.STRING, Material.GUNPOWDER,
                Material.BEEF, Material.LEATHER, Material.PORKCHOP};
        for (int i = 0; i < materials.length; i++) {
            stack.add(materials[i], 1000 + i);
        }
        new SpawnerMenu(server.plugin(), stack).open(alex);
        // The five largest are named and the other two are counted; 7021 items far exceed 576 x 3
        // = 1728, so the Full line is capped at 100%.
        assertEquals(List.of("Porkchop: 1,006", "Leather: 1,005", "Beef: 1,004", "Gunpowder: 1,003", "String: 1,002",
                "and 2 more...", "Full: 100%", "", "Click to open"), TestServer.lore(alex, 13));

        // With the storage emptied, the first lore line reads Empty.
        stack.storage.clear();
        new SpawnerMenu(server.plugin(), stack).open(alex);
        assertEquals("Empty", TestServer.lore(alex, 13).get(0));
    }

    @Test
    void storageMenuShowsPagesOfStacksAndTakesOrSellsOne() {
        // 3200 bones fill 50 stacks and the 10 arrows make one more, 51 stacks in all.
        stack.add(Material.BONE, 64 * 50);
        stack.add(Material.ARROW, 10);

        new StorageMenu(server.plugin(), stack, 0).open(alex);
        // Page 1 of 2 holds 45 stacks in slots 0 to 44, so slot 44 is the 45th full bone stack.
        assertEquals("sᴛᴏʀᴀɢᴇ (1/2)", TestServer.title(alex));
        assertEquals(64, TestServer.item(alex, 44).getAmount());
        // $96 is the value of one stack of 64 bones.
        assertEquals(List.of("Worth: $96", "", "Click to take", "Shift-click to sell"), TestServer.lore(alex, 0));
        // A page index of 9 is past the end and shows the last page, 2 of 2, with the five
        // remaining bone stacks in slots 0 to 4 and the arrows in slot 5.
        new StorageMenu(server.plugin(), stack, 9).open(alex);
        assertEquals("sᴛᴏʀᴀɢᴇ (2/2)", TestServer.title(alex));
        assertEquals(Material.ARROW, TestServer.item(alex, 5).getType());
        assertNull(TestServer.item(alex, 6));
        // Slot 52 holds the black glass filler by default.
        assertEquals(Material.BLACK_STAINED_GLASS_PANE, TestServer.item(alex, 52).getType());

        // Taking 64 bones leaves 49 stacks' worth and puts them in Alex's slot 0; selling all 10
        // arrows empties that entry.
        server.manager().takeItems(alex, stack, Material.BONE, 64);
        assertEquals(64 * 49, stack.getStored(Material.BONE));
        assertEquals(64, alex.getInventory().getItem(0).getAmount());
        server.manager().sell(alex, stack, Material.ARROW, 10);
        assertEquals(0, stack.getStored(Material.ARROW));

        // Moving the back button to slot 52 puts a barrier there in place of the filler.
        server.set("gui.storage.back.slot", 52);
        new StorageMenu(server.plugin(), stack, 0).open(alex);
        assertEquals(Material.BARRIER, TestServer.item(alex, 52).getType());
    }

    @Test
    void dropFilterShowsEachDropKeptOrDeleted() {
        // Iron ingot is toggled to Deleted before the menu opens; the drops are listed from slot
        // 10.
        server.manager().toggleFilter(stack, Material.IRON_INGOT);

        new DropFilterMenu(server.plugin(), stack, 0).open(alex);

        assertEquals(Material.ROTTEN_FLESH, TestServer.item(alex, 10).getType());
        assertEquals("Status: Kept", TestServer.lore(alex, 10).get(0));
        assertEquals(Material.IRON_INGOT, TestServer.item(alex, 11).getType());
        assertEquals("Status: Deleted", TestServer.lore(alex, 11).get(0));
        // Toggling again shows Kept in the menu that is already open, without reopening it.
        server.manager().toggleFilter(stack, Material.IRON_INGOT);
        assertEquals("Status: Kept", TestServer.lore(alex, 11).get(0));
    }

    @Test
    void aClickNeedsThePermissionThePlacedSpawnerAndToBeNear() {
        SpawnerMenu menu = new SpawnerMenu(server.plugin(), stack);
        menu.open(alex);
        // Alex starts close to the stack; 11 blocks away fails the distance check, while 9 blocks
        // away passes it.
        assertTrue(menu.canClick(alex));

        server.run("tp Alex 11 64 0");
        assertFalse(menu.canClick(alex));
        assertTrue(TestServer.lastMessage(alex).endsWith("You are too far away from that spawner."));
        // The refused click closes the menu after a short delay.
        server.run("wait 0.05");
        assertNull(alex.getOpenInventory());

        server.run("tp Alex 9 64 0", "perm Alex donutspawners.use false");
        assertFalse(menu.canClick(alex));
        assertTrue(TestServer.lastMessage(alex).endsWith("You do not have permission to do that."));
        // With the permission restored, replacing the block with stone leaves the menu pointing at
        // a spawner that is gone.
        server.run("perm Alex donutspawners.use true", "setblock 0 64 0 STONE");
        assertFalse(menu.canClick(alex));
        assertTrue(TestServer.lastMessage(alex).endsWith("That spawner is no longer there."));
    }

    @Test
    void menusMessagesAndSoundsFollowTheConfig() {
        // %type% and %stack% are filled with the mob name and the count, and & codes become
        // colours.
        server.set("gui.spawner.title", "&a%type% x%stack%");
        server.set("gui.spawner.xp.slot", 16);
        server.set("gui.spawner.xp.material", "HOPPER");
        server.set("gui.spawner.xp.name", "&bXP: %xp%");
        server.set("gui.spawner.xp.glow", true);
        // A player head filler takes its skin from this base64 texture value.
        server.set("gui.spawner.filler.material", "PLAYER_HEAD");
        String skin = "{\"textures\":{\"SKIN\":{\"url\":\"http://textures.minecraft.net/texture/abc\"}}}";
        server.set("gui.spawner.filler.texture", Base64.getEncoder().encodeToString(skin.getBytes(StandardCharsets.UTF_8)));

        new SpawnerMenu(server.plugin(), stack).open(alex);
        assertEquals("Zombie x3", TestServer.title(alex));
        ItemStack xp = TestServer.item(alex, 16);
        assertEquals(Material.HOPPER, xp.getType());
        // TestServer.plain strips the colour codes; the moved xp button shows the stack's 0 stored
        // xp.
        assertEquals("XP: 0", TestServer.plain(xp.getItemMeta().getDisplayName()));
        assertEquals(1, xp.getEnchantmentLevel(Enchantment.UNBREAKING));
        SkullMeta head = (SkullMeta) TestServer.item(alex, 15).getItemMeta();
        assertEquals("http://textures.minecraft.net/texture/abc", head.getOwnerProfile().getTextures().getSkin().toString());

        // Collecting with no xp sends the configured no-xp message after the prefix and plays the
        // configured error sound.
        server.set("messages.no-xp", "&cNothing banked.");
        server.set("sounds.error.name", "BLOCK_ANVIL_PLACE");
        server.manager().collectXp(alex, stack);
        assertEquals("Spawners » Nothing banked.", TestServer.lastMessage(alex));
        assertEquals(List.of(Sound.BLOCK_ANVIL_PLACE), alex.sounds);
        // Setting the sounds flag in the donutsettings namespace to 0 turns sounds off for Alex,
        // so the second collect adds no sound.
        alex.getPersistentDataContainer().set(new NamespacedKey("donutsettings", "sounds"), PersistentDataType.BYTE, (byte) 0);
        server.manager().collectXp(alex, stack);
        assertEquals(1, alex.sounds.size());
    }
}
