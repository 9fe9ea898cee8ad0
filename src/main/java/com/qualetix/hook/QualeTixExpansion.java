/*
 * Exposes combat state to PlaceholderAPI as %qualetix_<param>% placeholders, each answered by the
 * plugin's combat manager for the requesting player's UUID.
 */
package com.qualetix.hook;

import com.qualetix.QualeTixPlugin;
import com.qualetix.manager.CombatManager;

import java.util.Locale;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.OfflinePlayer;

public final class QualeTixExpansion extends PlaceholderExpansion {
    private final QualeTixPlugin plugin;

    public QualeTixExpansion(QualeTixPlugin plugin) { this.plugin = plugin; }

    @Override public String getIdentifier() { return "qualetix"; }
    @Override public String getAuthor() { return "QualeTix"; }
    @Override public String getVersion() { return "1.0.0"; }
    /**
     * Returning true keeps the expansion registered when PlaceholderAPI reloads its expansions.
     */
    @Override public boolean persist() { return true; }

    @Override
    public String onRequest(OfflinePlayer player, String params) {
        // Without a player there is no per-player state, so an empty string is shown.
        if (player == null) return "";
        CombatManager combat = plugin.combat();
        // Params are matched case-insensitively, so %qualetix_TIME_LEFT% resolves like
        // %qualetix_time_left%.
        return switch (params.toLowerCase(Locale.ROOT)) {
            case "in_combat" -> Boolean.toString(combat.isInCombat(player.getUniqueId()));
            case "time_left" -> Integer.toString(combat.getTimeLeft(player.getUniqueId()));
            case "opponent" -> combat.getOpponentName(player.getUniqueId());
            case "pearl_cooldown" -> Integer.toString(combat.getPearlCooldown(player.getUniqueId()));
            // Returning null tells PlaceholderAPI the param is not handled, so the placeholder
            // text is left as it is.
            default -> null;
        };
    }
}
