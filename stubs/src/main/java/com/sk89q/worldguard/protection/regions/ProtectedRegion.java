// Stand-in for WorldGuard's ProtectedRegion: a cuboid between two corners, with its state flags.
package com.sk89q.worldguard.protection.regions;

import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldguard.protection.flags.StateFlag;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A concrete cuboid here; WorldGuard's ProtectedRegion is abstract, with ProtectedCuboidRegion for
 * cuboids.
 */
public class ProtectedRegion {
    private final String id; private final BlockVector3 min, max; private final Map<StateFlag, StateFlag.State> flags = new ConcurrentHashMap<>();
    public ProtectedRegion(String id, BlockVector3 a, BlockVector3 b) {
        this.id = id; min = BlockVector3.at(Math.min(a.x(), b.x()), Math.min(a.y(), b.y()), Math.min(a.z(), b.z())); max = BlockVector3.at(Math.max(a.x(), b.x()), Math.max(a.y(), b.y()), Math.max(a.z(), b.z()));
    }
    public String getId() { return id; }
    public boolean contains(BlockVector3 p) { return p.x() >= min.x() && p.x() <= max.x() && p.y() >= min.y() && p.y() <= max.y() && p.z() >= min.z() && p.z() <= max.z(); }
    public void setFlag(StateFlag flag, StateFlag.State state) { flags.put(flag, state); }
    public StateFlag.State getFlag(StateFlag flag) { return flags.get(flag); }
}
