/*
 * Drives the QualeTix plugin end to end: each test runs console-style command lines on a new
 * server and asserts on the lines printed, on the files under plugins/QualeTix and on the plugin's
 * API. The helpers build on each other. run returns only the output added while its lines execute.
 * config rewrites config.yml through SnakeYAML and then issues qualetix reload. ends registers a
 * listener that fills a list the test reads later. startWithBoth builds the server before each
 * test and stop tears it down after; tests that restart call stop and start themselves.
 */
package com.qualetix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.qualetix.api.QualeTixAPI;
import com.qualetix.api.event.PlayerCombatEndEvent;
import com.qualetix.api.event.PlayerCombatTagEvent;
import com.sk89q.worldguard.WorldGuard;
import com.sk89q.worldguard.protection.flags.StateFlag;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.yaml.snakeyaml.Yaml;

/** Each test starts the stand-in server in a new folder; QualeTix loads from the plugin.yml on the class path. */
class QualeTixTest {
    /**
     * JUnit gives each test a new empty directory and deletes it afterwards; it is the server's
     * root, so plugins/QualeTix lives under it.
     */
    @TempDir File folder;
    /**
     * start replaces this, so after a restart every helper below acts on the new server.
     */
    Server server;

    /**
     * The WorldGuard and PlaceholderAPI plug-ins are present by default;
     * runsWithoutWorldGuardAndPlaceholderApi restarts with neither.
     */
    @BeforeEach void startWithBoth() throws Exception { start("WorldGuard", "PlaceholderAPI"); }
    void start(String... standins) throws Exception { server = new Server(folder, standins); }
    @AfterEach void stop() { server.stop(); }

    /**
     * Looked up on every call so it follows restarts.
     */
    QualeTixPlugin plugin() { return (QualeTixPlugin) server.getPluginManager().getPlugin("QualeTix"); }
    /**
     * Only online players resolve; for an unknown or offline name getPlayerExact gives null and
     * getUniqueId throws NullPointerException.
     */
    UUID id(String name) { return Bukkit.getPlayerExact(name).getUniqueId(); }
    /**
     * Asks the API rather than the output, so it also sees tags that printed nothing.
     */
    boolean tagged(String name) { return plugin().getAPI().isInCombat(id(name)); }
    /**
     * For example file("config.yml") gives <folder>/plugins/QualeTix/config.yml.
     */
    Path file(String name) { return folder.toPath().resolve("plugins/QualeTix/" + name); }

    /** Runs console lines and returns what the server printed meanwhile. */
    String run(String... lines) { int from = server.output.size(); for (String line : lines) server.run(line); return String.join("\n", server.output.subList(from, server.output.size())); }

    /** Sets a value in config.yml as a server owner edits it, then reloads. */
    @SuppressWarnings("unchecked")
    String config(String path, Object value) throws IOException {
        // root keeps the top map for dumping while map walks down; for restrictions.disable-elytra
        // the keys are [restrictions, disable-elytra].
        Map<String, Object> root = new Yaml().load(Files.readString(file("config.yml"))), map = root; String[] keys = path.split("\\.");
        // Walks every key but the last, so each parent section must already be a map in the file;
        // a missing one makes map null and the put below throws.
        for (int i = 0; i < keys.length - 1; i++) map = (Map<String, Object>) map.get(keys[i]);
        // The dump rewrites the whole file in SnakeYAML's layout, so comments in it are lost; the
        // tests match values, not layout.
        map.put(keys[keys.length - 1], value); Files.writeString(file("config.yml"), new Yaml().dump(root));
        // Returning the reload output lets a test assert the reload message and the effects it
        // shows at once.
        return run("qualetix reload");
    }

