/*
 * Exercises BlockCommand end to end by feeding console lines to a Server rooted in a temporary
 * folder, then matching both what reaches System.out and the files written under
 * plugins/BlockCommand. Each test starts with a fresh folder and server. starten redirects
 * System.out before enabling, so the start-up output is captured too, and it then grants
 * permissions: alice gets admin, moderator and use, bob gets use, and mod gets moderator. konsole
 * is the only input path and returns just the output of its own lines. markieren is the usual
 * setup: alice marks block world 1 2 3 with a given command.
 */
package de.caldelio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.bukkit.Server;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Drives BlockCommand through the stand-in server's console lines and reads what they print. */
class BlockCommandTest {

    /**
     * JUnit makes a new empty folder for each test, so config, data.yml and log.txt never carry
     * over from one test to the next.
     */
    @TempDir File ordner;
    private final PrintStream systemOut = System.out;
    private final ByteArrayOutputStream ausgabe = new ByteArrayOutputStream();
    private Server server;

    @BeforeEach
    void starten() throws Exception {
        // Autoflush makes each println land in ausgabe at once. UTF-8 here matches the decoding in
        // konsole, which the expected '§', 'ü' and '–' rely on.
        System.setOut(new PrintStream(ausgabe, true, StandardCharsets.UTF_8));
        server = new Server(ordner);
        server.enable();
        konsole("perm alice blockcommand.admin blockcommand.moderator blockcommand.use",
                "perm bob blockcommand.use", "perm mod blockcommand.moderator");
    }

    @AfterEach
    void zuruecksetzen() { System.setOut(systemOut); }

    private String konsole(String... zeilen) {
        // Clearing first means only these lines' output is returned, so tests can compare whole
        // strings or expect "" when nothing was printed.
        ausgabe.reset();
        for (String zeile : zeilen) server.line(zeile);
        return ausgabe.toString(StandardCharsets.UTF_8);
    }

    /**
     * Arms a pending set with the command, then a left click with the axe on world 1 2 3 applies
     * it.
     */
    private void markieren(String befehl) { konsole("alice /bcmd set " + befehl, "alice left world 1 2 3 axe"); }

    private File datenDatei(String name) { return new File(ordner, "plugins/BlockCommand/" + name); }

    private String datei(String name) throws IOException { return Files.readString(datenDatei(name).toPath()); }

    private static void enthaelt(String text, String... teile) {
        for (String teil : teile) assertTrue(text.contains(teil), teil + " fehlt in:\n" + text);
    }

    @Test
    void startUndStopp() throws Exception {
        enthaelt(datei("config.yml"), "language: de");
        enthaelt(datei("lang/de.yml"), "hilfe-header");
        enthaelt(datei("log.txt"), "gestartet – 0 Block(e) geladen");
        markieren("say hi");
        // data.yml is deleted before disable, so the restart can only count 1 block if stopping
        // writes the blocks out again.
        assertTrue(datenDatei("data.yml").delete());
        server.disable();
        enthaelt(datei("log.txt"), "=== BlockCommand gestoppt ===");
        server = new Server(ordner);
        server.enable();
        enthaelt(datei("log.txt"), "gestartet – 1 Block(e) geladen");
        enthaelt(konsole("perm alice blockcommand.moderator", "alice /bcmd list"), "world,1,2,3 §7-> §fsay hi");
    }

    @Test
    void hilfeUndAblehnungen() {
        enthaelt(konsole("alice /bcmd"), "/bcmd set", "/bcmd remove", "/bcmd reload", "/bcmd list");
        // An unknown subcommand from mod prints help that lists only the subcommands mod may use.
        String hilfe = konsole("mod /bcmd foo");
        enthaelt(hilfe, "/bcmd list", "/bcmd info");
        assertFalse(hilfe.contains("/bcmd set") || hilfe.contains("/bcmd reload"), hilfe);
        // The console passes every permission check but is still refused because it is not a
        // player.
        enthaelt(konsole("console /bcmd"), "[CONSOLE] §cDieser Befehl ist nur für Spieler.");
        enthaelt(konsole("bob /bcmd list"), "[bob] §cDazu hast du keine Berechtigung.");
        String mod = konsole("mod /bcmd set say hi", "mod /bcmd remove", "mod /bcmd reload");
        // Three refusals split the text into four pieces, so length - 1 gives 3.
        assertEquals(3, mod.split("keine Berechtigung").length - 1, mod);
    }

    @Test
    void blockMarkieren() throws Exception {
        enthaelt(konsole("alice /bcmd set"), "Verwendung: /bcmd set <Befehl>");
        assertEquals("", konsole("alice left world 1 2 3 axe"));
        String ohneAxt = konsole("alice /bcmd set say hi you", "alice left world 1 2 3");
        assertFalse(ohneAxt.contains("(cancelled)"), ohneAxt);
        enthaelt(konsole("alice left world 1 2 3 axe"), "Block markiert.", "Position: §fworld,1,2,3", "(cancelled)");
        enthaelt(datei("data.yml"), "world,1,2,3: say hi you");
        enthaelt(datei("log.txt"), "[ADMIN] alice hat Block [world,1,2,3] markiert mit Befehl: say hi you");
        // One mark uses up the set, so a second axe click on another block prints nothing.
        assertEquals("", konsole("alice left world 1 2 4 axe"));
    }

