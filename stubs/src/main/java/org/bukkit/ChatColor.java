// Stand-in for the Minecraft server's Bukkit API, which no registry here serves.
package org.bukkit;

/**
 * A chat colour or format, written into a message as § and its code.
 */
public enum ChatColor {
	DARK_BLUE('1'), RED('c'), YELLOW('e'), BOLD('l'), RESET('r');

	private final char code;

	private ChatColor(char code){
		this.code = code;
	}

	@Override
	public String toString(){
		return "\u00A7" + this.code;
	}
}