    /** The players and reasons of the PlayerCombatEndEvents from now on. */
    List<String> ends() {
        // Only events fired after this call are caught, so callers set it up before their run
        // lines and read the list afterwards.
        List<String> ends = new ArrayList<>();
        // Each entry is the player name and reason joined by a space, e.g. "Bob EXPIRED".
        server.getPluginManager().registerEvents(new Listener() { @EventHandler public void on(PlayerCombatEndEvent event) { ends.add(event.getPlayer().getName() + " " + event.getReason()); } }, plugin());
        return ends;
    }

    /**
     * The message supplier runs only on failure and prints the whole output, so a failure shows
     * both the missing text and what came instead.
     */
    static void has(String output, String... expected) { for (String text : expected) assertTrue(output.contains(text), () -> "no \"" + text + "\" in:\n" + output); }
    static void lacks(String output, String... unexpected) { for (String text : unexpected) assertFalse(output.contains(text), () -> "\"" + text + "\" in:\n" + output); }
    /**
     * matches needs the whole line, so ".*" is appended and the regex only has to match the start;
     * the pattern \[Bob open\] keeps "[Bob open] cancelled" but drops "[Bob] ...".
     */
    static String grep(String output, String regex) { return output.lines().filter(line -> line.matches(regex + ".*")).collect(Collectors.joining("\n")); }

    // One test a job of shared/JOBS.md, in its order.

    @Test void startWritesFilesAndRegistersEverythingAndStopCleansUp() throws Exception {
        assertTrue(Files.exists(file("config.yml")) && Files.exists(file("messages.yml")));
        // It must be a StateFlag, since the rg flag command accepts only that type.
        assertInstanceOf(StateFlag.class, WorldGuard.getInstance().getFlagRegistry().get("qualetix-tag"));
        // Checks the whole startup log, so a warning from any plug-in fails the test.
        lacks(String.join("\n", server.output), "WARNING", "ERROR");
        server.stop();
        // A partial config with two bad sound keys: the restart must warn about each, fill in the
        // missing defaults and keep combat-time 30.
        Files.writeString(file("config.yml"), "combat-time: 30\nsounds:\n  combat-end: {enabled: true, sound: no.such.sound}\n  pearl-denied: {enabled: true, sound: not a key}\n");
        start("WorldGuard", "PlaceholderAPI");
        has(String.join("\n", server.output), "[QualeTix] WARNING: Invalid sound key at sounds.combat-end.sound: no.such.sound", "sounds.pearl-denied.sound: not a key");
        has(Files.readString(file("config.yml")), "combat-time: 30", "action: KILL", "volume: 0.8");
        // Flight is granted first so that the status after stop can show it given back; the wait
        // lets the bossbar line appear.
        has(run("join Alice", "join Bob", "allowflight Bob true", "damage Alice Bob", "wait 0.6", "papi Bob %qualetix_in_combat%"), "[Bob] QualeTix » You are in combat! Don't log out for 30s.", "[Bob bossbar] In combat", "[Console] true");
        // After stop the bar is hidden, flight is back and the placeholder is no longer answered,
        // so it stays as typed.
        has(run("stop", "status Bob", "papi Bob %qualetix_in_combat%"), "[Bob bossbar] hidden", "allowFlight true", "[Console] %qualetix_in_combat%");
    }

    @Test void helpListsClickableEntriesTheSenderMayUse() {
        // The console holds every permission and sees the full list; each entry prints its
        // suggest_command click in braces.
        has(run("qualetix"), "[Console] QualeTix commands", "[Console] /qualetix reload - read config.yml and messages.yml again {suggest_command /qualetix reload}",
            "[Console] /qualetix tag [player] [seconds] - put a player in combat {suggest_command /qualetix tag }", "[Console] Click a command to put it in the chat box.");
        // An unknown subcommand from a player falls back to the help list, cut down to the entries
        // Bob may use.
        String player = run("join Bob", "as Bob /qualetix nonsense");
        has(player, "[Bob] /qualetix info - about QualeTix {suggest_command /qualetix info}", "[Bob] /qualetix help - this list {suggest_command /qualetix help}");
        lacks(player, "reload", "check", "untag");
        List<Component> got = new ArrayList<>();
        // This sender keeps the raw Components, so the hover text, which the printed lines leave
        // out, can be read.
        server.dispatch(new CommandSender() {
            @Override public boolean hasPermission(String permission) { return true; }
            @Override public String getName() { return "Test"; }
            @Override public void sendMessage(Component message) { got.add(message); }
        }, "qualetix help");
        // Index 1 is the first entry after the heading line.
        assertEquals("Click to suggest this command", Server.text((Component) got.get(1).hoverEvent().value()));
    }

