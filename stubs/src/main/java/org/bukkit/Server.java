// Stand-in for the Paper server: loads the plug-ins, ticks one main thread, keeps players and worlds, and runs the console lines of shared/STANDIN.md.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.AbstractArrow;
import org.bukkit.entity.AreaEffectCloud;
import org.bukkit.entity.EnderCrystal;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.entity.TNTPrimed;
import org.bukkit.entity.ThrownPotion;
import org.bukkit.entity.Trident;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.AreaEffectCloudApplyEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityToggleGlideEvent;
import org.bukkit.event.entity.PotionSplashEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerFishEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.event.player.PlayerKickEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerToggleFlightEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public final class Server {
    // Every line the server printed, for tests to read.
    public final List<String> output = new CopyOnWriteArrayList<>();
    final Map<UUID, Player> online = new LinkedHashMap<>();
    final BukkitScheduler scheduler = new BukkitScheduler();
    final Thread main = Thread.currentThread();
    final CommandSender console = new CommandSender() {
        @Override public boolean hasPermission(String permission) { return true; }
        @Override public String getName() { return "Console"; }
        @Override public void sendMessage(Component message) { print("[Console] " + text(message)); }
    };
    private final Map<String, Player> players = new HashMap<>();
    private final Map<String, World> worlds = new HashMap<>();
    private final Map<String, String> permissionDefaults = new HashMap<>();
    private final PluginManager pluginManager = new PluginManager();
    private final File root;
    private boolean stopped;

    // Installs the named stand-in plug-ins, then the plug-in whose plugin.yml is on the class path and every jar in plugins/; all onLoad, then all onEnable.
    public Server(File root, String... standins) throws Exception {
        this.root = root; Bukkit.server = this;
        ClassLoader loader = getClass().getClassLoader();
        for (String name : standins) load(loader, name + ".yml");
        if (loader.getResource("plugin.yml") != null) load(loader, "plugin.yml");
        File folder = new File(root, "plugins"); folder.mkdirs();
        File[] jars = folder.listFiles((dir, name) -> name.endsWith(".jar")); Arrays.sort(jars);
        for (File jar : jars) load(new URLClassLoader(new URL[] {jar.toURI().toURL()}, loader), "plugin.yml");
        for (JavaPlugin plugin : pluginManager.plugins.values()) plugin.onLoad();
        for (JavaPlugin plugin : pluginManager.plugins.values()) {
            plugin.getLogger().info("Enabling " + plugin.getName());
            try { plugin.onEnable(); } catch (RuntimeException | LinkageError exception) { print("[Server] ERROR: Error occurred while enabling " + plugin.getName() + ": " + exception); }
        }
    }

    private void load(ClassLoader loader, String descriptor) throws Exception {
        Map<String, Object> description;
        try (InputStream in = loader.getResource(descriptor).openStream()) { description = new Yaml().load(in); }
        JavaPlugin plugin = JavaPlugin.load(loader, description, new File(root, "plugins/" + description.get("name")));
        pluginManager.plugins.put(plugin.getName(), plugin);
        if (description.get("permissions") instanceof Map<?, ?> permissions)
            permissions.forEach((node, value) -> permissionDefaults.put(node.toString(), value instanceof Map<?, ?> map ? String.valueOf(map.get("default")) : "op"));
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("."), args);
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) { for (String line; (line = in.readLine()) != null; ) lines.add(line); } catch (Exception ignored) { }
            lines.add("stop");
        });
        reader.setDaemon(true); reader.start();
        while (!server.stopped) { Thread.sleep(50); server.scheduler.tick(); for (String line; !server.stopped && (line = lines.poll()) != null; ) server.run(line); }
        System.exit(0);
    }

    public void print(String line) { output.add(line); System.out.println(line); }
    // A message as plain text, its click event's action and value in braces.
    public static String text(Component message) {
        ClickEvent click = message.clickEvent(); String plain = PlainTextComponentSerializer.plainText().serialize(message);
        return click == null ? plain : plain + " {" + click.action() + " " + click.value() + "}";
    }
    public PluginManager getPluginManager() { return pluginManager; }
    public Player getPlayer(UUID id) { return online.get(id); }
    private World world(String name) { return worlds.computeIfAbsent(name, World::new); }
    public boolean hasPermission(Player player, String node) {
        Boolean set = player.permissions.get(node);
        if (set != null) return set;
        // Only the spellings true, false, op and not op are known here; Bukkit also accepts others
        // such as notop or !op, which this stub treats as op.
        return switch (permissionDefaults.getOrDefault(node, "op")) { case "true" -> true; case "false" -> false; case "not op" -> !player.op; default -> player.op; };
    }

    public void stop() {
        if (stopped) return;
        stopped = true;
        List<JavaPlugin> loaded = new ArrayList<>(pluginManager.plugins.values()); Collections.reverse(loaded);
        for (JavaPlugin plugin : loaded) {
            try { plugin.onDisable(); } catch (RuntimeException exception) { print("[Server] ERROR: Error occurred while disabling " + plugin.getName() + ": " + exception); }
        }
    }

    public void dispatch(CommandSender sender, String line) {
        String[] words = line.split(" "); PluginCommand command = command(words[0]);
        if (command == null) sender.sendMessage(Component.text("Unknown command. Type \"/help\" for help."));
        else command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    private PluginCommand command(String label) {
        for (JavaPlugin plugin : pluginManager.plugins.values()) if (plugin.getCommand(label) != null) return plugin.getCommand(label);
        return null;
    }

    private Player player(String name) {
        Player player = players.get(name.toLowerCase(Locale.ROOT));
        if (player == null) throw new IllegalArgumentException("No player " + name);
        return player;
    }

    // "-" stands for no player, as a dispenser or TNT that nobody lit.
    private Player source(String name) { return name.equals("-") ? null : player(name); }

    private <T extends Event> T call(T event) { pluginManager.callEvent(event); return event; }

    private void report(Player player, String verb, Event event) { report(player, verb, event.isCancelled()); }
    private void report(Player player, String verb, boolean cancelled) { print("[" + player.getName() + " " + verb + "] " + (cancelled ? "cancelled" : "allowed")); }

    private static int number(String text) { return Integer.parseInt(text); }

    // Runs one console line: a verb of shared/STANDIN.md, or else a console command.
    public void run(String line) {
        String[] a = line.trim().split("\\s+");
        try {
            switch (a[0]) {
                case "" -> { }
                // Unlike a real server, no join event is fired; a name seen before gets back the
                // same Player object, since players are kept by lower-cased name.
                case "join" -> { Player player = players.computeIfAbsent(a[1].toLowerCase(Locale.ROOT), key -> new Player(a[1], new Location(world("world"), 0, 64, 0))); online.put(player.getUniqueId(), player); print(player.getName() + " joined the game"); }
                case "op" -> player(a[1]).op = true;
                case "perm" -> player(a[1]).permissions.put(a[2], Boolean.parseBoolean(a[3]));
                case "gamemode" -> player(a[1]).setGameMode(GameMode.valueOf(a[2].toUpperCase(Locale.ROOT)));
                case "tp" -> player(a[1]).teleport(new Location(a.length > 5 ? world(a[5]) : player(a[1]).getWorld(), Double.parseDouble(a[2]), Double.parseDouble(a[3]), Double.parseDouble(a[4])));
                case "allowflight" -> player(a[1]).setAllowFlight(Boolean.parseBoolean(a[2]));
                case "water" -> player(a[1]).inWater = Boolean.parseBoolean(a[2]);
                case "hold" -> {
                    PlayerInventory inventory = player(a[1]).getInventory(); ItemStack item = new ItemStack(Material.valueOf(a[2].toUpperCase(Locale.ROOT)), 1);
                    if (a.length > 3 && a[3].equals("off")) inventory.setItemInOffHand(item); else inventory.setItemInMainHand(item);
                }
                case "give" -> player(a[1]).getInventory().addItem(new ItemStack(Material.valueOf(a[2].toUpperCase(Locale.ROOT)), a.length > 3 ? number(a[3]) : 1));
                case "wear" -> player(a[1]).getInventory().wear(new ItemStack(Material.valueOf(a[2].toUpperCase(Locale.ROOT)), 1));
                case "as" -> {
                    Player player = player(a[1]); PlayerCommandPreprocessEvent event = call(new PlayerCommandPreprocessEvent(player, line.substring(line.indexOf('/')).trim()));
                    if (!event.isCancelled()) dispatch(player, event.getMessage().substring(1));
                }
                case "tab" -> {
                    CommandSender sender = a[1].equals("console") ? console : player(a[1]);
                    String[] words = line.stripLeading().substring(3).stripLeading().substring(a[1].length() + 1).split(" ", -1); PluginCommand command = command(words[0]);
                    List<String> completions = command == null ? List.of() : command.tabComplete(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
                    print("[" + sender.getName() + " tab] " + String.join(", ", completions));
                }
                case "damage" -> {
                    Player attacker = source(a[1]), victim = player(a[2]); Location at = (attacker == null ? victim : attacker).getLocation();
                    Entity damager = switch (a.length > 3 ? a[3] : "melee") {
                        case "melee" -> attacker;
                        case "arrow" -> new AbstractArrow(EntityType.ARROW, at, attacker);
                        case "trident" -> new Trident(at, attacker);
                        case "wind_charge" -> new Projectile(EntityType.WIND_CHARGE, at, attacker);
                        case "potion" -> new ThrownPotion(at, attacker);
                        case "tnt" -> new TNTPrimed(at, attacker);
                        case "crystal" -> new EnderCrystal(victim.getLocation());
                        default -> throw new IllegalArgumentException("Unknown damage " + a[3]);
                    };
                    double amount = a.length > 4 ? Double.parseDouble(a[4]) : 1;
                    if (!call(new EntityDamageByEntityEvent(damager, victim)).isCancelled()) victim.setHealth(Math.max(0, victim.getHealth() - amount));
                }
                case "splash" -> {
                    Player thrower = source(a[1]); Map<LivingEntity, Double> hit = new LinkedHashMap<>();
                    for (int i = 2; i < a.length; i++) { String[] victim = a[i].split(":"); hit.put(player(victim[0]), victim.length > 1 ? Double.parseDouble(victim[1]) : 1.0); }
                    call(new PotionSplashEvent(new ThrownPotion((thrower == null ? player(a[2].split(":")[0]) : thrower).getLocation(), thrower), hit));
                }
                case "cloud" -> {
                    Player thrower = source(a[1]); List<LivingEntity> hit = new ArrayList<>();
                    for (int i = 2; i < a.length; i++) hit.add(player(a[i]));
                    call(new AreaEffectCloudApplyEvent(new AreaEffectCloud(player(a[2]).getLocation(), thrower), hit));
                }
                case "fish" -> call(new PlayerFishEvent(player(a[1]), player(a[2]), PlayerFishEvent.State.CAUGHT_ENTITY));
                case "use" -> {
                    Player player = player(a[1]); Block block = a.length > 4 ? new Block(player.getWorld(), number(a[2]), number(a[3]), number(a[4]), Material.STONE) : null;
                    ItemStack item = player.getInventory().getItemInMainHand();
                    report(player, "use", call(new PlayerInteractEvent(player, block == null ? Action.RIGHT_CLICK_AIR : Action.RIGHT_CLICK_BLOCK, item.getType().isAir() ? null : item, block, BlockFace.UP, EquipmentSlot.HAND)).useItemInHand() == Event.Result.DENY);
                }
                case "eat" -> report(player(a[1]), "eat", call(new PlayerItemConsumeEvent(player(a[1]), player(a[1]).getInventory().getItemInMainHand())));
                case "open" -> report(player(a[1]), "open", call(new InventoryOpenEvent(player(a[1]), new Inventory(InventoryType.valueOf(a[2].toUpperCase(Locale.ROOT))))));
                case "place", "break" -> {
                    Player player = player(a[1]); Block block = new Block(player.getWorld(), number(a[3]), number(a[4]), number(a[5]), Material.valueOf(a[2].toUpperCase(Locale.ROOT)));
                    report(player, a[0], call(a[0].equals("place") ? new BlockPlaceEvent(block, player) : new BlockBreakEvent(block, player)));
                }
                case "fly" -> {
                    // The toggle event is fired even when flight is not allowed, which a real
                    // server does not do; flying is then set only if it is allowed.
                    Player player = player(a[1]); PlayerToggleFlightEvent event = call(new PlayerToggleFlightEvent(player, true));
                    if (!event.isCancelled() && player.getAllowFlight()) player.setFlying(true);
                    report(player, "fly", event);
                }
                case "glide" -> report(player(a[1]), "glide", call(new EntityToggleGlideEvent(player(a[1]), true)));
                case "kill" -> player(a[1]).setHealth(0);
                case "quit" -> quit(player(a[1]));
                case "kick" -> { if (!call(new PlayerKickEvent(player(a[1]))).isCancelled()) quit(player(a[1])); }
                case "status" -> print("[" + player(a[1]).getName() + " status] " + player(a[1]).status());
                case "wait" -> { for (long ticks = Math.round(Double.parseDouble(a[1]) * 20); ticks > 0; ticks--) { Thread.sleep(50); scheduler.tick(); } }
                case "stop" -> stop();
                default -> dispatch(console, line.trim());
            }
        } catch (RuntimeException | InterruptedException exception) { print("[Server] " + exception); }
    }

    private void quit(Player player) {
        call(new PlayerQuitEvent(player)); online.remove(player.getUniqueId()); print(player.getName() + " left the game");
    }
}
