/*
 * Lets staff bind one or more commands to single blocks, so that a right click on such a block
 * runs them for the clicking player, and keeps those bindings across restarts in data.yml. Staff
 * first type /bcmd set, remove or info, which stores a pending action for that player. The next
 * left click with a wooden axe on a block uses that action on the block's world-and-coordinates
 * key. The block-to-command map is loaded once at enable and rewritten whole after each change and
 * on disable. Uses and staff changes are appended with a timestamp to log.txt, and texts come from
 * a language file chosen in config.yml.
 */
package de.caldelio;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.TabCompleter;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * One instance acts as plugin main class, event listener, command executor and tab completer, so
 * onEnable registers this same object for every role.
 */
public class BlockCommand extends JavaPlugin implements Listener, CommandExecutor, TabCompleter {

    /**
     * Maps a block key from blockSchluessel, such as "world,10,64,-5", to the raw command string
     * for that block, with several commands joined by ';'.
     */
    private final Map<String, String> blockBefehle    = new HashMap<>();
    /**
     * Holds at most one pending staff action per player: "set:" followed by the command, "remove"
     * or "info". A new /bcmd call replaces the old value, and the interaction handler removes it
     * when the action is used.
     */
    private final Map<UUID, String>   adminModus      = new HashMap<>();
    /**
     * Holds each player's last accepted right click on a marked block, in epoch milliseconds, for
     * the 500 ms throttle.
     */
    private final Map<UUID, Long>     cooldowns       = new HashMap<>();

    private File dateiDaten;
    private File dateiLog;
    private YamlConfiguration sprache;

    private static final DateTimeFormatter ZEITFORMAT =
            DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    // ── Start/Stop ────────────────────────────────────────────────────────────

    @Override
    public void onEnable() {
        // The folder must exist before data.yml and log.txt can be created inside it.
        if (!getDataFolder().exists()) getDataFolder().mkdirs();

        dateiDaten = new File(getDataFolder(), "data.yml");
        dateiLog   = new File(getDataFolder(), "log.txt");

        if (!dateiDaten.exists()) {
            try { dateiDaten.createNewFile(); }
            catch (IOException e) { getLogger().severe("Konnte data.yml nicht erstellen: " + e.getMessage()); }
        }

        // The default config is written before spracheLaden, which reads the language key from it.
        // Data is loaded before the listener is registered, so the first clicks already see stored
        // blocks.
        saveDefaultConfig();
        spracheLaden();

        datenLaden();
        getServer().getPluginManager().registerEvents(this, this);
        PluginCommand bcmd = getCommand("bcmd");
        if (bcmd != null) { bcmd.setExecutor(this); bcmd.setTabCompleter(this); }
        else getLogger().severe("Befehl 'bcmd' konnte nicht registriert werden – fehlt er in plugin.yml?");

        logEintrag("=== BlockCommand gestartet – " + blockBefehle.size() + " Block(e) geladen ===");
        getLogger().info("BlockCommand aktiviert – " + blockBefehle.size() + " Block(e) geladen.");
    }

    @Override
    public void onDisable() {
        datenSpeichern();
        logEintrag("=== BlockCommand gestoppt ===");
        getLogger().info("BlockCommand deaktiviert.");
    }

    // ── Sprache ───────────────────────────────────────────────────────────────

    private void spracheLaden() {
        // Resolves the file as lang/<language>.yml, with "de" as the default. A file already on
        // disk is used as it is. Otherwise it is copied from the plugin jar, and if the jar has no
        // such resource, saveResource throws IllegalArgumentException and German is used instead.
        // Runs at enable and on /bcmd reload, replacing the loaded texts.
        String lang = getConfig().getString("language", "de");
        File langDatei = new File(getDataFolder(), "lang/" + lang + ".yml");
        if (!langDatei.exists()) {
            try { saveResource("lang/" + lang + ".yml", false); }
            catch (IllegalArgumentException e) {
                getLogger().warning("Sprache '" + lang + "' nicht verfügbar, verwende Fallback 'de'.");
                lang = "de";
                langDatei = new File(getDataFolder(), "lang/de.yml");
                if (!langDatei.exists()) saveResource("lang/de.yml", false);
            }
        }
        sprache = YamlConfiguration.loadConfiguration(langDatei);
        getLogger().info("Sprache geladen: " + lang);
    }

