/*
 * Keeps combat tags on a Bukkit server: tag and tagPair store a State per player holding an expiry
 * time and an optional opponent, after firing a PlayerCombatTagEvent that listeners can cancel or
 * whose seconds they can change. After start, a repeating task ends expired tags, keeps flight
 * disabled and redraws the timer as an action bar and boss bar with countdown sounds. end, onDeath
 * and onQuit remove a tag, restore the saved flight flags, fire PlayerCombatEndEvent and unlink
 * the opponent, whose own timer keeps running. Ender pearl cooldowns are tracked next to the tags
 * and purged by the same task.
 */
package com.qualetix.manager;

import com.cryptomorin.xseries.XMaterial;
import com.qualetix.QualeTixPlugin;
import com.qualetix.api.event.CombatEndReason;
import com.qualetix.api.event.PlayerCombatEndEvent;
import com.qualetix.api.event.PlayerCombatTagEvent;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.kyori.adventure.bossbar.BossBar;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.title.Title;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.scheduler.BukkitTask;

public final class CombatManager {
    /**
     * opponent is null for a one-sided tag or after the partner was unlinked; expires is epoch
     * milliseconds.
     */
    private record State(UUID opponent, long expires) { }
    /**
     * Flight flags captured when combat begins, so they can be put back when it ends.
     */
    private record Flight(boolean allowed, boolean flying) { }

    private final QualeTixPlugin plugin;
    /**
     * An entry can outlive its expiry until the next tick removes it, which is why isInCombat
     * compares times instead of checking presence.
     */
    private final Map<UUID, State> tags = new ConcurrentHashMap<>();
    /**
     * Epoch milliseconds at which each player's pearl cooldown ends.
     */
    private final Map<UUID, Long> pearls = new ConcurrentHashMap<>();
    /**
     * Last countdown second that already played a tick sound; tick runs twice a second, so without
     * this each second would sound twice.
     */
    private final Map<UUID, Integer> ticked = new ConcurrentHashMap<>();
    /**
     * Filled with putIfAbsent, so only the first snapshot is kept and later enforcement cannot
     * overwrite it with the already disabled flags.
     */
    private final Map<UUID, Flight> flights = new ConcurrentHashMap<>();
    private final Map<UUID, BossBar> bars = new ConcurrentHashMap<>();
    private BukkitTask task;

    public CombatManager(QualeTixPlugin plugin) { this.plugin = plugin; }

    /**
     * A 10-tick delay and period means every half second at 20 ticks per second.
     */
    public void start() { task = Bukkit.getScheduler().runTaskTimer(plugin, this::tick, 10L, 10L); }

    public void stop() {
        if (task != null) task.cancel();
        // Iterates over a copy because restoreFlight removes entries; offline players give null
        // and are left for the clear below.
        for (UUID id : new ArrayList<>(flights.keySet())) restoreFlight(Bukkit.getPlayer(id));
        // Hides every bar from every online player, since which player saw which bar is not
        // recorded.
        for (BossBar bar : bars.values()) for (Player player : Bukkit.getOnlinePlayers()) player.hideBossBar(bar);
        tags.clear(); pearls.clear(); ticked.clear(); flights.clear(); bars.clear();
    }

    public boolean isInCombat(UUID id) { State state = tags.get(id); return state != null && state.expires() > System.currentTimeMillis(); }

    public int getTimeLeft(UUID id) {
        State state = tags.get(id);
        // Rounds up, so 4001 ms left gives 4.001 and then 5; a passed expiry gives a negative
        // value, which is clamped to 0.
        return state == null ? 0 : Math.max(0, (int) Math.ceil((state.expires() - System.currentTimeMillis()) / 1000.0));
    }

    public String getOpponentName(UUID id) {
        State state = tags.get(id);
        // Returns an empty name when there is no opponent or the opponent is offline.
        Player player = state == null || state.opponent() == null ? null : Bukkit.getPlayer(state.opponent());
        return player == null ? "" : player.getName();
    }

    public int getPearlCooldown(UUID id) {
        Long expires = pearls.get(id);
        if (expires == null) return 0;
        int seconds = Math.max(0, (int) Math.ceil((expires - System.currentTimeMillis()) / 1000.0));
        // Removes only if the value is unchanged, so a newer cooldown written meanwhile is kept.
        if (seconds == 0) pearls.remove(id, expires);
        return seconds;
    }

