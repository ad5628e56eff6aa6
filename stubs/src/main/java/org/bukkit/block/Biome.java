// Stand-in for the Minecraft server's Bukkit API, which no registry here serves.
package org.bukkit.block;

public enum Biome {
	OCEAN, PLAINS, DESERT, EXTREME_HILLS, FOREST, TAIGA, SWAMPLAND, RIVER, ICE_PLAINS
}