    /**
     * Looks up a text by key, turns '&' color codes into section-sign codes, then applies
     * placeholders given as search and replacement pairs. For example, msg("set-befehl",
     * "%befehl%", "say hi") replaces every "%befehl%" with "say hi". A missing key yields a red
     * text that names the key.
     */
    private String msg(String key, String... placeholders) {
        String value = sprache.getString(key, "§c[Fehler: " + key + "]");
        value = ChatColor.translateAlternateColorCodes('&', value);
        // The condition i + 1 < length stops at the last full pair, so an odd trailing argument is
        // ignored.
        for (int i = 0; i + 1 < placeholders.length; i += 2) {
            value = value.replace(placeholders[i], placeholders[i + 1]);
        }
        return value;
    }

    // ── Logging ───────────────────────────────────────────────────────────────

    private void logEintrag(String nachricht) {
        // Skips logging while no log path is set, as before onEnable assigns it.
        if (dateiLog == null) return;
        String zeitstempel = LocalDateTime.now().format(ZEITFORMAT);
        // Opening FileWriter with true appends, so entries build up across restarts. The file is
        // opened and closed again for each entry.
        try (PrintWriter writer = new PrintWriter(new FileWriter(dateiLog, true))) {
            writer.println("[" + zeitstempel + "] " + nachricht);
        } catch (IOException e) {
            getLogger().warning("Log konnte nicht geschrieben werden: " + e.getMessage());
        }
    }

    // ── Datenhaltung ──────────────────────────────────────────────────────────

    private void datenLaden() {
        YamlConfiguration cfg = YamlConfiguration.loadConfiguration(dateiDaten);
        // Clears the map and refills it from the top-level keys under "blocks". A missing section
        // leaves the map empty.
        blockBefehle.clear();
        ConfigurationSection sektion = cfg.getConfigurationSection("blocks");
        if (sektion != null) {
            for (String schluessel : sektion.getKeys(false)) {
                String befehl = sektion.getString(schluessel);
                if (befehl != null) blockBefehle.put(schluessel, befehl);
            }
        }
        getLogger().info(blockBefehle.size() + " markierte(r) Block(e) aus data.yml geladen.");
    }

    private void datenSpeichern() {
        // Builds a fresh configuration from the map, so removed blocks also vanish from the file,
        // then overwrites data.yml. Runs after each set and each successful remove, and at
        // disable.
        YamlConfiguration cfg = new YamlConfiguration();
        for (Map.Entry<String, String> eintrag : blockBefehle.entrySet()) {
            cfg.set("blocks." + eintrag.getKey(), eintrag.getValue());
        }
        try { cfg.save(dateiDaten); }
        catch (IOException e) { getLogger().severe("Konnte data.yml nicht speichern: " + e.getMessage()); }
    }

    // ── Hilfsmethoden ─────────────────────────────────────────────────────────

    private String blockSchluessel(Block block) {
        // Joins world name, x, y and z with commas, for example "world,10,64,-5". The same format
        // is used for storing, looking up and listing blocks.
        return block.getWorld().getName() + ","
                + block.getX()  + ","
                + block.getY()  + ","
                + block.getZ();
    }

    private void befehleAusfuehren(Player spieler, String schluessel, String befehleRoh) {
        logEintrag("[USE] " + spieler.getName() + " hat Block [" + schluessel + "] benutzt -> " + befehleRoh);
        // Several commands are stored as one string separated by ';'. For example, "say hi;
        // [CONSOLE] give %p stone" runs two commands. Empty segments, such as one after a trailing
        // ';', are skipped. %p stands for the clicking player's name.
        for (String cmd : befehleRoh.split(";")) {
            cmd = cmd.trim().replace("%p", spieler.getName());
            if (cmd.isEmpty()) continue;
            // "[CONSOLE]" is 9 characters, so substring(9) drops the prefix and the rest runs as
            // the server console rather than as the player. For example, "[CONSOLE] time set day"
            // becomes "time set day".
            if (cmd.startsWith("[CONSOLE]")) {
                getServer().dispatchCommand(getServer().getConsoleSender(), cmd.substring(9).trim());
            } else {
                // Other segments run as the player, with one leading '/' removed, so "/spawn" and
                // "spawn" give performCommand the same text.
                if (cmd.startsWith("/")) cmd = cmd.substring(1);
                spieler.performCommand(cmd);
            }
        }
    }

