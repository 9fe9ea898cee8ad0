// Stand-in for Bukkit's Block: a material at a block position.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;

public class Block {
    private final World world; private final int x, y, z; private final Material type;
    public Block(World world, int x, int y, int z, Material type) { this.world = world; this.x = x; this.y = y; this.z = z; this.type = type; }
    public Material getType() { return type; }
    /**
     * Always air here; Bukkit gives the world's actual block there.
     */
    public Block getRelative(BlockFace face) { return new Block(world, x + face.x, y + face.y, z + face.z, Material.AIR); }
    public Location getLocation() { return new Location(world, x, y, z); }
}