    @Test void infoIsForAnyone() {
        has(run("join Bob", "as Bob /qualetix info"), "[Bob] QualeTix 1.0.0 - combat tagging", "[Bob] Developed by the QualeTix team", "[Bob] Discord: ask this server's staff.");
    }

    @Test void reloadAppliesChangedTextsAndSettingsAtOnce() throws IOException {
        // Bob is tagged for 20s so that a bossbar is showing when the texts change.
        run("join Bob", "qualetix tag Bob 20", "wait 0.6");
        // Only the file is edited here; the reload inside config reads it together with
        // config.yml.
        Files.writeString(file("messages.yml"), Files.readString(file("messages.yml")).replace(">In combat<", ">Fighting<"));
        has(config("combat-time", 7), "[Console] QualeTix » Configuration and messages reloaded.", "[Bob bossbar] Fighting - ");
        // With no seconds given, the tag takes the reloaded combat-time of 7.
        has(run("join Alice", "qualetix tag Alice"), "Alice is tagged for 7s.");
    }

    @Test void checkTellsCombatOrSafe() {
        // Carl joins but is never hit and Dave never joins, which yields the safe and the offline
        // answers below.
        run("join Alice", "join Bob", "damage Alice Bob", "join Carl");
        // A check without a name and a check from a player without permission each get their own
        // message.
        has(run("qualetix check Bob", "qualetix check Carl", "qualetix check Dave", "qualetix check", "as Carl /qualetix check Bob"), "[Console] QualeTix » Bob is in combat (15s left)",
            "[Console] QualeTix » Carl is not in combat.", "Dave is not online.", "Usage: /qualetix check <player>", "[Carl] QualeTix » You can't do that.");
    }

    @Test void tagUsesTheGivenOrConfiguredSeconds() {
        // Carl gets 15s because no seconds are given and the configured default is 15.
        has(run("join Bob", "join Carl", "qualetix tag Bob 30", "qualetix tag Carl"), "Bob is tagged for 30s.", "[Bob] QualeTix » You are in combat! Don't log out for 30s.", "Carl is tagged for 15s.");
        // Read straight after tagging, so no time has elapsed and the full 30 remains.
        assertEquals(30, plugin().getAPI().getTimeLeft(id("Bob")));
    }

    @Test void untagEndsTheTagWithItsEffects() {
        has(run("join Bob", "qualetix tag Bob", "qualetix untag Bob"), "[Console] QualeTix » Bob is no longer tagged.", "[Bob] QualeTix » You are no longer in combat.",
            "[Bob actionbar] Out of combat", "[Bob title] SAFE | You may log out", "[Bob sound] entity.player.levelup");
        // A second untag only reports and does not repeat the end effects.
        has(run("qualetix untag Bob"), "Bob is not tagged.");
    }

    @Test void tabCompletesByPermission() {
        run("join Bob", "join Carl");
        // t narrows to tag, the third word lists online players, the fourth offers preset seconds;
        // Bob lacks the permissions and gets only info and help, and nothing after check.
        assertEquals("[Console tab] info, reload, check, tag, untag, help\n[Console tab] tag\n[Console tab] Bob, Carl\n[Console tab] 5, 10, 15, 30\n[Bob tab] info, help\n[Bob tab] ",
            run("tab console qualetix ", "tab console qualetix t", "tab console qualetix tag ", "tab console qualetix tag Bob ", "tab Bob qualetix ", "tab Bob qualetix check "));
    }

