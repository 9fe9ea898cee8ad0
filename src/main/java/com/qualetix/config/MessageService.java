/*
 * Loads player-facing message texts from messages.yml in the plugin data folder and turns message
 * keys into Adventure components for chat and the action bar. reload must run before any
 * component, send or actionbar call, because it fills the messages field they read. It also copies
 * newly bundled keys into the user's file and logs configured sounds that fail a registry check.
 * component substitutes placeholders, then the prefix and theme tokens, converts &#RRGGBB and
 * single-character & codes into MiniMessage tags, and parses the result.
 */
package com.qualetix.config;

import com.qualetix.QualeTixPlugin;

import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.NamespacedKey;
import org.bukkit.Registry;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

public final class MessageService {
    private static final MiniMessage MM = MiniMessage.miniMessage();
    /**
     * Matches an ampersand, a hash and six hex digits; for example &#FF8800 becomes <#FF8800>
     * before the single-character codes are handled.
     */
    private static final Pattern HEX = Pattern.compile("&#([0-9a-fA-F]{6})");
    /**
     * Single-character & codes; component maps each digit or listed letter to a named MiniMessage
     * tag, and r falls through to reset.
     */
    private static final Pattern LEGACY = Pattern.compile("&([0-9a-fk-orA-FK-OR])");
    /**
     * Placeholder names whose values are inserted without escaping, so they may carry their own
     * MiniMessage tags; every other value is escaped first.
     */
    private static final Set<String> MARKUP = Set.of("phase", "time_open", "time_close");
    private final QualeTixPlugin plugin;
    /**
     * Null until reload runs, then replaced as a whole on each reload.
     */
    private YamlConfiguration messages;

    public MessageService(QualeTixPlugin plugin) { this.plugin = plugin; }

    public void reload() {
        File file = new File(plugin.getDataFolder(), "messages.yml");
        // With false, saveResource writes the bundled copy only when no file exists, so a user's
        // edited file is kept.
        if (!file.exists()) plugin.saveResource("messages.yml", false);
        messages = YamlConfiguration.loadConfiguration(file);
        try (var stream = plugin.getResource("messages.yml")) {
            if (stream != null) {
                YamlConfiguration bundled = YamlConfiguration.loadConfiguration(new InputStreamReader(stream, StandardCharsets.UTF_8));
                // Adding the bundled file as defaults and saving with copyDefaults writes keys
                // that exist in the jar but are missing on disk into the user's file, while values
                // already present stay as they are.
                messages.addDefaults(bundled); messages.options().copyDefaults(true); messages.save(file);
            }
        } catch (Exception ex) { plugin.getLogger().warning("Could not migrate messages.yml: " + ex.getMessage()); }
        // Runs even when the merge above failed, since that catch only logs a warning.
        validateSounds();
    }

    private void validateSounds() {
        ConfigurationSection sounds = plugin.getConfig().getConfigurationSection("sounds");
        if (sounds == null) return;
        for (String key : sounds.getKeys(false)) {
            String value = plugin.getConfig().getString("sounds." + key + ".sound", "");
            // Only entries whose enabled flag is true, or absent, are checked; disabled entries
            // may hold any value without a warning.
            if (plugin.getConfig().getBoolean("sounds." + key + ".enabled", true) && !validSound(value))
                plugin.getLogger().warning("Invalid sound key at sounds." + key + ".sound: " + value);
        }
    }

    private boolean validSound(String raw) {
        // A value that can't form a key at all, such as an empty one or one with spaces, is invalid.
        try {
            NamespacedKey key = NamespacedKey.fromString(raw);
            // A value that does not parse as namespace:key is lowercased and placed in the
            // minecraft namespace.
            if (key == null) key = NamespacedKey.minecraft(raw.toLowerCase(Locale.ROOT));
            // Registry.SOUNDS is looked up reflectively; if it is unavailable the sound is treated as valid.
            Object registry = Registry.class.getField("SOUNDS").get(null);
            // The key is valid only when the sound registry returns an entry for it.
            return Registry.class.getMethod("get", NamespacedKey.class).invoke(registry, key) != null;
        } catch (ReflectiveOperationException ex) { return true; } catch (IllegalArgumentException ex) { return false; }
    }

    public Component component(String key) { return component(key, Map.of()); }

    public Component component(String key, Map<String, String> placeholders) {
        // A key missing from messages.yml renders as the key text itself rather than failing.
        String raw = messages.getString(key, key);
        for (var entry : placeholders.entrySet()) {
            String value = MARKUP.contains(entry.getKey()) ? entry.getValue() : MM.escapeTags(entry.getValue());
            // Every {name} occurrence in the text is replaced, not just the first.
            raw = raw.replace("{" + entry.getKey() + "}", value);
        }
        raw = raw.replace("%prefix%", plugin.getConfig().getString("theme.prefix", "<gradient:#FF3B3B:#FFD800><bold>QualeTix</bold></gradient> <dark_gray>»</dark_gray>"));
        // Each theme token, such as %primary%, is swapped for the value at theme.<token>, with a
        // fixed colour pair used when that key is unset.
        for (String token : Set.of("primary", "safe", "cooldown", "timer", "error")) raw = raw.replace("%" + token + "%", plugin.getConfig().getString("theme." + token, "#FFFFFF:#FFFFFF"));
        Matcher hex = HEX.matcher(raw);
        StringBuffer converted = new StringBuffer();
        while (hex.find()) hex.appendReplacement(converted, "<#" + hex.group(1) + ">");
        hex.appendTail(converted);
        Matcher legacy = LEGACY.matcher(converted.toString());
        StringBuffer miniMessage = new StringBuffer();
        while (legacy.find()) {
            // Lowercased so that &C and &c both give red.
            String name = switch (legacy.group(1).toLowerCase()) {
                case "0" -> "black"; case "1" -> "dark_blue"; case "2" -> "dark_green"; case "3" -> "dark_aqua";
                case "4" -> "dark_red"; case "5" -> "dark_purple"; case "6" -> "gold"; case "7" -> "gray";
                case "8" -> "dark_gray"; case "9" -> "blue"; case "a" -> "green"; case "b" -> "aqua";
                case "c" -> "red"; case "d" -> "light_purple"; case "e" -> "yellow"; case "f" -> "white";
                case "k" -> "obfuscated"; case "l" -> "bold"; case "m" -> "strikethrough"; case "n" -> "underlined";
                case "o" -> "italic"; default -> "reset"; };
            legacy.appendReplacement(miniMessage, "<" + name + ">");
        }
        legacy.appendTail(miniMessage);
        // By now a text like &cHello reads <red>Hello, which MiniMessage parses into the
        // component.
        return MM.deserialize(miniMessage.toString());
    }

    public void send(CommandSender sender, String key) { sender.sendMessage(component(key)); }
    public void send(CommandSender sender, String key, Map<String, String> placeholders) { sender.sendMessage(component(key, placeholders)); }
    public void actionbar(Player player, String key, Map<String, String> placeholders) { player.sendActionBar(component(key, placeholders)); }
}
