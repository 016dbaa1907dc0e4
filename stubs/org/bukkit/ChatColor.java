// Stand-in for the Bukkit server API: only what BlockCommand and the stand-in server use.
package org.bukkit;

public final class ChatColor {

    /** Turns altChar before a colour or format code (0-9, a-f, k-o, r) into '§' and that code. */
    public static String translateAlternateColorCodes(char altChar, String text) {
        // Unlike Bukkit, the code letter keeps its case.
        return text.replaceAll("\\Q" + altChar + "\\E(?=[0-9a-fk-orA-FK-OR])", "§");
    }
}
