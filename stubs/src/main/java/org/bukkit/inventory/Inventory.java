// Stand-in for Bukkit's Inventory: an inventory of a type, as one that a player opens.
package org.bukkit.inventory;

import org.bukkit.event.inventory.InventoryType;

public class Inventory {
    private final InventoryType type;
    public Inventory(InventoryType type) { this.type = type; }
    public InventoryType getType() { return type; }
}
