/*
 * Handles the /qualetix command and its tab completion. onCommand dispatches case-insensitively on
 * the first argument to reload, info, check, tag and untag; a missing or unknown subcommand shows
 * the help list. Each guarded branch checks its permission first, then the argument count, then
 * resolves an online player by exact name. At each failure it sends a keyed message through the
 * message service; otherwise it acts on the combat manager.
 */
package com.qualetix.command;

import com.qualetix.QualeTixPlugin;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.event.HoverEvent;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

public final class QualeTixCommand implements CommandExecutor, TabCompleter {
    private final QualeTixPlugin plugin;
    public QualeTixCommand(QualeTixPlugin plugin) { this.plugin = plugin; }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // A bare command or help prints the help list without any permission check; the list
        // itself hides entries the sender lacks permission for.
        if (args.length == 0 || args[0].equalsIgnoreCase("help")) { help(sender); return true; }
        switch (args[0].toLowerCase(Locale.ROOT)) {
            case "reload" -> { if (!permission(sender, "qualetix.reload")) return true; plugin.reloadPlugin(); plugin.messages().send(sender, "command.reload"); }
            case "info" -> info(sender);
            case "check" -> {
                if (!permission(sender, "qualetix.check")) return true; if (args.length != 2){usage(sender,"/qualetix check <player>"); return true;}
                Player target = find(sender, args[1]); if (target == null) return true;
                if (plugin.combat().isInCombat(target.getUniqueId())) plugin.messages().send(sender, "command.check-combat", Map.of("player", target.getName(), "time", Integer.toString(plugin.combat().getTimeLeft(target.getUniqueId()))));
                else plugin.messages().send(sender, "command.check-safe", Map.of("player", target.getName()));
            }
            case "tag" -> {
                if (!permission(sender, "qualetix.tag")) return true; if (args.length < 2 || args.length > 3){usage(sender,"/qualetix tag <player> [seconds]"); return true;}
                Player target = find(sender, args[1]); if (target == null) return true;
                // The configured combat-time applies when no seconds argument is given, falling
                // back to 15 if it is unset.
                int time = plugin.getConfig().getInt("combat-time", 15);
                // Values below one go into the same catch as non-numbers, so "0", "-5" and "abc"
                // all produce the invalid-seconds message and nothing is tagged.
                if (args.length == 3) { try { time = Integer.parseInt(args[2]); if (time < 1) throw new NumberFormatException(); } catch (NumberFormatException exception) { plugin.messages().send(sender, "command.invalid-seconds"); return true; } }
                plugin.combat().tag(target.getUniqueId(), time);
                // The target is checked again after tagging; if it is not in combat, the sender
                // gets the no-permission message instead of the tagged one.
                if (plugin.combat().isInCombat(target.getUniqueId())) plugin.messages().send(sender, "command.tagged", Map.of("player", target.getName(), "time", Integer.toString(time)));
                else plugin.messages().send(sender, "command.no-permission");
            }
            case "untag" -> {
                if (!permission(sender, "qualetix.untag")) return true; if (args.length != 2){usage(sender,"/qualetix untag <player>"); return true;}
                Player target = find(sender, args[1]); if (target == null) return true;
                // Untagging a player who is not in combat only reports that fact; the manager is
                // not called.
                if (!plugin.combat().isInCombat(target.getUniqueId())) { plugin.messages().send(sender, "command.not-tagged", Map.of("player", target.getName())); }
                else { plugin.combat().untag(target.getUniqueId()); plugin.messages().send(sender, "command.untagged", Map.of("player", target.getName())); }
            }
            default -> help(sender);
        }
        // The method always returns true, so Bukkit never prints the registered usage text; usage
        // errors go through the message service instead.
        return true;
    }

    /**
     * On failure it sends the no-permission message itself, so callers only need to return.
     */
    private boolean permission(CommandSender sender, String permission) { if (sender.hasPermission(permission)) return true; plugin.messages().send(sender, "command.no-permission"); return false; }
    private void usage(CommandSender sender, String usage) { plugin.messages().send(sender, "command.usage", Map.of("usage", usage)); }
    /**
     * Looks up online players by exact name; on a miss it reports the typed name and returns null,
     * which callers treat as already handled.
     */
    private Player find(CommandSender sender, String name) { Player player = Bukkit.getPlayerExact(name); if (player == null) plugin.messages().send(sender, "command.player-not-found", Map.of("player", name)); return player; }
    /**
     * The header and footer are always sent; each entry appears only when the sender holds its
     * permission.
     */
    private void help(CommandSender sender) { plugin.messages().send(sender, "help.header"); entry(sender, "help.info", "/qualetix info", "qualetix.help"); entry(sender, "help.reload", "/qualetix reload", "qualetix.reload"); entry(sender, "help.check", "/qualetix check ", "qualetix.check"); entry(sender, "help.tag", "/qualetix tag ", "qualetix.tag"); entry(sender, "help.untag", "/qualetix untag ", "qualetix.untag"); entry(sender, "help.help", "/qualetix help", "qualetix.help"); plugin.messages().send(sender, "help.footer"); }
    private void info(CommandSender sender) { plugin.messages().send(sender, "info.header"); plugin.messages().send(sender, "info.developer"); plugin.messages().send(sender, "info.support-title"); plugin.messages().send(sender, "info.support-1"); plugin.messages().send(sender, "info.support-2"); plugin.messages().send(sender, "info.support-3"); plugin.messages().send(sender, "info.discord"); plugin.messages().send(sender, "info.footer"); }
    /**
     * Clicking an entry puts its command text into the chat box; for check, tag and untag that
     * text ends in a space ready for a player name. Hovering shows the shared help.hover text.
     */
    private void entry(CommandSender sender, String key, String command, String permission) { if (!sender.hasPermission(permission)) return; sender.sendMessage(plugin.messages().component(key).clickEvent(ClickEvent.suggestCommand(command)).hoverEvent(HoverEvent.showText(plugin.messages().component("help.hover")))); }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        // The help and info entries share the qualetix.help permission.
        if (args.length == 1) { List<String> values = new ArrayList<>(); for (String value : List.of("info", "reload", "check", "tag", "untag", "help")) if (sender.hasPermission(value.equals("help") || value.equals("info") ? "qualetix.help" : "qualetix." + value)) values.add(value); return filter(values, args[0]); }
        // The second argument offers online player names only after a subcommand the sender is
        // allowed to use.
        if (args.length == 2 && (args[0].equalsIgnoreCase("check") && sender.hasPermission("qualetix.check") || args[0].equalsIgnoreCase("tag") && sender.hasPermission("qualetix.tag") || args[0].equalsIgnoreCase("untag") && sender.hasPermission("qualetix.untag"))) return filter(Bukkit.getOnlinePlayers().stream().map(Player::getName).toList(), args[1]);
        // The third argument of tag suggests a few common durations.
        if (args.length == 3 && args[0].equalsIgnoreCase("tag") && sender.hasPermission("qualetix.tag")) return filter(List.of("5", "10", "15", "30"), args[2]);
        return List.of();
    }

    /**
     * Matches by case-insensitive prefix: the input "Ta" keeps "tag" but not "untag", and an empty
     * input keeps every value.
     */
    private List<String> filter(List<String> values, String input) { return values.stream().filter(value -> value.regionMatches(true, 0, input, 0, input.length())).toList(); }
}
