// Stand-in for the Bukkit server API: only what BlockCommand and the stand-in server use.
package org.bukkit.command;

/** A command that plugin.yml lists; the server runs its executor. */
public class PluginCommand extends Command {
    private CommandExecutor executor;
    private TabCompleter tabCompleter;

    public void setExecutor(CommandExecutor executor) { this.executor = executor; }
    public CommandExecutor getExecutor() { return executor; }
    public void setTabCompleter(TabCompleter tabCompleter) { this.tabCompleter = tabCompleter; }
    public TabCompleter getTabCompleter() { return tabCompleter; }
}