    @Test void aHitTagsBothAsOpponents() {
        // Each side's opponent placeholder names the other.
        has(run("join Alice", "join Bob", "damage Alice Bob", "papi Alice %qualetix_opponent%", "papi Bob %qualetix_opponent%"), "[Console] Bob\n[Console] Alice");
    }

    @Test void enteringCombatShowsItTakesFlightAndRunsTheTimer() throws IOException {
        // Bob is flying before the hit, so the status shows both allowFlight and flying taken
        // away.
        has(run("join Alice", "join Bob", "allowflight Bob true", "fly Bob", "damage Alice Bob", "status Bob", "wait 0.6"), "[Bob] QualeTix » You are in combat! Don't log out for 15s.",
            "[Bob title] IN COMBAT | Don't log out for 15s", "[Bob sound] entity.ender_dragon.growl 0.50 1.60", "allowFlight false, flying false", "[Bob actionbar] Combat » 15s", "[Bob bossbar] In combat - 15s left (1.00, GREEN)");
        // Re-tagging a tagged player resets the timer to 5s without repeating the entry message.
        String timer = run("qualetix tag Bob 5", "wait 1.6");
        lacks(timer, "You are in combat!");
        // As the 5s tag runs down the bar turns yellow and later red, with a tick sound.
        has(timer, "[Bob bossbar] In combat - 5s left (0.33, YELLOW)", "[Bob sound] block.note_block.hat 0.70 0.80", "RED)");
        // For a player who is already tagged, switching to ACTIONBAR hides the bar at reload.
        has(config("display.mode", "ACTIONBAR"), "[Bob bossbar] hidden");
    }

    @Test void expiryEndsCombatWithItsEffects() {
        List<String> ends = ends();
        // A 1s tag with a 1.6s wait leaves time for the expiry to fire.
        has(run("join Bob", "allowflight Bob true", "qualetix tag Bob 1", "wait 1.6", "status Bob"), "[Bob bossbar] hidden", "[Bob] QualeTix » You are no longer in combat.", "[Bob actionbar] Out of combat",
            "[Bob sound] entity.player.levelup 0.80 1.40", "[Bob title] SAFE | You may log out", "allowFlight true");
        // Exactly one end event, with reason EXPIRED.
        assertEquals(List.of("Bob EXPIRED"), ends);
    }

    @Test void quittingInCombatKillsAndIsBroadcast() {
        List<String> ends = ends();
        // Under the default KILL action Bob dies; Alice remains tagged but no longer has him as
        // opponent.
        has(run("join Alice", "join Bob", "damage Alice Bob", "quit Bob", "papi Alice %qualetix_in_combat% [%qualetix_opponent%]"), "Bob died", "[Alice] QualeTix » Bob logged out in combat!",
            "[Console] QualeTix » Bob logged out in combat!", "[Console] true []");
        assertEquals(List.of("Bob QUIT"), ends);
    }

    @Test void deathEndsTheTagAndTheOpponentsOrOnlyTheLink() throws IOException {
        List<String> ends = ends();
        run("join Alice", "join Bob", "damage Alice Bob", "kill Bob");
        // The dead player's end event comes before the opponent's.
        assertEquals(List.of("Bob DEATH", "Alice OPPONENT_DIED"), ends);
        // With this option off, Alice stays tagged and only her link to Bob is dropped.
        config("remove-opponent-tag-on-death", false);
        has(run("damage Alice Bob", "kill Bob", "papi Alice %qualetix_in_combat% [%qualetix_opponent%]"), "[Console] true []");
    }

