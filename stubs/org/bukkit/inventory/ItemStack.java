// Stand-in for the Bukkit server API: only what BlockCommand and the stand-in server use.
package org.bukkit.inventory;

import org.bukkit.Material;

public record ItemStack(Material getType) {}
