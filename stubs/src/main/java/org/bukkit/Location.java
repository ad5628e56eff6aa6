// Stand-in for the Minecraft server's Bukkit API, which no registry here serves.
package org.bukkit;

public class Location {

	private final double x;

	private final double z;

	public Location(double x, double z){
		this.x = x;
		this.z = z;
	}

	public int getBlockX(){
		return (int) Math.floor(this.x);
	}

	public int getBlockZ(){
		return (int) Math.floor(this.z);
	}
}
