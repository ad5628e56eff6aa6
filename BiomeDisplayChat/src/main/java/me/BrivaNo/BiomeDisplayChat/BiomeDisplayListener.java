package me.BrivaNo.BiomeDisplayChat;

import org.bukkit.block.Biome;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerMoveEvent;

public class BiomeDisplayListener implements Listener{
	/**
	 * This field is static, so every listener instance uses the owner passed to the most recent
	 * constructor.
	 */
	private static BiomeDisplayChat plugin;
	
	public BiomeDisplayListener(BiomeDisplayChat owner) {
		plugin = owner;
	}
	
	@EventHandler
	public void onPlayerMove(PlayerMoveEvent event){
		// check if they are a user of this function
		if(plugin.isUser(event.getPlayer())) {
			Player player = event.getPlayer();
			
			// check if they changed biomes
			if(!plugin.isSameBiome(player)) {
				// update changed biomes and get the new biome
				plugin.updateBiome(player, player.getWorld().getBiome(player.getLocation().getBlockX(), player.getLocation().getBlockZ()));
				// Reads back the biome just stored. A biome without a loaded message is updated
				// silently.
				Biome biome = plugin.users.get(player);
				
				if(plugin.biomeLoaded(biome)) {
					// print the correct biome message
					player.sendMessage(plugin.getMessage(biome));
				}
			}
		}
	}
}
