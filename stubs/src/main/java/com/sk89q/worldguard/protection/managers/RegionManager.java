// Stand-in for WorldGuard's RegionManager: the regions of one world.
package com.sk89q.worldguard.protection.managers;

import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldguard.protection.ApplicableRegionSet;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class RegionManager {
    private final Map<String, ProtectedRegion> regions = new ConcurrentHashMap<>();
    public void addRegion(ProtectedRegion region) { regions.put(region.getId().toLowerCase(Locale.ROOT), region); }
    public ProtectedRegion getRegion(String id) { return regions.get(id.toLowerCase(Locale.ROOT)); }
    /**
     * Only the defined cuboids match, with no WorldGuard __global__ region or priority order.
     */
    public ApplicableRegionSet getApplicableRegions(BlockVector3 point) { return new ApplicableRegionSet(regions.values().stream().filter(region -> region.contains(point)).toList()); }
}
