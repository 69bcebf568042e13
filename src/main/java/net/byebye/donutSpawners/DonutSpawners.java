/*
 * Starts the plugin: on enable it saves the default config, builds the license manager, settings,
 * sell prices, sell manager and stack manager in that order, and loads each that has a load step.
 * It then registers three listeners, schedules a production tick every second and a save every
 * minute, and only after that starts license validation and the shared-key lookup. Other classes
 * reach these parts through the static instance and its getters. On disable, open menus are closed
 * before the stack manager shuts down, and /link passes a key to the license manager, which
 * answers through a callback.
 */
package net.byebye.donutSpawners;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.java.JavaPlugin;

import unnamed.BaseMenu;
import unnamed.Feedback;
import unnamed.JoinListener;
import unnamed.LicenseManager;
import unnamed.MenuGui;
import unnamed.SellManager;
import unnamed.SellPrices;
import unnamed.SpawnerListener;
import unnamed.SpawnerSettings;
import unnamed.SpawnerStackManager;

/** The plugin: creates its parts, registers the listeners and runs production and saving on timers. */
public class DonutSpawners extends JavaPlugin {

    /**
     * Set only at the start of onEnable and never cleared, so it is null until the plugin is
     * enabled.
     */
    private static DonutSpawners instance;

    private LicenseManager license;
    private SpawnerSettings spawnerSettings;
    private SellPrices sellPrices;
    private SellManager sellManager;
    private SpawnerStackManager stackManager;

    public static DonutSpawners getInstance() {
        return instance;
    }

    @Override
    public void onEnable() {
        // JoinListener also reaches the license manager through this instance each time a player
        // joins.
        instance = this;
        // Writes the bundled config.yml only when the data folder has none; an existing file is
        // left as it is.
        saveDefaultConfig();

        // LicenseManager and SpawnerSettings read the config through the instance set above.
        license = new LicenseManager();
        spawnerSettings = new SpawnerSettings(this);
        // Settings, prices and stacks are each loaded right after they are built, before the
        // listeners and timers that use them exist.
        spawnerSettings.load();
        sellPrices = new SellPrices(this);
        sellPrices.reloadPrices();
        sellManager = new SellManager();
        stackManager = new SpawnerStackManager(this);
        stackManager.load();

        Bukkit.getPluginManager().registerEvents(new SpawnerListener(this), this);
        Bukkit.getPluginManager().registerEvents(new JoinListener(), this);
        // This listener cancels clicks and drags in any MenuGui inventory and runs the button
        // actions.
        Bukkit.getPluginManager().registerEvents(new MenuGui.ClickListener(), this);

        // The production countdown counts seconds, so it ticks every 20 server ticks; pending
        // changes are written once a minute.
        Bukkit.getScheduler().runTaskTimer(this, stackManager::tick, 20L, 20L);
        // Both timers first run one full period after enabling, not at once.
        Bukkit.getScheduler().runTaskTimer(this, stackManager::saveIfDirty, 1200L, 1200L);

        // Validation and the shared-key lookup come last, after every part the listeners use has
        // been created.
        license.validate(true);
        license.startSharedLookup();
    }

    @Override
    public void onDisable() {
        // Open menus are closed before the stacks are shut down.
        BaseMenu.closeAll();
        // The manager is null when onEnable stopped before creating it, for example when an
        // earlier constructor threw.
        if (stackManager != null) {
            stackManager.shutdown();
        }
    }

    /** /link <key>: saves the license key and reports whether the licensing server accepted it. */
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Returning true tells Bukkit the command was handled, so it prints no usage line of its
        // own.
        if (!sender.hasPermission("donutspawners.admin")) {
            Feedback.sendMessageDefault(sender, "no-permission", "&cYou do not have permission to do that.");
            return true;
        }
        // A bare /link, or a key split by spaces into several arguments, gets the usage message.
        if (args.length != 1) {
            Feedback.sendMessageDefault(sender, "link-usage", "&cUsage: /link <your-key>");
            return true;
        }
        // The reply is sent from the callback, so it may arrive after onCommand has returned; a
        // false result still means the key was saved.
        license.setKey(args[0], accepted -> {
            if (accepted) {
                Feedback.sendMessageDefault(sender, "link-accepted", "&aThe license key was accepted.");
            } else {
                Feedback.sendMessageDefault(sender, "link-rejected", "&cThe license key was saved, but the licensing server did not accept it.");
            }
        });
        return true;
    }

    public LicenseManager getLicense() {
        return license;
    }

    public SpawnerSettings getSpawnerSettings() {
        return spawnerSettings;
    }

    public SellPrices getSellPrices() {
        return sellPrices;
    }

    public SellManager getSellManager() {
        return sellManager;
    }

    public SpawnerStackManager getStackManager() {
        return stackManager;
    }
}
