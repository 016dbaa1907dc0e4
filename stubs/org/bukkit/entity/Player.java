// Stand-in for the Bukkit server API: only what BlockCommand and the stand-in server use.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Server;
import org.bukkit.command.CommandSender;

public class Player extends CommandSender {
    private final UUID uniqueId = UUID.randomUUID();
    private final Server server;

    public Player(Server server, String name) { super(name); this.server = server; }

    public UUID getUniqueId() { return uniqueId; }
    public void performCommand(String line) { server.dispatchCommand(this, line); }
}
