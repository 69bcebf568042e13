/*
 * Handles Bukkit events so that spawners tracked by the stack manager change only through that
 * manager. Placing a stored spawner item starts tracking the block, and vanilla mob spawning from
 * tracked blocks is cancelled. Right clicks either stack a held spawner or open a menu. Mining
 * runs through three BlockBreakEvent handlers at HIGH, HIGHEST and MONITOR priority: the first
 * checks tool and storage rules and suppresses vanilla drops, the second unstacks one spawner at a
 * time, and the last untracks the spawner and, a tick later, either restores tracking or drops its
 * contents. Explosions, entities and pistons are kept from altering tracked blocks.
 */
package unnamed;

import java.util.Iterator;
import java.util.List;

import net.byebye.donutSpawners.DonutSpawners;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockExplodeEvent;
import org.bukkit.event.block.BlockPistonExtendEvent;
import org.bukkit.event.block.BlockPistonRetractEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityChangeBlockEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.entity.SpawnerSpawnEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

public class SpawnerListener implements Listener {

    private final DonutSpawners plugin;

    public SpawnerListener(DonutSpawners plugin) {
        this.plugin = plugin;
    }

    /**
     * Both are fetched from the plugin on every call rather than kept in fields, so whatever the
     * plugin currently returns is used.
     */
    private SpawnerStackManager getManager() { return plugin.getStackManager(); }
    private SpawnerSettings getSettings() { return plugin.getSpawnerSettings(); }

    // place

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onPlace(BlockPlaceEvent event) {
        Block block = event.getBlockPlaced();
        if (block.getType() != Material.SPAWNER) return;

        // The type comes from the item that was placed, not from the block; a plain spawner item
        // yields null and stays untracked.
        String type = getManager().readStoredType(event.getItemInHand());
        if (type == null) return; // not a stored spawner

        // track the placed spawner and set its spawned type
        getManager().place(block, type, 1);
        getManager().setSpawnedType(block, type);

        // set the type again on the next tick in case it was overwritten
        Bukkit.getScheduler().runTask(plugin, () -> {
            // Re-checked because the block could be broken or untracked before the task runs.
            if (block.getType() == Material.SPAWNER && getManager().getSpawnerAt(block) != null) {
                getManager().setSpawnedType(block, type);
            }
        });
    }

    // spawning

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onSpawnerSpawn(SpawnerSpawnEvent event) {
        if (event.getSpawner() == null) return;
        // Tracked spawners never spawn mobs through vanilla, while untracked ones spawn as usual.
        if (getManager().getSpawnerAt(event.getSpawner().getBlock()) != null) {
            event.setCancelled(true);
        }
    }

    // right click

    @EventHandler(priority = EventPriority.HIGH)
    public void onInteract(PlayerInteractEvent event) {
        // This handler does not set ignoreCancelled, so it also sees clicks already cancelled
        // elsewhere; the main-hand path checks useInteractedBlock instead.
        if (event.getAction() != Action.RIGHT_CLICK_BLOCK) return;

        Block block = event.getClickedBlock();

        if (block == null || block.getType() != Material.SPAWNER) return;

        Player player = event.getPlayer();
        ItemStack hand = event.getItem();

        // Runs before the tracked lookup and for both hands, so untracked spawners are guarded too
        // while blockSpawnEggs is on; admin permission bypasses it.
        if (hand != null && hand.getType().name().endsWith("_SPAWN_EGG") && getSettings().blockSpawnEggs
                && !player.hasPermission("donutspawners.admin")) {
            cancelInteraction(event);
            Feedback.sendMessageDefault(player, "no-spawn-eggs", "&cSpawn eggs cannot change spawners.");
            return;
        }

        SpawnerData spawner = getManager().getSpawnerAt(block);

        // Bukkit fires a separate interact event for each hand. The off-hand event only cancels
        // itself when a tracked spawner or stored spawner item is involved, so all real work
        // happens in the main-hand event.
        if (event.getHand() == EquipmentSlot.OFF_HAND) {
            if (spawner != null || getManager().readStoredType(hand) != null) {
                cancelInteraction(event);
            }
            return;
        }

        if (event.useInteractedBlock() == Event.Result.DENY) return;

        // Null unless the main-hand item is a stored spawner.
        String heldType = getManager().readStoredType(event.getPlayer().getInventory().getItemInMainHand());

        if (spawner == null) {
            // Adoption of an untracked spawner: with adoptOnStack on, holding a stored type that
            // matches the block's spawned type starts tracking it at count 1, then stacks the held
            // spawners onto it. A mismatched or empty hand falls through to vanilla.
            if (heldType == null || !getSettings().adoptOnStack) return;
            if (!heldType.equals(getManager().readSpawnedType(block))) return;

            // Cancelled before the permission check, so a refused player still gets no vanilla
            // interaction.
            cancelInteraction(event);
            if (!canUse(player)) return;

            SpawnerData tracked = getManager().place(block, heldType, 1);
            getManager().stackHeld(player, tracked, player.isSneaking());
            return;
        }

        // sneaking with a block in hand lets the block be placed normally
        ItemStack mainHand = event.getPlayer().getInventory().getItemInMainHand();
        // A stored spawner in hand is excluded, so sneak-clicking with one stacks it (sneaking is
        // passed to stackHeld) instead of placing a block.
        if (heldType == null && player.isSneaking() && mainHand.getType().isBlock() && !mainHand.getType().isAir()) {
            return;
        }

        cancelInteraction(event);

        if (!canUse(player)) return;

        if (heldType != null) getManager().stackHeld(player, spawner, player.isSneaking());
        else new SpawnerMenu(plugin, spawner).open(player);
    }