    @Test void pearlCooldownCancelsASecondThrow() {
        // The first throw is allowed and sets a 100-tick cooldown, which is 5s at 20 ticks a
        // second.
        has(run("join Bob", "give Bob ENDER_PEARL 16", "use Bob"), "[Bob cooldown] ENDER_PEARL 100 ticks", "[Bob use] allowed");
        // A second throw within the cooldown is cancelled, with a message, an action bar and a
        // sound.
        has(run("use Bob"), "[Bob] QualeTix » Ender pearl on cooldown for 5s.", "[Bob actionbar] Ender pearl: 5s", "[Bob sound] block.note_block.bass 1.00 0.60", "[Bob use] cancelled");
    }

    @Test void blockedCommandsMatchAllPrefixesAndNamesWithoutNamespace() throws IOException {
        run("join Bob");
        // Before the tag, /spawn reaches the server, which does not know it.
        has(run("as Bob /spawn"), "[Bob] Unknown command");
        run("qualetix tag Bob 30");
        // Only /msg is not blocked; /Essentials:HOME is blocked despite its namespace and
        // capitals.
        String out = run("as Bob /spawn", "as Bob /Essentials:HOME Alice", "as Bob /warps", "as Bob /msg Alice hi");
        // grep keeps only the chat lines to Bob: three block messages, then the unknown-command
        // reply to /msg.
        assertEquals("[Bob] QualeTix » You can't use that command in combat.\n".repeat(3) + "[Bob] Unknown command. Type \"/help\" for help.", grep(out, "\\[Bob\\] "));
        has(out, "[Bob sound] entity.villager.no");
        // The single * entry blocks every command, /msg included.
        config("blocked-commands", List.of("*"));
        has(run("as Bob /msg"), "You can't use that command in combat.");
    }

    @Test void flyingGlidingRiptideAndChorusFruitAreBlockedWhileTagged() throws IOException {
        // Holding a trident in water sets up a riptide use, which is cancelled like flying and
        // gliding.
        run("join Bob", "qualetix tag Bob 30", "hold Bob TRIDENT", "water Bob true");
        String out = run("fly Bob", "glide Bob", "use Bob", "hold Bob CHORUS_FRUIT", "eat Bob");
        assertEquals("[Bob fly] cancelled\n[Bob glide] cancelled\n[Bob use] cancelled\n[Bob eat] cancelled", grep(out, "\\[Bob (fly|glide|use|eat)\\]"));
        has(out, "[Bob] QualeTix » You can't do that in combat.", "[Bob sound] item.shield.block");
        // Turning disable-elytra off lets the glide through while the other limits stay.
        config("restrictions.disable-elytra", false);
        has(run("glide Bob"), "[Bob glide] allowed");
    }

    @Test void containersAreBlockedWhenTheirOptionsAreOn() throws IOException {
        run("join Bob", "qualetix tag Bob 30");
        // With the default settings the ender chest still opens for a tagged player.
        has(run("open Bob ENDER_CHEST"), "[Bob open] allowed");
        config("restrictions.block-ender-chest", true); config("restrictions.block-shulker-boxes", true);
        // A plain chest is in neither option, so it stays allowed.
        assertEquals("[Bob open] cancelled\n[Bob open] cancelled\n[Bob open] allowed", grep(run("open Bob ENDER_CHEST", "open Bob SHULKER_BOX", "open Bob CHEST"), "\\[Bob open\\]"));
    }

    @Test void listedBlocksCantBePlacedOrBrokenWhileTagged() throws IOException {
        // * in the break list matches every block; the place list holds only OBSIDIAN.
        config("restrictions.blocked-place-blocks", List.of("OBSIDIAN")); config("restrictions.blocked-break-blocks", List.of("*"));
        // The first placement happens before the tag, so even a listed block is allowed.
        String out = run("join Bob", "place Bob OBSIDIAN 0 64 1", "qualetix tag Bob 30", "place Bob OBSIDIAN 0 64 1", "place Bob STONE 0 64 1", "break Bob DIRT 0 63 0");
        assertEquals("[Bob place] allowed\n[Bob place] cancelled\n[Bob place] allowed\n[Bob break] cancelled", grep(out, "\\[Bob (place|break)\\]"));
    }

