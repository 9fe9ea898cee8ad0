// Stand-in for the PlaceholderAPI plug-in: `papi NAME TEXT` prints TEXT with the placeholders of the online player NAME set, as scoreboard and chat plug-ins ask for them.
package me.clip.placeholderapi;

import java.util.Arrays;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.java.JavaPlugin;

public final class PlaceholderAPIPlugin extends JavaPlugin implements CommandExecutor {
    @Override public void onEnable() { getCommand("papi").setExecutor(this); }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        sender.sendMessage(Component.text(PlaceholderAPI.setPlaceholders(Bukkit.getPlayerExact(args[0]), String.join(" ", Arrays.copyOfRange(args, 1, args.length)))));
        return true;
    }
}
