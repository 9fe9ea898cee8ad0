// Stand-in for Bukkit's Entity: a type, a place and an id.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;

public class Entity {
    private final EntityType type; private final UUID id; private Location location;
    public Entity(EntityType type, Location location) { this(type, location, UUID.randomUUID()); }
    public Entity(EntityType type, Location location, UUID id) { this.type = type; this.location = location; this.id = id; }
    public EntityType getType() { return type; }
    public UUID getUniqueId() { return id; }
    public Location getLocation() { return location; }
    public World getWorld() { return location.getWorld(); }
    /**
     * Always succeeds here; Bukkit's teleport can fail and return false.
     */
    public boolean teleport(Location location) { this.location = location; return true; }
}