    @Test void worldGuardFlagAndRegionLists() throws IOException {
        // spawn denies qualetix-tag and both players stand inside it, so neither the hit nor the
        // command tags Bob.
        run("join Alice", "join Bob", "rg define world arena -10 0 -10 10 100 10", "rg define world spawn 100 0 100 120 100 120", "rg flag world spawn qualetix-tag deny", "tp Alice 110 64 110", "tp Bob 110 64 110");
        has(run("damage Alice Bob", "qualetix tag Bob"), "[Console] QualeTix » You can't do that.");
        assertFalse(tagged("Bob"));
        // The list entry ARENA still matches the region defined as arena.
        config("worldguard.tag-regions.mode", "WHITELIST"); config("worldguard.tag-regions.regions", List.of("ARENA"));
        // No region holds 50 64 50, so the whitelist keeps Bob untagged.
        run("tp Alice 50 64 50", "tp Bob 50 64 50", "damage Alice Bob");
        assertFalse(tagged("Bob"));
        run("tp Alice 0 64 0", "tp Bob 0 64 0", "damage Alice Bob");
        assertTrue(tagged("Bob"));
        config("worldguard.enderpearl-regions.mode", "WHITELIST"); config("worldguard.enderpearl-regions.regions", List.of("arena"));
        // Bob is still tagged: a throw inside arena passes, while one outside the whitelist is
        // refused.
        has(run("give Bob ENDER_PEARL", "use Bob", "tp Bob 50 64 50", "use Bob"), "[Bob use] allowed", "[Bob] QualeTix » Ender pearls are blocked here while you are in combat.", "[Bob use] cancelled");
        // With the flag set to allow, Bob is tagged in spawn even though spawn is not on the
        // whitelist.
        run("qualetix untag Bob", "qualetix untag Alice", "rg flag world spawn qualetix-tag allow", "tp Bob 110 64 110", "qualetix tag Bob");
        assertTrue(tagged("Bob"));
        config("worldguard.tag-regions.mode", "BLACKLIST");
        // Under BLACKLIST the same list now keeps Bob from being tagged in arena.
        run("qualetix untag Bob", "tp Bob 0 64 0", "qualetix tag Bob");
        assertFalse(tagged("Bob"));
        // With WorldGuard support off the region checks are skipped, so the tag goes through in
        // arena.
        config("worldguard.enabled", false);
        run("qualetix tag Bob");
        assertTrue(tagged("Bob"));
    }

    @Test void placeholdersAnswerForThePlayer() {
        String line = "papi Bob %qualetix_in_combat% %qualetix_time_left% [%qualetix_opponent%] %qualetix_pearl_cooldown% %qualetix_nothing%";
        // Untagged answers are false, 0, an empty opponent and 0; an unknown qualetix placeholder
        // is left as typed.
        has(run("join Alice", "join Bob", "give Bob ENDER_PEARL 16", line), "[Console] false 0 [] 0 %qualetix_nothing%");
        // After the hit and a pearl throw: 15s left, Alice as opponent and a 5s cooldown.
        has(run("damage Alice Bob", "use Bob", line), "[Console] true 15 [Alice] 5 %qualetix_nothing%");
    }

