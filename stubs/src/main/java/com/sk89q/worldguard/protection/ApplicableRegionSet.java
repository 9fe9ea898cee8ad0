// Stand-in for WorldGuard's ApplicableRegionSet: the regions that hold a point.
package com.sk89q.worldguard.protection;

import com.sk89q.worldguard.protection.flags.StateFlag;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;

import java.util.Iterator;
import java.util.List;

public final class ApplicableRegionSet implements Iterable<ProtectedRegion> {
    private final List<ProtectedRegion> regions;
    public ApplicableRegionSet(List<ProtectedRegion> regions) { this.regions = regions; }
    @Override public Iterator<ProtectedRegion> iterator() { return regions.iterator(); }
    // DENY when one region sets DENY, else ALLOW when one sets ALLOW, else null.
    public StateFlag.State queryValue(Object subject, StateFlag flag) {
        StateFlag.State result = null;
        for (ProtectedRegion region : regions) { StateFlag.State state = region.getFlag(flag); if (state == StateFlag.State.DENY) return state; if (state != null) result = state; }
        return result;
    }
}
