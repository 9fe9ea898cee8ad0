// Stand-in for Bukkit's Projectile: a thrown or shot entity and who launched it (null for a dispenser); a wind charge is one of this type.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.projectiles.ProjectileSource;

public class Projectile extends Entity {
    private final ProjectileSource shooter;
    public Projectile(EntityType type, Location location, ProjectileSource shooter) { super(type, location); this.shooter = shooter; }
    public ProjectileSource getShooter() { return shooter; }
}
