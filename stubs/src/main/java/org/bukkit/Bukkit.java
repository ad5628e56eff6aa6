// Stand-in for the Minecraft server's Bukkit API, which no registry here serves.
package org.bukkit;

import java.util.Collection;

import org.bukkit.entity.Player;

public final class Bukkit {

	private static Server server;

	public static void setServer(Server server){
		Bukkit.server = server;
	}

	public static Collection<Player> getOnlinePlayers(){
		return server.getOnlinePlayers();
	}
}
