// Stand-in for the Minecraft server: a short host that loads the plug-in from plugin.yml on the
// stand-in API, registers an in-memory economy, and turns typed player actions (one a line, from
// standard input) into the events a server fires, then their outcome unless a handler cancelled it.
// Every command takes one server tick; "wait" lets more pass.
package host;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.block.CreatureSpawner;
import org.bukkit.command.CommandSender;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPistonExtendEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityChangeBlockEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.entity.SpawnerSpawnEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.java.JavaPlugin;

public final class Host {
    private static final List<String> USAGE = List.of("join NAME [op]", "perm NAME NODE true|false",
            "gamemode NAME MODE", "tp NAME X Y Z", "sneak NAME true|false",
            "hand NAME MATERIAL [AMOUNT] [ENCHANTMENT:LEVEL ...]", "select NAME SLOT", "setblock X Y Z MATERIAL [MOB]",
            "place NAME X Y Z", "break NAME X Y Z", "use NAME X Y Z [offhand]", "click NAME SLOT [shift]",
            "explode X Y Z RADIUS", "piston X Y Z", "grief X Y Z", "spawn X Y Z", "cmd NAME|console /COMMAND ARGS",
            "wait SECONDS", "show NAME", "block X Y Z", "restart", "stop");

    private final File pluginsFolder;
    private final World world;
    private final PluginManager plugins;
    private final CommandSender console = new CommandSender() {
        @Override
        public String getName() {
            return "console";
        }

        @Override
        public void sendMessage(String message) {
            System.out.println("[console] " + message.replaceAll("§.", ""));
        }

        @Override
        public boolean hasPermission(String permission) {
            // Every permission is granted here, whereas a real console is still refused any
            // permission whose default is false.
            return true;
        }
    };
    private JavaPlugin plugin;

    /** Starts a server in the folder: one world, "world", the economy, and the plug-in enabled. */
    public Host(File serverFolder) {
        Bukkit.reset();
        world = Bukkit.addWorld(new World("world"));
        plugins = Bukkit.getPluginManager();
        pluginsFolder = new File(serverFolder, "plugins");
        Bukkit.getServicesManager().register(Economy.class, new MemoryEconomy(), null, ServicePriority.Normal);
        start();
    }

