// Stand-in for the Bukkit server API: only what BlockCommand and the stand-in server use.
package org.bukkit.event.block;

public enum Action { LEFT_CLICK_BLOCK, RIGHT_CLICK_BLOCK }
