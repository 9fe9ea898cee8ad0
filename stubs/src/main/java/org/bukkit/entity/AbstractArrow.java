// Stand-in for Bukkit's AbstractArrow: an arrow or crossbow bolt.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.projectiles.ProjectileSource;

public class AbstractArrow extends Projectile {
    public AbstractArrow(EntityType type, Location location, ProjectileSource shooter) { super(type, location, shooter); }
}