    public void tag(UUID target, int seconds) {
        // Events and the player API are used below, so calls from other threads are re-run on the
        // main thread with the same arguments.
        if (!Bukkit.isPrimaryThread()) { Bukkit.getScheduler().runTask(plugin, () -> tag(target, seconds)); return; }
        Player player = Bukkit.getPlayer(target);
        if (player == null || !eligible(player) || !regionAllows(player)) return;
        // At least one second is requested; the seconds actually used come back from the event,
        // which listeners may change.
        PlayerCombatTagEvent event = new PlayerCombatTagEvent(player, null, Math.max(1, seconds));
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled()) return;
        // A one-sided tag has no opponent, so any earlier partner is detached.
        clearLink(target, null);
        // Checked before the put, so start messages and the flight lock happen only when entering
        // combat; a refresh just moves the expiry.
        boolean entering = !isInCombat(target);
        tags.put(target, new State(null, System.currentTimeMillis() + event.getSeconds() * 1000L));
        // Cleared so the countdown sounds can play again for the new timer.
        ticked.remove(target);
        if (entering) enterCombat(player, event.getSeconds());
    }

    public void tagPair(Player first, Player second) {
        tagPair(first, second, plugin.getConfig().getInt("combat-time", 15));
    }

    public void tagPair(Player first, Player second, int seconds) {
        // Null players and self-damage never create a tag.
        if (first == null || second == null || first.getUniqueId().equals(second.getUniqueId())) return;
        if (!eligible(first) || !eligible(second) || !regionAllows(first) || !regionAllows(second)) return;
        PlayerCombatTagEvent firstEvent = new PlayerCombatTagEvent(first, second, Math.max(1, seconds));
        PlayerCombatTagEvent secondEvent = new PlayerCombatTagEvent(second, first, Math.max(1, seconds));
        Bukkit.getPluginManager().callEvent(firstEvent);
        Bukkit.getPluginManager().callEvent(secondEvent);
        // Both events fire before either result is checked, and a cancel on either side drops the
        // whole pair.
        if (firstEvent.isCancelled() || secondEvent.isCancelled()) return;
        UUID a = first.getUniqueId(), b = second.getUniqueId();
        // Keeps the current pairing but detaches older ones: if A was fighting C and now fights B,
        // C keeps its expiry but loses A as opponent.
        clearLink(a, b); clearLink(b, a);
        boolean firstEntering = !isInCombat(a), secondEntering = !isInCombat(b);
        long now = System.currentTimeMillis();
        tags.put(a, new State(b, now + firstEvent.getSeconds() * 1000L));
        tags.put(b, new State(a, now + secondEvent.getSeconds() * 1000L));
        ticked.remove(a); ticked.remove(b);
        if (firstEntering) enterCombat(first, firstEvent.getSeconds());
        if (secondEntering) enterCombat(second, secondEvent.getSeconds());
    }

    private boolean eligible(Player player) {
        // Players with the bypass permission are never tagged.
        if (player.hasPermission("qualetix.bypass")) return false;
        // Compared case-insensitively, so a configured "creative" matches CREATIVE.
        return plugin.getConfig().getStringList("ignore-game-modes").stream()
            .noneMatch(mode -> mode.equalsIgnoreCase(player.getGameMode().name()));
    }

    private boolean regionAllows(Player player) {
        // Without the WorldGuard hook every location allows tagging.
        return plugin.worldGuard() == null || plugin.worldGuard().canTag(player.getLocation());
    }

    // Detaches the owner's previous opponent unless it is the one being kept.
    private void clearLink(UUID owner, UUID keepOpponent) {
        State state = tags.get(owner);
        if (state == null || state.opponent() == null || state.opponent().equals(keepOpponent)) return;
        // The old opponent is unlinked only if it still points back at owner, so a link it has
        // since made to someone else survives.
        tags.computeIfPresent(state.opponent(), (id, old) -> owner.equals(old.opponent()) ? new State(null, old.expires()) : old);
    }

    private void enterCombat(Player player, int seconds) {
        if (plugin.getConfig().getBoolean("restrictions.disable-flying", true)) {
            // Snapshot before disabling flight so restoreFlight can return the player to it.
            flights.putIfAbsent(player.getUniqueId(), new Flight(player.getAllowFlight(), player.isFlying()));
            player.setFlying(false); player.setAllowFlight(false);
        }
        sound(player, "combat-start", null);
        plugin.messages().send(player, "combat.start.chat", Map.of("time", Integer.toString(seconds)));
        title(player, "combat.start.title", "combat.start.subtitle", Map.of("time", Integer.toString(seconds)));
    }

    public void untag(UUID id) {
        if (!Bukkit.isPrimaryThread()) { Bukkit.getScheduler().runTask(plugin, () -> untag(id)); return; }
        end(id, CombatEndReason.COMMAND);
    }

    /**
     * Does nothing for an untagged player, so repeated calls for the same player are harmless.
     */
    private void end(UUID id, CombatEndReason reason) {
        State removed = tags.remove(id);
        if (removed == null) return;
        ticked.remove(id);
        removeBar(id);
        Player player = Bukkit.getPlayer(id);
        restoreFlight(player);
        if (player != null) {
            Bukkit.getPluginManager().callEvent(new PlayerCombatEndEvent(player, reason));
            // Players who quit or died get no end messages.
            if (reason != CombatEndReason.QUIT && reason != CombatEndReason.DEATH) showEnded(player);
        }
        if (removed.opponent() != null) {
            // The partner loses its opponent link but keeps its own timer.
            tags.computeIfPresent(removed.opponent(), (otherId, old) -> id.equals(old.opponent()) ? new State(null, old.expires()) : old);
        }
    }

    private void showEnded(Player player) {
        plugin.messages().send(player, "combat.end.chat");
        player.sendActionBar(plugin.messages().component("combat.end.actionbar"));
        sound(player, "combat-end", null);
        title(player, "combat.end.title", "combat.end.subtitle", Map.of());
    }

    public void onDeath(Player player) {
        // Read before end removes the entry, because the opponent is needed afterwards.
        State state = tags.get(player.getUniqueId());
        end(player.getUniqueId(), CombatEndReason.DEATH);
        if (state != null && state.opponent() != null) {
            // By default the opponent's tag ends too; otherwise the opponent is only unlinked.
            if (plugin.getConfig().getBoolean("remove-opponent-tag-on-death", true)) {
                end(state.opponent(), CombatEndReason.OPPONENT_DIED);
            } else {
                tags.computeIfPresent(state.opponent(), (id, old) -> player.getUniqueId().equals(old.opponent()) ? new State(null, old.expires()) : old);
            }
        }
    }

    public void onQuit(Player player) {
        UUID id = player.getUniqueId();
        State old = tags.remove(id);
        // Cooldowns, bars and flight are cleaned up for every quitting player, tagged or not.
        pearls.remove(id); ticked.remove(id);
        removeBar(id); restoreFlight(player);
        // Only a player who was still holding a tag entry goes on to the combat-log penalty.
        if (old == null) return;
        Bukkit.getPluginManager().callEvent(new PlayerCombatEndEvent(player, CombatEndReason.QUIT));
        if (old.opponent() != null) tags.computeIfPresent(old.opponent(), (otherId, state) -> id.equals(state.opponent()) ? new State(null, state.expires()) : state);
        // Defaults to KILL; an unknown value only logs a warning, and the broadcast still happens.
        String action = plugin.getConfig().getString("combat-log.action", "KILL").toUpperCase(Locale.ROOT);
        // Skipped when the player is already dead.
        if (action.equals("KILL") && player.getHealth() > 0) player.setHealth(0.0);
        else if (action.equals("DROP")) dropInventory(player);
        else if (!action.equals("NOTHING") && !action.equals("KILL")) plugin.getLogger().warning("Invalid combat-log.action: " + action);
        Bukkit.broadcast(plugin.messages().component("combat.log.broadcast", Map.of("player", player.getName())));
    }

    private void dropInventory(Player player) {
        PlayerInventory inventory = player.getInventory();
        List<ItemStack> drops = new ArrayList<>();
        // Clones are taken because the inventory is cleared right after the drops are spawned.
        for (ItemStack item : inventory.getStorageContents()) if (item != null && !item.getType().isAir()) drops.add(item.clone());
        for (ItemStack item : inventory.getArmorContents()) if (item != null && !item.getType().isAir()) drops.add(item.clone());
        ItemStack offhand = inventory.getItemInOffHand();
        if (!offhand.getType().isAir()) drops.add(offhand.clone());
        drops.forEach(item -> player.getWorld().dropItemNaturally(player.getLocation(), item));
        inventory.clear(); inventory.setArmorContents(null); inventory.setItemInOffHand(null);
    }

    private void restoreFlight(Player player) {
        if (player == null) return;
        Flight old = flights.remove(player.getUniqueId());
        if (old == null) return;
        player.setAllowFlight(old.allowed());
        // The flying state is put back only when flight is allowed again.
        if (old.allowed()) player.setFlying(old.flying());
    }

    public void enforceFlight(Player player) {
        // Does nothing unless flight blocking is on and the player is actively in combat.
        if (!plugin.getConfig().getBoolean("restrictions.disable-flying", true) || !isInCombat(player.getUniqueId())) return;
        flights.putIfAbsent(player.getUniqueId(), new Flight(player.getAllowFlight(), player.isFlying()));
        // Each flag is written only when it is still set, which avoids redundant calls every tick.
        if (player.isFlying()) player.setFlying(false);
        if (player.getAllowFlight()) player.setAllowFlight(false);
    }

    public boolean usePearl(Player player) {
        // Also removes an expired entry as a side effect.
        int wait = getPearlCooldown(player.getUniqueId());
        if (wait > 0) {
            plugin.messages().send(player, "pearl.cooldown", Map.of("time", Integer.toString(wait)));
            plugin.messages().actionbar(player, "pearl.cooldown-actionbar", Map.of("time", Integer.toString(wait)));
            sound(player, "pearl-denied", null);
            return false;
        }
        // Negative values are clamped to 0, and 0 turns the cooldown off without recording
        // anything.
        int seconds = Math.max(0, plugin.getConfig().getInt("enderpearl-cooldown.seconds", 5));
        if (seconds == 0) return true;
        pearls.put(player.getUniqueId(), System.currentTimeMillis() + seconds * 1000L);
        XMaterial.matchXMaterial("ENDER_PEARL").map(XMaterial::parseMaterial)
            .ifPresent(material -> player.setCooldown(material, seconds * 20));
        return true;
    }

    public void pearlRegionDenied(Player player) {
        plugin.messages().send(player, "pearl.region-denied");
        sound(player, "pearl-denied", null);
    }

    public void blocked(Player player, boolean command, String soundName) {
        plugin.messages().send(player, command ? "restriction.command" : "restriction.blocked");
        sound(player, soundName, null);
    }

    private void sound(Player player, String name, Float pitchOverride) {
        // A sound plays only if explicitly enabled and a non-blank sound name is configured.
        if (!plugin.getConfig().getBoolean("sounds." + name + ".enabled", false)) return;
        String sound = plugin.getConfig().getString("sounds." + name + ".sound", "");
        if (sound.isBlank()) return;
        float volume = (float) plugin.getConfig().getDouble("sounds." + name + ".volume", 1.0);
        // A non-null pitchOverride replaces the configured pitch; the countdown uses this.
        float pitch = pitchOverride == null ? (float) plugin.getConfig().getDouble("sounds." + name + ".pitch", 1.0) : pitchOverride;
        player.playSound(player.getLocation(), sound, volume, pitch);
    }

    public void refreshDisplays() {
        // Redraws the timer at once for every tagged player who is online, without waiting for the
        // next tick.
        for (UUID id : tags.keySet()) {
            Player player = Bukkit.getPlayer(id);
            if (player != null) display(player, getTimeLeft(id), System.currentTimeMillis());
        }
    }

    private void tick() {
        long now = System.currentTimeMillis();
        for (Map.Entry<UUID, State> entry : tags.entrySet()) {
            UUID id = entry.getKey();
            // Removal inside end during this loop is tolerated by ConcurrentHashMap iteration;
            // expired entries end with EXPIRED and are not displayed.
            if (entry.getValue().expires() <= now) { end(id, CombatEndReason.EXPIRED); continue; }
            Player player = Bukkit.getPlayer(id);
            if (player == null) continue;
            enforceFlight(player);
            int left = getTimeLeft(id);
            display(player, left, now);
            // Countdown sound once per second during the last five seconds, rising in pitch.
            if (left > 0 && left <= 5 && ticked.getOrDefault(id, -1) != left) {
                ticked.put(id, left);
                float base = (float) plugin.getConfig().getDouble("sounds.countdown-tick.pitch", 0.8);
                // Pitch rises by 0.12 per second: with the default base 0.8, five seconds left
                // gives 0.8 and one second gives 1.28.
                sound(player, "countdown-tick", base + ((5 - left) * 0.12F));
            }
        }
        // Expired pearl cooldowns are dropped here as well as lazily in getPearlCooldown.
        pearls.entrySet().removeIf(entry -> entry.getValue() <= now);
    }

    private void display(Player player, int left, long now) {
        // An unrecognised mode shows no action bar and removes any boss bar.
        String mode = plugin.getConfig().getString("display.mode", "BOTH").toUpperCase(Locale.ROOT);
        Map<String, String> variables = timerVars(left, now);
        if (mode.equals("BOTH") || mode.equals("ACTIONBAR")) player.sendActionBar(plugin.messages().component("combat.actionbar", variables));
        if (mode.equals("BOTH") || mode.equals("BOSSBAR")) {
            // One bar per player is created lazily and reused on every redraw.
            BossBar bar = bars.computeIfAbsent(player.getUniqueId(), id -> BossBar.bossBar(Component.empty(), 1.0F, BossBar.Color.GREEN, BossBar.Overlay.PROGRESS));
            // Progress is relative to the configured combat-time, not the tag's own length, hence
            // the clamp: 20 s left with 15 configured gives 1.0, 6 s left gives 0.4.
            bar.progress(Math.max(0.0F, Math.min(1.0F, left / (float) Math.max(1, plugin.getConfig().getInt("combat-time", 15)))));
            // Green from 10 seconds left, yellow from 5 to 9, red below 5.
            bar.color(left >= 10 ? BossBar.Color.GREEN : left >= 5 ? BossBar.Color.YELLOW : BossBar.Color.RED);
            bar.name(plugin.messages().component("combat.bossbar", variables));
            player.showBossBar(bar);
        } else removeBar(player.getUniqueId());
    }

    private Map<String, String> timerVars(int left, long now) {
        // Uses the same 10 and 5 second thresholds as the bar colour to pick a gradient range.
        String range = plugin.getConfig().getString(left >= 10 ? "theme.timer" : left >= 5 ? "theme.timer-mid" : "theme.timer-low", "#00E5FF:#2E9BFF");
        // Blink to the error colours every 250 ms in the last three seconds.
        if (left <= 3 && (now / 250L) % 2 == 0) range = plugin.getConfig().getString("theme.error", "#FF3B3B:#FF7A24");
        // Phase is sin(now / 3000), so one full cycle takes about 18.8 s; it is formatted to two
        // decimals with a leading colon, or empty when animation is off.
        String animation = plugin.getConfig().getBoolean("display.animated-gradient", true) ? ":" + String.format(Locale.ROOT, "%.2f", Math.sin(now / 3000.0)) : "";
        return Map.of("time", Integer.toString(left), "time_open", "<gradient:" + range + ">", "time_close", "</gradient>", "phase", animation);
    }

    private void removeBar(UUID id) {
        BossBar bar = bars.remove(id);
        Player player = Bukkit.getPlayer(id);
        // The bar is removed from the map even when the player is offline.
        if (bar != null && player != null) player.hideBossBar(bar);
    }

    private void title(Player player, String key, String subKey, Map<String, String> variables) {
        // Config values are in ticks and times 50 gives milliseconds, e.g. the defaults give 400
        // ms fade-in, 1800 ms stay and 500 ms fade-out.
        long fadeIn = plugin.getConfig().getInt("display.title.fade-in", 8) * 50L;
        long stay = plugin.getConfig().getInt("display.title.stay", 36) * 50L;
        long fadeOut = plugin.getConfig().getInt("display.title.fade-out", 10) * 50L;
        Title title = Title.title(plugin.messages().component(key, variables), plugin.messages().component(subKey, variables),
            Title.Times.times(Duration.ofMillis(fadeIn), Duration.ofMillis(stay), Duration.ofMillis(fadeOut)));
        player.showTitle(title);
    }
}
