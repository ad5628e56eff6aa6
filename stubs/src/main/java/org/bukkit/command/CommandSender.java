// Stand-in for the Minecraft server's Bukkit API, which no registry here serves.
package org.bukkit.command;

public interface CommandSender {

	public void sendMessage(String message);
}
