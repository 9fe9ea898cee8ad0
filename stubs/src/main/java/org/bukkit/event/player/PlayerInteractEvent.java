// Stand-in for Bukkit's PlayerInteractEvent: a click with an item (null for an empty hand), in the air or on a block's face.
// As in Bukkit, isCancelled tells whether the clicked block is denied, so a click in the air starts cancelled; the server uses the item unless useItemInHand is DENY.
package org.bukkit.event.player;

import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event.Result;
import org.bukkit.event.block.Action;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

public class PlayerInteractEvent extends PlayerEvent implements Cancellable {
    private Result useBlock, useItem = Result.DEFAULT;
    private final Action action; private final ItemStack item; private final Block block; private final BlockFace face; private final EquipmentSlot hand;
    public PlayerInteractEvent(Player player, Action action, ItemStack item, Block block, BlockFace face, EquipmentSlot hand) { super(player); this.action = action; this.item = item; this.block = block; this.face = face; this.hand = hand; useBlock = block == null ? Result.DENY : Result.ALLOW; }
    @Override public boolean isCancelled() { return useBlock == Result.DENY; }
    @Override public void setCancelled(boolean cancel) { useBlock = useItem = cancel ? Result.DENY : Result.DEFAULT; }
    public Result useItemInHand() { return useItem; }
    public Action getAction() { return action; }
    public ItemStack getItem() { return item; }
    public Block getClickedBlock() { return block; }
    public BlockFace getBlockFace() { return face; }
    public EquipmentSlot getHand() { return hand; }
}
