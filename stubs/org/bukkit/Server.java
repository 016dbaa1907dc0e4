// Stand-in for the Bukkit server API: only what BlockCommand and the stand-in server use.
// It is also the stand-in host: main loads the plug-in named in plugin.yml and lets a person
// drive it from the console, one line at a time (see README.md).
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Server {
    private final File folder;
    private final PluginManager pluginManager = new PluginManager();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Map<String, Player> players = new HashMap<>();
    private final CommandSender console = new CommandSender("CONSOLE") {
        @Override public boolean hasPermission(String permission) { return true; }
    };
    private JavaPlugin plugin;

    /** The server's folder; the plug-in's files go to plugins/<name>/ in it. */
    public Server(File folder) { this.folder = folder; }

    public File getFolder() { return folder; }
    public PluginManager getPluginManager() { return pluginManager; }
    public CommandSender getConsoleSender() { return console; }
    public PluginCommand getPluginCommand(String name) { return commands.get(name); }

    /** A player is made on first mention and keeps one UUID. */
    public Player getPlayer(String name) { return players.computeIfAbsent(name, n -> new Player(this, n)); }

    /** Runs a line typed without its '/': a command from plugin.yml goes to its executor, any other is printed. */
    public void dispatchCommand(CommandSender sender, String line) {
        String[] words = line.split(" ");
        PluginCommand command = commands.get(words[0].toLowerCase());
        // Bukkit's dispatchCommand returns false for an unknown command; this one prints the line
        // instead.
        if (command == null || command.getExecutor() == null) {
            System.out.println("[server] " + sender.getName() + " runs: " + line);
        } else {
            // Bukkit sends the command's usage when onCommand returns false; here the result is
            // dropped.
            command.getExecutor().onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length));
        }
    }

    /** Reads plugin.yml from the classpath, creates its main class and enables it. */
    @SuppressWarnings("unchecked")
    public void enable() throws IOException, ReflectiveOperationException {
        Map<String, Object> description;
        try (InputStream in = Server.class.getClassLoader().getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        ((Map<String, Object>) description.getOrDefault("commands", Map.of()))
                .keySet().forEach(name -> commands.put(name, new PluginCommand()));
        plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(this, (String) description.get("name"));
        plugin.onEnable();
    }

    public void disable() { plugin.onDisable(); }

    /** Carries out one console line, as README.md lists them. */
    public void line(String line) {
        String[] w = line.split(" ");
        if (w.length < 2) return;
        String rest = line.substring(line.indexOf(' ') + 1);
        if (w[0].equals("perm")) {
            for (int i = 2; i < w.length; i++) getPlayer(w[1]).addPermission(w[i]);
        } else if (w[1].startsWith("/")) {
            dispatchCommand(w[0].equals("console") ? console : getPlayer(w[0]), rest.substring(1));
        } else if (w[1].equals("tab")) {
            String[] words = rest.substring(5).split(" ", -1);
            PluginCommand command = commands.get(words[0]);
            System.out.println("[" + w[0] + "] tab: " + String.join(", ", command.getTabCompleter()
                    .onTabComplete(getPlayer(w[0]), command, words[0], Arrays.copyOfRange(words, 1, words.length))));
        } else if (w[1].equals("left") || w[1].equals("right")) {
            Block block = new Block(new World(w[2]), Integer.parseInt(w[3]), Integer.parseInt(w[4]), Integer.parseInt(w[5]));
            ItemStack item = w.length > 6 && w[6].equals("axe") ? new ItemStack(Material.WOODEN_AXE) : null;
            Action action = w[1].equals("left") ? Action.LEFT_CLICK_BLOCK : Action.RIGHT_CLICK_BLOCK;
            PlayerInteractEvent event = new PlayerInteractEvent(getPlayer(w[0]), action, item, block, EquipmentSlot.HAND);
            pluginManager.callEvent(event);
            if (event.isCancelled()) System.out.println("[" + w[0] + "] (cancelled)");
        } else if (w[1].equals("quit")) {
            pluginManager.callEvent(new PlayerQuitEvent(getPlayer(w[0])));
        } else {
            System.out.println("[server] unknown line: " + line);
        }
    }

    /** Starts the server in the working directory and reads console lines until "stop" or the end of input. */
    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%3$s] %4$s: %5$s%n");
        Server server = new Server(new File("."));
        server.enable();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null && !line.equals("stop"); ) {
            try { server.line(line); }
            catch (RuntimeException e) { System.out.println("[server] " + e); }
        }
        server.disable();
    }
}