    @Test void apiTagsFromAnyThreadAndEventsCancelOrChangeTheLength() throws Exception {
        QualeTixAPI api = plugin().getAPI();
        assertSame(api, plugin().api());
        run("join Alice", "join Bob", "join Carl");
        // The tag is made on another thread, which is joined; the short wait gives it time to be
        // applied before the time is read.
        Thread other = new Thread(() -> api.tag(id("Bob"), 20)); other.start(); other.join();
        run("wait 0.1");
        assertEquals(20, api.getTimeLeft(id("Bob")));
        api.untag(id("Bob"));
        assertFalse(api.isInCombat(id("Bob")));
        server.getPluginManager().registerEvents(new Listener() {
            // Carl's tag is cancelled and every other tag is cut to 3s, so the checks below see
            // both outcomes.
            @EventHandler public void on(PlayerCombatTagEvent event) { if (event.getPlayer().getName().equals("Carl")) event.setCancelled(true); else event.setSeconds(3); }
        }, plugin());
        run("damage Alice Carl", "damage Alice Bob");
        assertFalse(tagged("Carl"));
        assertEquals(3, api.getTimeLeft(id("Bob")));
    }

    @Test void messagesFormatLegacyHexThemeAndPlaceholders() throws IOException {
        Files.writeString(file("messages.yml"), Files.readString(file("messages.yml")) + "test: \"&cRed &#00FF00green %prefix% {player} {time_open}x{time_close}\"\n");
        run("qualetix reload");
        // &c becomes red, &#00FF00 a hex colour and %prefix% the themed prefix; the player value
        // is escaped so its tags show as text, while time_open and time_close go in as tags and
        // make x gold.
        assertEquals(MiniMessage.miniMessage().deserialize("<red>Red <#00FF00>green <gradient:#FF3B3B:#FFD800><bold>QualeTix</bold></gradient> <dark_gray>»</dark_gray> \\<b>x\\</b> <gold>x</gold>"),
            plugin().messages().component("test", Map.of("player", "<b>x</b>", "time_open", "<gold>", "time_close", "</gold>")));
        // A missing key renders as the key itself.
        assertEquals("no.such.key", Server.text(plugin().messages().component("no.such.key")));
    }

    // The rules and error paths that the jobs rest on.

    @Test void tagRejectsBadArgumentsAndUntaggableTargets() {
        run("join Bob");
        // Zero, a negative, a word and a number above the int maximum of 2147483647 all get the
        // same message.
        for (String seconds : List.of("0", "-5", "ten", "99999999999")) has(run("qualetix tag Bob " + seconds), "[Console] QualeTix » Seconds must be a whole number of at least 1.");
        // Missing or extra arguments print the usage; an offline name gets its own message.
        has(run("qualetix tag", "qualetix tag Bob 5 6", "qualetix tag Nobody"), "Usage: /qualetix tag <player> [seconds]\n[Console] QualeTix » Usage", "Nobody is not online.");
        // The bypass permission and creative mode each make Bob untaggable, each with the same
        // refusal.
        has(run("perm Bob qualetix.bypass true", "qualetix tag Bob", "perm Bob qualetix.bypass false", "gamemode Bob creative", "qualetix tag Bob"), "You can't do that.\n[Console] QualeTix » You can't do that.");
        assertFalse(tagged("Bob"));
    }

    @Test void onlyPlayersAndEnabledSourcesTag() throws IOException {
        run("join Alice", "join Bob");
        // Under the default settings every listed source tags Bob; both players are untagged after
        // each hit so the next one starts clean.
        for (String hit : List.of("damage Alice Bob arrow", "damage Alice Bob trident", "damage Alice Bob wind_charge", "damage Alice Bob potion", "damage Alice Bob tnt", "splash Alice Bob:0.5", "cloud Alice Bob", "fish Alice Bob")) {
            run(hit); assertTrue(tagged("Bob"), hit); run("qualetix untag Bob", "qualetix untag Alice");
        }
        // Self-damage, damage with - as the source, and a splash given 0 after Bob's name must not
        // tag him.
        run("damage Bob Bob arrow", "damage - Bob arrow", "damage - Bob tnt", "splash Alice Bob:0");
        assertFalse(tagged("Bob"));
        config("tagging.arrows", false);
        run("damage Alice Bob arrow");
        assertFalse(tagged("Bob"));
        // With tagging.arrows off an arrow does not tag, yet after hold Alice CROSSBOW off the
        // same hit does.
        run("hold Alice CROSSBOW off", "damage Alice Bob arrow");
        assertTrue(tagged("Bob"));
    }

