// Stand-in for the Minecraft server's Bukkit API, which no registry here serves.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerMoveEvent {

	private final Player player;

	public PlayerMoveEvent(Player player){
		this.player = player;
	}

	public Player getPlayer(){
		return this.player;
	}
}
