// Stand-in for Bukkit's ProjectileSource: who can launch a projectile.
package org.bukkit.projectiles;

public interface ProjectileSource { }