    public static void main(String[] args) throws IOException {
        Host host = new Host(new File(args.length > 0 ? args[0] : "run"));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            if (!host.run(line)) {
                return;
            }
        }
        host.stop();
    }

    private void start() {
        plugin = plugins.loadPlugin(pluginsFolder);
        plugins.enablePlugin(plugin);
    }

    private void stop() {
        plugins.disablePlugin(plugin);
    }

    /** Runs one command line; false once the server has stopped. */
    public boolean run(String line) {
        String[] a = line.trim().split("\\s+");
        if (line.isBlank() || a[0].startsWith("#")) {
            return true;
        }
        try {
            switch (a[0]) {
                case "join" -> join(a[1], a.length > 2 && a[2].equals("op"));
                case "perm" -> player(a[1]).setPermission(a[2], bool(a[3]));
                case "gamemode" -> player(a[1]).setGameMode(GameMode.valueOf(a[2].toUpperCase(Locale.ROOT)));
                case "tp" -> player(a[1]).teleport(new Location(world, number(a[2]), number(a[3]), number(a[4])));
                case "sneak" -> player(a[1]).setSneaking(bool(a[2]));
                case "hand" -> hand(player(a[1]), a);
                case "select" -> player(a[1]).getInventory().setHeldItemSlot(slot(a[2], 9));
                case "setblock" -> setBlock(block(a, 1), a[4], a.length > 5 ? a[5] : null);
                case "place" -> place(player(a[1]), block(a, 2));
                case "break" -> breakBlock(player(a[1]), block(a, 2));
                case "use" -> use(player(a[1]), block(a, 2), a.length > 5 && a[5].equals("offhand"));
                case "click" -> click(player(a[1]), a[2], a.length > 3 && a[3].equals("shift"));
                case "explode" -> explode(block(a, 1), number(a[4]));
                case "piston" -> piston(block(a, 1));
                case "grief" -> grief(block(a, 1));
                case "spawn" -> spawn(block(a, 1));
                case "cmd" -> command(a[1].equals("console") ? console : player(a[1]), line.trim().split("\\s+", 3)[2]);
                case "wait" -> {
                    // Seconds become ticks at 20 a second, and they run back to back with no time
                    // passing, unlike a real server's steady clock.
                    for (long tick = Math.round(number(a[1]) * 20); tick > 0; tick--) {
                        Bukkit.getScheduler().tick();
                    }
                    return true;
                }
                case "show" -> show(player(a[1]));
                case "block" -> describe(block(a, 1));
                case "restart" -> {
                    stop();
                    start();
                }
                case "stop" -> {
                    stop();
                    return false;
                }
                default -> throw new IllegalArgumentException("unknown command");
            }
        } catch (RuntimeException e) {
            String usage = USAGE.stream().filter(command -> command.startsWith(a[0] + " ") || command.equals(a[0]))
                    .findFirst().orElse(String.join(" | ", USAGE));
            say(e.getMessage() + "; usage: " + usage);
            return true;
        }
        // Each handled line then runs one scheduler tick, whereas a real server ticks on its own
        // clock whatever is typed.
        Bukkit.getScheduler().tick();
        return true;
    }

    private void join(String name, boolean op) {
        Player player = new Player(name, new Location(world, 0.5, 64, 0.5));
        player.setOp(op);
        Bukkit.addPlayer(player);
        say(name + " joined" + (op ? " as op" : ""));
        plugins.callEvent(new PlayerJoinEvent(player));
    }

    private void hand(Player player, String[] a) {
        Material material = Material.matchMaterial(a[2]);
        if (material == null || material.isAir()) {
            throw new IllegalArgumentException("no item " + a[2]);
        }
        int next = 3;
        int amount = 1;
        if (a.length > 3 && a[3].matches("\\d+")) {
            amount = Integer.parseInt(a[3]);
            next = 4;
        }
        ItemStack item = new ItemStack(material, amount);
        ItemMeta meta = item.getItemMeta();
        for (String enchant : List.of(a).subList(next, a.length)) {
            String[] parts = enchant.split(":");
            Enchantment enchantment = Enchantment.getByName(parts[0].toUpperCase(Locale.ROOT));
            if (enchantment == null) {
                throw new IllegalArgumentException("no enchantment " + parts[0]);
            }
            meta.addEnchant(enchantment, Integer.parseInt(parts[1]), true);
        }
        item.setItemMeta(meta);
        player.getInventory().setItem(EquipmentSlot.HAND, item);
    }

    private void setBlock(Block block, String materialName, String mob) {
        Material material = Material.matchMaterial(materialName);
        if (material == null || !material.isBlock()) {
            throw new IllegalArgumentException("no block " + materialName);
        }
        block.setType(material);
        if (mob != null && block.getState() instanceof CreatureSpawner spawner) {
            spawner.setSpawnedType(EntityType.valueOf(mob.toUpperCase(Locale.ROOT)));
            spawner.update(true, false);
        }
    }

    /** The block is placed, then undone if the event is cancelled; otherwise one item leaves the hand. */
    private void place(Player player, Block block) {
        PlayerInventory inventory = player.getInventory();
        ItemStack held = inventory.getItemInMainHand();
        if (!held.getType().isBlock() || held.getType().isAir()) {
            throw new IllegalArgumentException(player.getName() + " holds no block");
        }
        Material before = block.getType();
        block.setType(held.getType());
        if (call(new BlockPlaceEvent(block, held, player))) {
            block.setType(before);
            return;
        }
        // One item leaves the hand in every game mode, unlike a real server, where a creative
        // player keeps it.
        held.setAmount(held.getAmount() - 1);
        inventory.setItem(EquipmentSlot.HAND, held.getAmount() > 0 ? held : null);
        say(player.getName() + " placed " + held.getType() + " at " + at(block));
    }

    private void breakBlock(Player player, Block block) {
        Material type = block.getType();
        if (!call(new BlockBreakEvent(block, player))) {
            // The block only turns to air and no items or experience drop, unlike a real server,
            // which drops the block's loot and experience for a survival player.
            block.setType(Material.AIR);
            say(player.getName() + " broke " + type + " at " + at(block));
        }
    }

    /** A right click; a spawn egg that nothing cancelled changes the spawner's mob. */
    private void use(Player player, Block block, boolean offHand) {
        ItemStack item = offHand ? player.getInventory().getItemInOffHand() : player.getInventory().getItemInMainHand();
        item = item.getType().isAir() ? null : item;
        PlayerInteractEvent event = new PlayerInteractEvent(player, Action.RIGHT_CLICK_BLOCK, item, block,
                offHand ? EquipmentSlot.OFF_HAND : EquipmentSlot.HAND);
        if (!call(event) && item != null && item.getType().name().endsWith("_SPAWN_EGG")
                && block.getState() instanceof CreatureSpawner spawner) {
            spawner.setSpawnedType(EntityType.valueOf(item.getType().name().replace("_SPAWN_EGG", "")));
            spawner.update(true, false);
            say("the spawner at " + at(block) + " now spawns " + spawner.getSpawnedType());
        }
    }

    private void click(Player player, String slot, boolean shift) {
        Inventory open = player.getOpenInventory();
        if (open == null) {
            throw new IllegalArgumentException(player.getName() + " has no menu open");
        }
        call(new InventoryClickEvent(player, open, slot(slot, open.getSize() + 36),
                shift ? ClickType.SHIFT_LEFT : ClickType.LEFT));
    }

    private void explode(Block center, double radius) {
        List<Block> blocks = new ArrayList<>();
        int r = (int) Math.ceil(radius);
        for (int x = -r; x <= r; x++) {
            for (int y = -r; y <= r; y++) {
                for (int z = -r; z <= r; z++) {
                    Block block = world.getBlockAt(center.getX() + x, center.getY() + y, center.getZ() + z);
                    // Every non-air block inside the sphere is taken, whatever its blast
                    // resistance, unlike a real explosion, whose rays are stopped by resistant
                    // blocks.
                    if (x * x + y * y + z * z <= radius * radius && !block.getType().isAir()) {
                        blocks.add(block);
                    }
                }
            }
        }
        EntityExplodeEvent event = new EntityExplodeEvent(blocks);
        if (!call(event)) {
            for (Block block : event.blockList()) {
                block.setType(Material.AIR);
            }
            say("the explosion destroyed " + event.blockList().size() + " block(s)");
        }
    }

    /** A piston on the west side pushes the block one east. */
    private void piston(Block block) {
        Block piston = world.getBlockAt(block.getX() - 1, block.getY(), block.getZ());
        if (!call(new BlockPistonExtendEvent(piston, List.of(block)))) {
            Block to = world.getBlockAt(block.getX() + 1, block.getY(), block.getZ());
            BlockState moved = block.getState();
            to.setType(block.getType());
            if (moved instanceof CreatureSpawner spawner && to.getState() instanceof CreatureSpawner target) {
                target.setSpawnedType(spawner.getSpawnedType());
                target.update(true, false);
            }
            block.setType(Material.AIR);
            say("the piston pushed the block to " + at(to));
        }
    }

    private void grief(Block block) {
        EntityChangeBlockEvent event = new EntityChangeBlockEvent(block, Material.AIR);
        if (!call(event)) {
            block.setType(event.getTo());
            say("an entity changed the block at " + at(block) + " to " + event.getTo());
        }
    }

    private void spawn(Block block) {
        if (!(block.getState() instanceof CreatureSpawner spawner)) {
            throw new IllegalArgumentException("no spawner at " + at(block));
        }
        if (!call(new SpawnerSpawnEvent(spawner))) {
            // No mob is put into the world here, unlike a real spawner, which spawns the entity
            // the event describes.
            say("the spawner at " + at(block) + " spawned a " + spawner.getSpawnedType());
        }
    }

    private void command(CommandSender sender, String command) {
        if (!plugins.dispatchCommand(sender, command)) {
            sender.sendMessage("Unknown command: " + command);
        }
    }

    /** The open menu (fillers named " " left out), then the inventory, XP and balance. */
    private void show(Player player) {
        Inventory open = player.getOpenInventory();
        if (open != null) {
            say(player.getName() + " sees \"" + open.getTitle().replaceAll("§.", "") + "\"");
            showSlots(open, true);
        }
        say(player.getName() + "'s inventory:");
        showSlots(player.getInventory(), false);
        Economy economy = Bukkit.getServicesManager().load(Economy.class);
        say(player.getName() + " has " + player.getTotalExperience() + " XP and $" + economy.getBalance(player));
    }

    private static void showSlots(Inventory inventory, boolean skipFillers) {
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            ItemStack item = inventory.getItem(slot);
            ItemMeta meta = item == null ? null : item.getItemMeta();
            if (item == null || (skipFillers && " ".equals(meta.getDisplayName()))) {
                continue;
            }
            List<String> lore = meta.getLore() == null ? List.of() : meta.getLore();
            System.out.println("  " + slot + ": " + item
                    + (lore.isEmpty() ? "" : " | " + String.join(" | ", lore).replaceAll("§.", "")));
        }
    }

    private void describe(Block block) {
        String mob = block.getState() instanceof CreatureSpawner spawner ? " spawning " + spawner.getSpawnedType() : "";
        say("the block at " + at(block) + " is " + block.getType() + mob);
    }

    /** Fires the event; true when a handler cancelled it, which is printed. */
    private boolean call(Event event) {
        plugins.callEvent(event);
        if (event.isCancelled()) {
            say(event.getClass().getSimpleName() + " was cancelled");
        }
        return event.isCancelled();
    }

    private static Player player(String name) {
        Player player = Bukkit.getPlayer(name);
        if (player == null) {
            throw new IllegalArgumentException("no player " + name);
        }
        return player;
    }

    private Block block(String[] a, int from) {
        return world.getBlockAt((int) Math.floor(number(a[from])), (int) Math.floor(number(a[from + 1])),
                (int) Math.floor(number(a[from + 2])));
    }

    private static int slot(String text, int size) {
        int slot = Integer.parseInt(text);
        if (slot < 0 || slot >= size) {
            throw new IllegalArgumentException("no slot " + slot);
        }
        return slot;
    }

    private static double number(String text) {
        return Double.parseDouble(text);
    }

    private static boolean bool(String text) {
        if (!text.equals("true") && !text.equals("false")) {
            throw new IllegalArgumentException("not true or false: " + text);
        }
        return text.equals("true");
    }

    private static String at(Block block) {
        return block.getX() + " " + block.getY() + " " + block.getZ();
    }

    private static void say(String text) {
        System.out.println("[server] " + text);
    }
}
