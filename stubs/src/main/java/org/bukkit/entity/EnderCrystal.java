// Stand-in for Bukkit's EnderCrystal: an exploding end crystal.
package org.bukkit.entity;

import org.bukkit.Location;

public class EnderCrystal extends Entity {
    public EnderCrystal(Location location) { super(EntityType.END_CRYSTAL, location); }
}
