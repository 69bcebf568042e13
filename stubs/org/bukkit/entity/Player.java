// Stand-in for the Bukkit server API: an online player. What it is sent is printed as "[Name] text".
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.persistence.PersistentDataContainer;

/**
 * Keeps a player's state in plain fields and records what it is sent and hears, in lists, for
 * later checks.
 */
public class Player extends HumanEntity implements CommandSender {
    private final String name;
    private final PlayerInventory inventory = new PlayerInventory();
    private final PersistentDataContainer data = new PersistentDataContainer();
    private final Map<String, Boolean> permissions = new HashMap<>();
    private Location location;
    private boolean op;
    private boolean sneaking;
    private GameMode gameMode = GameMode.SURVIVAL;
    private int exp;
    /** Stand-in only: what this player was sent and heard, in order. */
    public final List<String> messages = new ArrayList<>();
    public final List<Sound> sounds = new ArrayList<>();

    public Player(String name, Location location) {
        this.name = name;
        this.location = location;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void sendMessage(String message) {
        // Strips each § and the character after it before recording and printing, whereas Bukkit
        // sends the codes on to the client.
        String plain = message.replaceAll("§.", "");
        messages.add(plain);
        System.out.println("[" + name + "] " + plain);
    }

    /** A permission set on the player, else the plug-in's default for it, else whether they are op. */
    @Override
    public boolean hasPermission(String permission) {
        Boolean set = permissions.get(permission);
        return set != null ? set : Bukkit.getPluginManager().permissionDefault(permission, op);
    }

    /** Stand-in only: grants or denies one permission. */
    public void setPermission(String permission, boolean value) {
        permissions.put(permission, value);
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    public boolean isOnline() {
        return Bukkit.getOnlinePlayers().contains(this);
    }

    public Location getLocation() {
        return new Location(location.getWorld(), location.getX(), location.getY(), location.getZ());
    }

    public World getWorld() {
        return location.getWorld();
    }

    public void teleport(Location location) {
        this.location = location;
    }

    public GameMode getGameMode() {
        return gameMode;
    }

    public void setGameMode(GameMode gameMode) {
        this.gameMode = gameMode;
    }

    public boolean isSneaking() {
        return sneaking;
    }

    public void setSneaking(boolean sneaking) {
        this.sneaking = sneaking;
    }

    public void giveExp(int amount) {
        exp += amount;
    }

    public int getTotalExperience() {
        return exp;
    }

    public PlayerInventory getInventory() {
        return inventory;
    }

    public PersistentDataContainer getPersistentDataContainer() {
        return data;
    }

    public void playSound(Location location, Sound sound, float volume, float pitch) {
        // Only records the sound; the location, volume and pitch are ignored.
        sounds.add(sound);
    }
}