    private boolean canUse(Player player) {
        // A locked license refuses silently; only the permission failure sends a message.
        if (plugin.getLicense().isLocked()) return false;
        if (!player.hasPermission("donutspawners.use")) {
            Feedback.sendMessageDefault(player, "no-permission", "&cYou do not have permission to do that.");
            return false;
        }
        return true;
    }

    private static void cancelInteraction(PlayerInteractEvent event) {
        // cancel every interaction the click could kick off
        event.setUseInteractedBlock(Event.Result.DENY);
        event.setUseItemInHand(Event.Result.DENY);
        event.setCancelled(true);
    }

    // mining

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onBreakCheck(BlockBreakEvent event) {
        Block block = event.getBlock();
        if (block.getType() != Material.SPAWNER) return;

        Player player = event.getPlayer();
        SpawnerData spawner = getManager().getSpawnerAt(block);

        if (spawner == null) {
            // untracked spawner: suppress vanilla drops, the spawner drop is given after the break
            if (!getSettings().naturalMineable || !canMine(player) || getManager().readSpawnedType(block) == null) return;

            event.setExpToDrop(0);
            event.setDropItems(false);
            return;
        }

        // Tracked spawners can't be broken without the required tool; creative mode always passes
        // canMine.
        if (!canMine(player)) {
            event.setCancelled(true);
            Feedback.sendMessageDefault(player, "need-tool", getSettings().requireSilkTouch
                    ? "&cYou need a Silk Touch pickaxe to mine spawners."
                    : "&cYou need a pickaxe to mine spawners.");
            Feedback.playSound(player, "error");
            return;
        }

        // in give mode, refuse a break that removes the whole stack while storage is over the limit
        if (getSettings().storageMode == SpawnerSettings.StorageMode.GIVE
                && (getSettings().breakMode == SpawnerSettings.BreakMode.STACK || spawner.getCount() <= 1)
                && spawner.getTotalStored() > getSettings().maxStorageItems) {
            // Example with maxStorageItems 1000 and 1200 items stored: in ONE mode a stack of 3
            // may be mined because only one spawner leaves and storage stays, but a stack of 1, or
            // any stack in STACK mode, is refused.
            event.setCancelled(true);
            Feedback.sendMessageDefault(player, "storage-too-full", "&cTake or sell this spawner's storage before mining it.");
            Feedback.playSound(player, "error");
            return;
        }

        // Vanilla xp and items are removed; onBreakDone hands out the spawner and its contents
        // instead.
        event.setExpToDrop(0);
        event.setDropItems(false);
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onBreakOne(BlockBreakEvent event) {
        // Runs after onBreakCheck, and breaks it cancelled never get here because of
        // ignoreCancelled. A stack of 1 is left to onBreakDone as a full break.
        if (getSettings().breakMode != SpawnerSettings.BreakMode.ONE) return;

        SpawnerData spawner = getManager().getSpawnerAt(event.getBlock());
        if (spawner == null || spawner.getCount() <= 1) return;

        // The block stays in place; only the stack count drops by one.
        event.setCancelled(true);
        Player player = event.getPlayer();
        Location dropAt = event.getBlock().getLocation().add(0.5, 0.5, 0.5);
        if (getManager().shrinkStack(spawner)) {
            // A spawner is given only when shrinkStack reports success.
            getManager().giveSpawners(player, spawner.getTypeId(), 1L, dropAt, getSettings().giveToInventory);
            Feedback.playSound(player, "unstack");
        }
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onBreakDone(BlockBreakEvent event) {
        // Runs last; breaks cancelled by onBreakOne or onBreakCheck are skipped, and the block is
        // still a spawner here because the break has not been applied yet.
        Block block = event.getBlock();
        if (block.getType() != Material.SPAWNER) return;

        Player player = event.getPlayer();
        Location dropAt = block.getLocation().add(0.5, 0.5, 0.5);
        SpawnerData spawner = getManager().getSpawnerAt(block);

        if (spawner == null) {
            // an untracked spawner broke: drop one spawner of its type
            if (!getSettings().naturalMineable || !canMine(player)
                    || player.getGameMode() == GameMode.CREATIVE) return;

            // Read now, while the block still holds its spawner state, since the task runs after
            // the block is gone.
            String type = getManager().readSpawnedType(block);
            if (type == null) return;

            Bukkit.getScheduler().runTask(plugin, () -> {
                if (block.getType() == Material.SPAWNER) return; // the break did not go through
                getManager().giveSpawners(player, type, 1L, dropAt, getSettings().giveToInventory);
            });
            return;
        }

        // Tracking is removed before the break lands; if untrack returns false nothing more is
        // done.
        if (!getManager().untrack(spawner)) return;

        // if the block is still a spawner next tick, restore tracking; otherwise drop the contents
        Bukkit.getScheduler().runTask(plugin, () -> {
            if (block.getType() == Material.SPAWNER) getManager().track(spawner);
            else getManager().dropContents(spawner, player, dropAt, true);
        });
    }

    // the pickaxe and silk touch rules

    private boolean canMine(Player player) {
        if (player.getGameMode() == GameMode.CREATIVE) return true;

        ItemStack mainHand = player.getInventory().getItemInMainHand();
        // Any item whose material name ends in _PICKAXE counts. The silk touch rule is checked on
        // its own, so with requirePickaxe off any silk touch item passes.
        boolean pickaxe = mainHand.getType().name().endsWith("_PICKAXE");
        if (getSettings().requirePickaxe && !pickaxe) return false;
        if (getSettings().requireSilkTouch && mainHand.getEnchantmentLevel(Enchantment.SILK_TOUCH) <= 0) return false;
        return true;
    }

    // explosions

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onEntityExplode(EntityExplodeEvent event) {
        handleExplosion(event.blockList());
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onBlockExplode(BlockExplodeEvent event) {
        handleExplosion(event.blockList());
    }

    private void handleExplosion(List<Block> blocks) {
        // Removing a block from the list keeps the explosion from destroying it; untracked
        // spawners stay in the list and break as vanilla blocks.
        Iterator<Block> iterator = blocks.iterator();
        while (iterator.hasNext()) {
            Block block = iterator.next();
            if (block.getType() != Material.SPAWNER) continue;

            SpawnerData spawner = getManager().getSpawnerAt(block);
            if (spawner == null) continue;

            // PROTECT leaves the spawner untouched. DROP removes it from the list and breaks it
            // through the manager, but in GIVE mode with storage over the limit it is only
            // protected. DESTROY lets the explosion remove the block and calls breakSpawner with
            // false instead of true.
            switch (getSettings().explosionMode) {
                case PROTECT -> iterator.remove();
                case DROP -> {
                    iterator.remove();
                    if (getSettings().storageMode == SpawnerSettings.StorageMode.GIVE
                            && spawner.getTotalStored() > getSettings().maxStorageItems) continue;
                    Location dropAt = block.getLocation().add(0.5, 0.5, 0.5);
                    getManager().breakSpawner(spawner, null, dropAt, true);
                    // Set to air without physics, since the block was taken out of the explosion
                    // list and would otherwise remain.
                    block.setType(Material.AIR, false);
                }
                case DESTROY -> {
                    getManager().breakSpawner(spawner, null, block.getLocation().add(0.5, 0.5, 0.5), false);
                }
            }
        }
    }

    // other block changes

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onEntityChangeBlock(EntityChangeBlockEvent event) {
        // stop entities from changing tracked spawners
        if (event.getBlock().getType() == Material.SPAWNER && getManager().getSpawnerAt(event.getBlock()) != null) {
            event.setCancelled(true);
        }
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onPistonExtend(BlockPistonExtendEvent event) {
        // One tracked spawner among the pushed blocks cancels the whole push.
        for (Block block : event.getBlocks()) {
            if (block.getType() == Material.SPAWNER && getManager().getSpawnerAt(block) != null) {
                event.setCancelled(true);
                return;
            }
        }
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onPistonRetract(BlockPistonRetractEvent event) {
        // The same rule for blocks pulled back by a retracting piston.
        for (Block block : event.getBlocks()) {
            if (block.getType() == Material.SPAWNER && getManager().getSpawnerAt(block) != null) {
                event.setCancelled(true);
                return;
            }
        }
    }

}
