// Stand-in for the Bukkit server API: only what BlockCommand and the stand-in server use.
package org.bukkit.block;

import org.bukkit.World;

public record Block(World getWorld, int getX, int getY, int getZ) {}