    @Test
    void markierungEntfernen() throws Exception {
        markieren("say hi");
        enthaelt(konsole("alice /bcmd remove", "alice left world 1 2 3 axe"), "Markierung entfernt.");
        assertFalse(datei("data.yml").contains("world,1,2,3"));
        enthaelt(konsole("alice /bcmd remove", "alice left world 1 2 3 axe"), "Dieser Block ist nicht markiert.");
    }

    @Test
    void markierungZeigen() {
        markieren("say hi");
        enthaelt(konsole("mod /bcmd info", "mod left world 1 2 3 axe"), "Block-Info", "world,1,2,3", "Befehl: §fsay hi");
        enthaelt(konsole("mod /bcmd info", "mod left world 0 0 0 axe"), "Dieser Block ist nicht markiert.");
    }

    @Test
    void markierungenAuflisten() {
        enthaelt(konsole("alice /bcmd list"), "Es sind keine Blöcke markiert.");
        markieren("say hi");
        enthaelt(konsole("alice /bcmd list"), "Markierte Blöcke (1):", "world,1,2,3 §7-> §fsay hi");
    }

    @Test
    void blockBenutzen() throws Exception {
        markieren("[CONSOLE] give %p stone; ;/say hi %p;");
        String aus = konsole("bob right world 1 2 3");
        assertEquals("[server] CONSOLE runs: give bob stone\n[server] bob runs: say hi bob\n[bob] (cancelled)\n", aus);
        enthaelt(datei("log.txt"), "[USE] bob hat Block [world,1,2,3] benutzt");
        // An unmarked block prints nothing and the click is not cancelled.
        assertEquals("", konsole("bob right world 0 0 0"));
    }

    @Test
    void abklingzeit() throws Exception {
        markieren("say hi");
        konsole("bob right world 1 2 3");
        assertEquals("[bob] (cancelled)\n", konsole("bob right world 1 2 3"));
        Thread.sleep(510);
        enthaelt(konsole("bob right world 1 2 3"), "bob runs: say hi");
    }

    @Test
    void umgehenUndKeineNutzung() {
        markieren("say hi");
        enthaelt(konsole("mod right world 1 2 3"), "Du darfst diesen Block nicht benutzen.", "(cancelled)");
        // With bypass, bob's click on a marked block prints nothing at all: no command and no
        // cancel.
        assertEquals("", konsole("perm bob blockcommand.bypass", "bob right world 1 2 3"));
    }

    @Test
    void neuLadenUndSprache() throws Exception {
        markieren("say hi");
        // lang/en.yml holds only liste-header, so the reload text shows as a §c[Fehler: key]
        // marker while list uses the English header with %anzahl% = 1.
        Files.writeString(datenDatei("config.yml").toPath(), "language: en\n");
        Files.writeString(datenDatei("lang/en.yml").toPath(), "liste-header: 'Blocks: %anzahl%'\n");
        enthaelt(konsole("alice /bcmd reload", "alice /bcmd list"), "§c[Fehler: reload-erfolg]", "Blocks: 1");
        // With an unknown language, the reload message comes out in German again.
        Files.writeString(datenDatei("config.yml").toPath(), "language: xx\n");
        enthaelt(konsole("alice /bcmd reload"), "Konfiguration und Sprache neu geladen.");
    }

    @Test
    void tabVervollstaendigung() {
        // The trailing space plus split(" ", -1) leaves args = [""], so alice gets all five
        // subcommands in this order.
        assertEquals("[alice] tab: set, remove, reload, list, info\n", konsole("alice tab /bcmd "));
        // "RE" matches remove and reload, so matching by prefix ignores case.
        assertEquals("[alice] tab: remove, reload\n", konsole("alice tab /bcmd RE"));
        assertEquals("[mod] tab: list, info\n", konsole("mod tab /bcmd "));
        // Past the first argument nothing is suggested.
        assertEquals("[alice] tab: \n", konsole("alice tab /bcmd set s"));
    }

    @Test
    void verlassen() {
        markieren("say hi");
        // Quitting drops alice's pending remove, so her axe click at 165 does nothing. It also
        // ends bob's cooldown, so his immediate click at 166 runs the command.
        konsole("alice /bcmd remove", "alice quit", "bob right world 1 2 3", "bob quit");
        assertEquals("", konsole("alice left world 1 2 3 axe"));
        enthaelt(konsole("bob right world 1 2 3"), "bob runs: say hi");
    }
}
