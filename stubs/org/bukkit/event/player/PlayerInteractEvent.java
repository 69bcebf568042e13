// Stand-in for the Bukkit server API: a player clicks, with one hand, maybe on a block.
package org.bukkit.event.player;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

/**
 * Carries one click's details, plus block and item results that start at DEFAULT.
 */
public class PlayerInteractEvent extends Event {
    private final Player player;
    private final Action action;
    private final ItemStack item;
    private final Block clickedBlock;
    private final EquipmentSlot hand;
    private Result useBlock = Result.DEFAULT;
    private Result useItem = Result.DEFAULT;

    public PlayerInteractEvent(Player player, Action action, ItemStack item, Block clickedBlock, EquipmentSlot hand) {
        this.player = player;
        this.action = action;
        this.item = item;
        this.clickedBlock = clickedBlock;
        this.hand = hand;
    }

    public Player getPlayer() {
        return player;
    }

    public Action getAction() {
        return action;
    }

    /** The item in the hand used, or null for an empty hand. */
    public ItemStack getItem() {
        return item;
    }

    public Block getClickedBlock() {
        return clickedBlock;
    }

    public EquipmentSlot getHand() {
        return hand;
    }

    public Result useInteractedBlock() {
        return useBlock;
    }

    /**
     * Only stores the result; in Bukkit, DENY here also makes isCancelled true, which this stub
     * does not do.
     */
    public void setUseInteractedBlock(Result result) {
        useBlock = result;
    }

    public void setUseItemInHand(Result result) {
        useItem = result;
    }
}
