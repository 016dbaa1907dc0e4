// Stand-in for the Bukkit server API: only what BlockCommand and the stand-in server use.
package org.bukkit.event;

public enum EventPriority { NORMAL, HIGHEST }
