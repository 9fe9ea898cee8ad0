/*
 * A thin public facade that forwards each query and tag change, keyed by player UUID, straight to
 * the shared combat manager.
 */
package com.qualetix.api;

import com.qualetix.manager.CombatManager;

import java.util.UUID;

public final class QualeTixAPI {
    private final CombatManager combat;
    public QualeTixAPI(CombatManager combat) { this.combat = combat; }
    public boolean isInCombat(UUID player) { return combat.isInCombat(player); }
    public int getTimeLeft(UUID player) { return combat.getTimeLeft(player); }
    public void tag(UUID player, int seconds) { combat.tag(player, seconds); }
    public void untag(UUID player) { combat.untag(player); }
}
