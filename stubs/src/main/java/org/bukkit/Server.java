// Stand-in for the Minecraft server's Bukkit API, which no registry here serves.
package org.bukkit;

import java.util.Collection;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;

public interface Server {

	public PluginManager getPluginManager();

	public Collection<Player> getOnlinePlayers();
}
