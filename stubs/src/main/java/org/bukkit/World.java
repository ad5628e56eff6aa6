// Stand-in for the Minecraft server's Bukkit API, which no registry here serves.
package org.bukkit;

import org.bukkit.block.Biome;

/**
 * A flat world in which each 100x100 square of blocks has one biome.
 */
public class World {

	public Biome getBiome(int x, int z){
		Biome[] biomes = Biome.values();
		return biomes[Math.floorMod(Math.floorDiv(x, 100) + Math.floorDiv(z, 100), biomes.length)];
	}
}
