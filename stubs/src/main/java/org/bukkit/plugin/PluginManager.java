// Stand-in for the Minecraft server's Bukkit API, which no registry here serves.
package org.bukkit.plugin;

import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {

	public void registerEvents(Listener listener, JavaPlugin plugin){
		HandlerList.register(listener);
	}
}
