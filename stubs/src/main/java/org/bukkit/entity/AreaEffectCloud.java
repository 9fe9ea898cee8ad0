// Stand-in for Bukkit's AreaEffectCloud: a lingering potion's cloud and who threw it.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.projectiles.ProjectileSource;

public class AreaEffectCloud extends Entity {
    private final ProjectileSource source;
    public AreaEffectCloud(Location location, ProjectileSource source) { super(EntityType.AREA_EFFECT_CLOUD, location); this.source = source; }
    public ProjectileSource getSource() { return source; }
}
