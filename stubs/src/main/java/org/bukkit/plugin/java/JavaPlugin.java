// Stand-in for the Minecraft server's Bukkit API, which no registry here serves.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.PluginDescriptionFile;

/**
 * A plug-in's main class. Its data folder is plugins/<name> under the working directory.
 */
public abstract class JavaPlugin {

	private Server server;

	private PluginDescriptionFile description;

	private FileConfiguration config;

	private boolean enabled = false;

	/**
	 * Called once by the server that loaded the plug-in, before it is enabled.
	 */
	public final void init(Server server, PluginDescriptionFile description){
		this.server = server;
		this.description = description;
	}

	public Server getServer(){
		return this.server;
	}

	public PluginDescriptionFile getDescription(){
		return this.description;
	}

	public FileConfiguration getConfig(){
		if(this.config == null){
			this.reloadConfig();
		}
		return this.config;
	}

	public void reloadConfig(){
		try{
			this.config = FileConfiguration.load(this.getConfigFile());
		}
		catch(IOException e){
			throw new UncheckedIOException(e);
		}
	}

	public void saveConfig(){
		try{
			this.getConfig().save(this.getConfigFile());
		}
		catch(IOException e){
			Logger.getLogger("minecraft").log(Level.SEVERE, "Could not save " + this.getConfigFile(), e);
		}
	}

	private File getConfigFile(){
		return new File("plugins" + File.separator + this.description.getName(), "config.yml");
	}

	/**
	 * Calls onEnable or onDisable when the state changes.
	 */
	public void setEnabled(boolean enabled){
		if(this.enabled != enabled){
			this.enabled = enabled;
			if(enabled){
				this.onEnable();
			}
			else{
				this.onDisable();
			}
		}
	}

	public void onEnable(){
	}

	public void onDisable(){
	}

	public boolean onCommand(CommandSender sender, Command command, String label, String[] args){
		return false;
	}
}
