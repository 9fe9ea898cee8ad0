// Stand-in for Bukkit's ThrownPotion: a splash potion in flight.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.projectiles.ProjectileSource;

public class ThrownPotion extends Projectile {
    public ThrownPotion(Location location, ProjectileSource shooter) { super(EntityType.POTION, location, shooter); }
}
