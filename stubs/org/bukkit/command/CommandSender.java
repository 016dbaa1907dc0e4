// Stand-in for the Bukkit server API: only what BlockCommand and the stand-in server use.
package org.bukkit.command;

import java.util.HashSet;
import java.util.Set;

/** Whoever types a command; the stand-in server's console is one with every permission. */
public class CommandSender {
    private final String name;
    private final Set<String> permissions = new HashSet<>();

    public CommandSender(String name) { this.name = name; }

    public String getName() { return name; }
    public void sendMessage(String message) { System.out.println("[" + name + "] " + message); }
    /**
     * Unset means false here; Bukkit falls back to the permission's default.
     */
    public boolean hasPermission(String permission) { return permissions.contains(permission); }
    public void addPermission(String permission) { permissions.add(permission); }
}
