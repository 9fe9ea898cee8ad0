// Stand-in for Bukkit's Registry: SOUNDS alone, a short list of real sound keys.
package org.bukkit;

import java.util.Set;

public final class Registry {
    public static final Registry SOUNDS = new Registry(Set.of("entity.ender_dragon.growl", "entity.player.levelup", "block.note_block.hat", "block.note_block.bass",
        "block.note_block.pling", "entity.villager.no", "item.shield.block", "entity.enderman.teleport", "entity.experience_orb.pickup", "ui.button.click"));
    private final Set<String> keys;
    private Registry(Set<String> keys) { this.keys = keys; }
    public Object get(NamespacedKey key) { return key.namespace().equals("minecraft") && keys.contains(key.getKey()) ? key : null; }
}
