// Stand-in for Bukkit's Trident: a thrown trident.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.projectiles.ProjectileSource;

public class Trident extends AbstractArrow {
    public Trident(Location location, ProjectileSource shooter) { super(EntityType.TRIDENT, location, shooter); }
}
