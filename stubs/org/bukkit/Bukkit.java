// Stand-in for the Bukkit server API (org.bukkit.Bukkit): the server's state, held statically.
package org.bukkit;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.profile.PlayerProfile;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {
    private static BukkitScheduler scheduler;
    private static PluginManager pluginManager;
    private static ServicesManager servicesManager;
    private static final Map<String, World> worlds = new LinkedHashMap<>();
    private static final List<Player> players = new ArrayList<>();

    static {
        reset();
    }

    private Bukkit() {
    }

    /** Stand-in only: starts an empty server (no worlds, players, plug-ins, tasks or services). */
    public static void reset() {
        scheduler = new BukkitScheduler();
        pluginManager = new PluginManager();
        servicesManager = new ServicesManager();
        worlds.clear();
        players.clear();
    }

    /** Stand-in only: loads a world. */
    public static World addWorld(World world) {
        worlds.put(world.getName(), world);
        return world;
    }

    /** Stand-in only: a player comes online. */
    public static void addPlayer(Player player) {
        players.add(player);
    }

    public static BukkitScheduler getScheduler() {
        return scheduler;
    }

    public static PluginManager getPluginManager() {
        return pluginManager;
    }

    public static ServicesManager getServicesManager() {
        return servicesManager;
    }

    public static World getWorld(String name) {
        return worlds.get(name);
    }

    public static Collection<? extends Player> getOnlinePlayers() {
        return List.copyOf(players);
    }

    /**
     * This stub matches only whole names, ignoring case, and gives null otherwise; the server's
     * getPlayer also returns an online player whose name starts with the given text.
     */
    public static Player getPlayer(String name) {
        for (Player player : players) {
            if (player.getName().equalsIgnoreCase(name)) {
                return player;
            }
        }
        return null;
    }

    public static Inventory createInventory(InventoryHolder holder, int size, String title) {
        return new Inventory(holder, size, title);
    }

    public static PlayerProfile createPlayerProfile(UUID id) {
        return new PlayerProfile(id);
    }
}
