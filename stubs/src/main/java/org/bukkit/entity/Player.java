// Stand-in for the Minecraft server's Bukkit API, which no registry here serves.
package org.bukkit.entity;

import java.io.PrintStream;
import java.util.Set;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;

/**
 * An online player. What it is sent is printed as [<name>] <message>.
 */
public class Player implements CommandSender {

	private final String name;

	private final boolean op;

	private final Set<String> permissions;

	private final World world;

	private final PrintStream out;

	private Location location = new Location(0, 0);

	public Player(String name, boolean op, Set<String> permissions, World world, PrintStream out){
		this.name = name;
		this.op = op;
		this.permissions = permissions;
		this.world = world;
		this.out = out;
	}

	public Location getLocation(){
		return this.location;
	}

	public void setLocation(Location location){
		this.location = location;
	}

	public World getWorld(){
		return this.world;
	}

	public boolean isOp(){
		return this.op;
	}

	/**
	 * An op has every permission, any other player only those given to it.
	 */
	public boolean hasPermission(String permission){
		return this.op || this.permissions.contains(permission);
	}

	@Override
	public void sendMessage(String message){
		this.out.println("[" + this.name + "] " + message);
	}
}