    @Test void crystalDamageTagsTheNearestPlacerWithin16Blocks() {
        // Bob stands at 0 64 0, Carl's crystal is 5 blocks along x and Alice's 3, so Alice, the
        // nearer placer, becomes the opponent.
        run("join Alice", "join Carl", "join Bob", "hold Alice END_CRYSTAL", "hold Carl END_CRYSTAL", "use Carl 5 63 0", "use Alice 3 63 0", "damage - Bob crystal");
        has(run("papi Bob %qualetix_opponent%"), "[Console] Alice");
        // In the nether, or at x 25, which is 20 and 22 blocks from the crystals and so beyond 16,
        // the damage tags nobody.
        run("qualetix untag Bob", "qualetix untag Alice", "tp Bob 0 64 0 nether", "damage - Bob crystal", "tp Bob 25 64 0 world", "damage - Bob crystal");
        assertFalse(tagged("Bob"));
    }

    @Test void aNewOpponentUnlinksTheOldOne() {
        // Carl's hit makes him Bob's opponent; Alice stays tagged but has no opponent any more.
        has(run("join Alice", "join Bob", "join Carl", "damage Alice Bob", "damage Carl Bob", "papi Alice %qualetix_in_combat% [%qualetix_opponent%]", "papi Bob %qualetix_opponent%"), "[Console] true []\n[Console] Carl");
    }

    @Test void combatLogActionsDropDoNothingOrWarn() throws IOException {
        config("combat-log.action", "DROP");
        // DROP puts the whole inventory, armour included, on the ground where Bob stood and leaves
        // him empty.
        has(run("join Bob", "give Bob ENDER_PEARL 16", "wear Bob DIAMOND_HELMET", "qualetix tag Bob", "quit Bob", "status Bob"), "[world] dropped 16 ENDER_PEARL at 0 64 0",
            "[world] dropped 1 DIAMOND_HELMET at 0 64 0", "armour [], storage []");
        config("combat-log.action", "NOTHING");
        // NOTHING only broadcasts, with health and items kept, and a kick counts as logging out.
        String nothing = run("join Bob", "give Bob DIRT", "qualetix tag Bob", "kick Bob", "status Bob");
        has(nothing, "Bob logged out in combat!", "health 20.0", "storage [1 DIRT]");
        lacks(nothing, "died", "dropped");
        config("combat-log.action", "BURN");
        // An unknown action is warned about at quit, but the broadcast still happens.
        has(run("join Bob", "qualetix tag Bob", "quit Bob"), "[QualeTix] WARNING: Invalid combat-log.action: BURN", "Bob logged out in combat!");
    }

    @Test void onlyInCombatExemptsUntaggedPlayersFromThePearlCooldown() throws IOException {
        config("enderpearl-cooldown.only-in-combat", true);
        String out = run("join Bob", "give Bob ENDER_PEARL 16", "use Bob", "use Bob", "qualetix tag Bob", "use Bob", "use Bob");
        // Untagged throws go freely; the cooldown starts with the first tagged throw and cancels
        // the next.
        assertEquals("[Bob use] allowed\n[Bob use] allowed\n[Bob cooldown] ENDER_PEARL 100 ticks\n[Bob use] allowed\n[Bob use] cancelled", grep(out, "\\[Bob (use|cooldown)\\]"));
    }

    @Test void runsWithoutWorldGuardAndPlaceholderApi() throws Exception {
        // With no extra plug-ins tagging still works and papi is an unknown command.
        server.stop(); start();
        has(run("join Alice", "join Bob", "damage Alice Bob", "papi Bob x"), "[Bob] QualeTix » You are in combat!", "[Console] Unknown command");
        lacks(String.join("\n", server.output), "WARNING", "ERROR");
    }
}