    // ── Tab-Vervollständigung ─────────────────────────────────────────────────

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        // Completes only the first argument. It offers set, remove and reload to admins and list
        // and info to moderators, filtered by the typed prefix in lower case, so an empty argument
        // lists every allowed subcommand.
        if (args.length != 1) return Collections.emptyList();
        List<String> subs = new ArrayList<>();
        if (sender.hasPermission("blockcommand.admin"))
            subs.addAll(Arrays.asList("set", "remove", "reload"));
        if (sender.hasPermission("blockcommand.moderator"))
            subs.addAll(Arrays.asList("list", "info"));
        List<String> result = new ArrayList<>();
        for (String s : subs)
            if (s.startsWith(args[0].toLowerCase())) result.add(s);
        return result;
    }

    // ── /bcmd ─────────────────────────────────────────────────────────────────

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Non-player senders are turned away, since each subcommand messages a player or arms a
        // click action for one.
        if (!(sender instanceof Player spieler)) {
            sender.sendMessage(msg("kein-spieler"));
            return true;
        }

        boolean istAdmin     = spieler.hasPermission("blockcommand.admin");
        boolean istModerator = spieler.hasPermission("blockcommand.moderator");

        // Either permission opens the command. Below, set, remove and reload check for admin
        // again, while list and info need only one of the two.
        if (!istAdmin && !istModerator) {
            spieler.sendMessage(msg("keine-berechtigung"));
            return true;
        }

        if (args.length == 0) {
            hilfeAnzeigen(spieler, istAdmin);
            return true;
        }

        switch (args[0].toLowerCase()) {

            case "set" -> {
                if (!istAdmin) { spieler.sendMessage(msg("keine-berechtigung")); return true; }
                if (args.length < 2) { spieler.sendMessage(msg("set-verwendung")); return true; }
                // Everything after "set" is joined back with single spaces. For example, "/bcmd
                // set say hi;[CONSOLE] time set day" stores "say hi;[CONSOLE] time set day".
                String befehl = String.join(" ", Arrays.copyOfRange(args, 1, args.length));
                // Only arms the next axe click; nothing is written to disk until that click.
                adminModus.put(spieler.getUniqueId(), "set:" + befehl);
                spieler.sendMessage(msg("set-aktiv"));
                spieler.sendMessage(msg("set-befehl", "%befehl%", befehl));
            }

            case "remove" -> {
                if (!istAdmin) { spieler.sendMessage(msg("keine-berechtigung")); return true; }
                adminModus.put(spieler.getUniqueId(), "remove");
                spieler.sendMessage(msg("remove-aktiv"));
            }

            case "list" -> {
                if (blockBefehle.isEmpty()) {
                    spieler.sendMessage(msg("liste-leer"));
                    return true;
                }
                spieler.sendMessage(msg("liste-header", "%anzahl%", String.valueOf(blockBefehle.size())));
                blockBefehle.forEach((k, v) ->
                        spieler.sendMessage(msg("liste-eintrag", "%position%", k, "%befehl%", v)));
            }

            case "info" -> {
                adminModus.put(spieler.getUniqueId(), "info");
                spieler.sendMessage(msg("info-aktiv"));
            }

            case "reload" -> {
                if (!istAdmin) { spieler.sendMessage(msg("keine-berechtigung")); return true; }
                // The config is read again before spracheLaden, so a changed language key takes
                // effect. Stored blocks in data.yml are not reloaded here.
                reloadConfig();
                spracheLaden();
                spieler.sendMessage(msg("reload-erfolg"));
                logEintrag("[ADMIN] " + spieler.getName() + " hat das Plugin neu geladen.");
            }

            default -> hilfeAnzeigen(spieler, istAdmin);
        }
        return true;
    }

    private void hilfeAnzeigen(Player spieler, boolean istAdmin) {
        spieler.sendMessage(msg("hilfe-header"));
        if (istAdmin) {
            spieler.sendMessage(msg("hilfe-set"));
            spieler.sendMessage(msg("hilfe-remove"));
        }
        spieler.sendMessage(msg("hilfe-list"));
        spieler.sendMessage(msg("hilfe-info"));
        if (istAdmin) spieler.sendMessage(msg("hilfe-reload"));
    }

    // ── Event-Handler ─────────────────────────────────────────────────────────

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = false)
    public void onSpielerInteragiert(PlayerInteractEvent event) {
        // Keeps only main-hand events and also returns when no hand is set.
        if (event.getHand() != EquipmentSlot.HAND) return;

        Player  spieler = event.getPlayer();
        Block   block   = event.getClickedBlock();
        if (block == null) return;

        Action aktion      = event.getAction();
        // Staff actions need a wooden axe held in the main hand.
        boolean hatHolzaxt = event.getItem() != null
                && event.getItem().getType() == Material.WOODEN_AXE;

        // Holzaxt + Linksklick: Admin-Modus aktiv → ausführen und Aktion konsumieren
        if (aktion == Action.LEFT_CLICK_BLOCK
                && hatHolzaxt
                && spieler.hasPermission("blockcommand.moderator")
                && adminModus.containsKey(spieler.getUniqueId())) {

            // Cancelling stops the normal left-click result, such as starting to break the block,
            // whenever a staff action is used.
            event.setCancelled(true);
            // Removing the mode makes each armed action single-use, so the player must run /bcmd
            // again for the next block. Only the moderator check above applies at click time; the
            // admin check for set and remove happened when the command was typed.
            String modus      = adminModus.remove(spieler.getUniqueId());
            String schluessel = blockSchluessel(block);

            // "set:" is 4 characters, so substring(4) yields the command. Putting it under an
            // existing key overwrites that block's earlier command.
            if (modus.startsWith("set:")) {
                String befehl = modus.substring(4);
                blockBefehle.put(schluessel, befehl);
                datenSpeichern();
                spieler.sendMessage(msg("block-markiert"));
                spieler.sendMessage(msg("block-position", "%position%", schluessel));
                spieler.sendMessage(msg("block-befehl",   "%befehl%",   befehl));
                getLogger().info(spieler.getName() + " markierte Block [" + schluessel + "] → " + befehl);
                logEintrag("[ADMIN] " + spieler.getName() + " hat Block [" + schluessel + "] markiert mit Befehl: " + befehl);

            } else if (modus.equals("remove")) {
                // remove returns null for an unmarked block, so only an actual removal saves and
                // logs.
                if (blockBefehle.remove(schluessel) != null) {
                    datenSpeichern();
                    spieler.sendMessage(msg("markierung-entfernt"));
                    getLogger().info(spieler.getName() + " entfernte Markierung von Block [" + schluessel + "].");
                    logEintrag("[ADMIN] " + spieler.getName() + " hat Markierung von Block [" + schluessel + "] entfernt.");
                } else {
                    spieler.sendMessage(msg("kein-block"));
                }

            } else if (modus.equals("info")) {
                String befehl = blockBefehle.get(schluessel);
                if (befehl != null) {
                    spieler.sendMessage(msg("info-header"));
                    spieler.sendMessage(msg("block-position", "%position%", schluessel));
                    spieler.sendMessage(msg("block-befehl",   "%befehl%",   befehl));
                } else {
                    spieler.sendMessage(msg("kein-block"));
                }
            }
            return;
        }

        // Rechtsklick: markierten Block ausführen (nur Hand)
        if (aktion == Action.RIGHT_CLICK_BLOCK) {
            String schluessel = blockSchluessel(block);
            String befehl     = blockBefehle.get(schluessel);
            // Unmarked blocks return without cancelling, so ordinary right clicks are left alone.
            if (befehl == null) return;

            // Players with bypass use marked blocks normally: the event is not cancelled and no
            // command runs.
            if (spieler.hasPermission("blockcommand.bypass")) return;

            long jetzt         = System.currentTimeMillis();
            Long letzterKlick  = cooldowns.get(spieler.getUniqueId());
            // Example: after an accepted click at 1000 ms, a click at 1300 gives 300 < 500 and is
            // cancelled without updating the time, so a click at 1600 gives 600 and is accepted.
            if (letzterKlick != null && jetzt - letzterKlick < 500) {
                event.setCancelled(true);
                return;
            }
            // The time is stored before the use permission check, so denied players also get the
            // denial message at most once per 500 ms.
            cooldowns.put(spieler.getUniqueId(), jetzt);

            if (!spieler.hasPermission("blockcommand.use")) {
                event.setCancelled(true);
                spieler.sendMessage(msg("keine-nutzung"));
                return;
            }

            // The click is cancelled before the commands run, so the block's own right-click
            // behavior, such as opening a container or pressing a button, does not happen.
            event.setCancelled(true);
            befehleAusfuehren(spieler, schluessel, befehl);
        }
    }

    @EventHandler
    public void onSpielerVerlässt(PlayerQuitEvent event) {
        // Dropping both entries on quit means an armed action does not carry over to a later
        // session, and neither map keeps entries for players who left.
        UUID id = event.getPlayer().getUniqueId();
        adminModus.remove(id);
        cooldowns.remove(id);
    }
}
