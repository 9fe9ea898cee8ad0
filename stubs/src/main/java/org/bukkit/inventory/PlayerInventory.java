// Stand-in for Bukkit's PlayerInventory: 36 storage slots (the first is the main hand), four armour slots (boots first) and the off hand.
package org.bukkit.inventory;

import java.util.Arrays;
import java.util.Objects;

import org.bukkit.Material;
import org.bukkit.event.inventory.InventoryType;

public class PlayerInventory extends Inventory {
    private static final ItemStack EMPTY = new ItemStack(Material.AIR, 0);
    private ItemStack[] storage = new ItemStack[36], armor = new ItemStack[4]; private ItemStack offHand;
    public PlayerInventory() { super(InventoryType.PLAYER); }
    public ItemStack[] getStorageContents() { return storage.clone(); }
    public ItemStack[] getArmorContents() { return armor.clone(); }
    public void setArmorContents(ItemStack[] items) { armor = items == null ? new ItemStack[4] : items.clone(); }
    public ItemStack getItemInMainHand() { return storage[0] == null ? EMPTY : storage[0]; }
    public void setItemInMainHand(ItemStack item) { storage[0] = item; }
    public ItemStack getItemInOffHand() { return offHand == null ? EMPTY : offHand; }
    public void setItemInOffHand(ItemStack item) { offHand = item; }
    /**
     * Takes only the first empty slot, never merging into like stacks, and loses the item when all
     * are full; Bukkit merges and returns the leftovers.
     */
    public void addItem(ItemStack item) { for (int i = 0; i < storage.length; i++) if (storage[i] == null) { storage[i] = item; return; } }
    // The armour slot follows the material's name: boots, leggings, chestplate or elytra, else helmet.
    public void wear(ItemStack item) { String name = item.getType().name(); armor[name.endsWith("BOOTS") ? 0 : name.endsWith("LEGGINGS") ? 1 : name.endsWith("CHESTPLATE") || name.equals("ELYTRA") ? 2 : 3] = item; }
    public void clear() { storage = new ItemStack[36]; armor = new ItemStack[4]; offHand = null; }
    @Override public String toString() {
        return "hands " + getItemInMainHand() + " / " + getItemInOffHand() + ", armour " + Arrays.stream(armor).filter(Objects::nonNull).toList() + ", storage " + Arrays.stream(storage).filter(Objects::nonNull).toList();
    }
}
