// Stand-in for the Bukkit server API: only what BlockCommand and the stand-in server use.
package org.bukkit.command;

import java.util.List;

public interface TabCompleter {
    List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args);
}
