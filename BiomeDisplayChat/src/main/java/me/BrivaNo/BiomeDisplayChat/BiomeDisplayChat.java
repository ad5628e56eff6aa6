package me.BrivaNo.BiomeDisplayChat;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.block.Biome;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;
import org.bukkit.plugin.java.JavaPlugin;

public class BiomeDisplayChat extends JavaPlugin {

	/**
	 * Logs in the format of [BiomeDisplayChat] into the minecraft log file
	 * from Bukkit
	 */
	protected Logger logger = Logger.getLogger("minecraft");

	/*
	 * Determine if the Events have been registered or not
	 */
	private boolean hasRegistered = false;

	/**
	 * Config file object
	 */
	private File configFile;

	/**
	 * This boolean is not currently used.
	 */
	protected boolean debug = false;

	/**
	 * Determines if we print the pre startup logging to 
	 * minecraft.log
	 */
	protected boolean log_loading = true;

	/**
	 * Determines if the plugin uses permissions or not
	 */
	protected boolean use_permissions = false;

	/**
	 * Listener for Biome Enter/Leave detection
	 */
	protected BiomeDisplayListener bdListener;

	/**
	 * Stores players online, and their last biome
	 * 
	 * Players are removed from this list when they toggle the command off
	 */
	protected final HashMap<Player, Biome> users = new HashMap<Player, Biome>();

	/**
	 * Stores the name of each biome as a key, and links
	 * the message for that biome as a String.
	 */
	private HashMap<Biome, String> biomeMessages;

	/**
	 * Stores the commands that are enabled for use.  Any command not in this
	 * list is disabled, and printed to console upon loading.
	 */
	private ArrayList<String> commands;

	/**
	 * Prefix for Biome nodes in the config.yml
	 */
	private String biomeNodePrefix = "biomes.";

	/**
	 * String containing perms keyword
	 */
	private String permissionsStr = "BiomeDisplayChat.use";

	/**
	 * Prefix for commands nodes in config.yml
	 */
	private String commandsNodePrefix = "commands.";

	/**
	 * List of commands that we will be using.
	 */
	private String[] commands_list = {"biomedisplay","b","bd","bdc","biome"};


	public BiomeDisplayChat(){
		super();

		this.biomeMessages = new HashMap<Biome,String>();
		this.commands = new ArrayList<String>();
	}

	public void onEnable(){
		this.bdListener = new BiomeDisplayListener(this);
		boolean success = false;

		if(!hasRegistered){
			this.getServer().getPluginManager().registerEvents(bdListener, this);
		}

		log(Level.INFO, "Checking for the config.yml");

		// The path is built by hand from the plugin name, so the file checked here is
		// plugins/<name>/config.yml.
		this.configFile = new File("plugins" + File.separator + this.getDescription().getName() + File.separator + "config.yml");

		if(!configFile.exists()){
			log(Level.WARNING, "'config.yml' for " + this.getDescription().getName() + " was not found! Generating a default config file now!");
			success = generateDefaultConfig();
			if(success){
				log(Level.INFO, "'config.yml' was successfully generated!");
				// The defaults were just written to disk, so the config is read back from the file
				// before loadConfig queries it.
				this.reloadConfig();
			}
			else{
				log(Level.SEVERE, "There was a problem generating 'config.yml'! Please try again, or contact the developer for further assistance.!");
				log(Level.SEVERE, this.getDescription().getName()+ " will now be disabled until the problem can be fixed!");
				this.setEnabled(false);
			}
		}

		success = loadConfig(false);

		if(success){
			if(log_loading){
				log(Level.INFO, "'config.yml' has been successfully loaded!");
			}
			log(Level.INFO, String.format("%s v%s has been enabled!",this.getDescription().getName(), this.getDescription().getVersion()));
		}
		else{
			log(Level.WARNING, String.format("Errors were detected while enabling %s! Please check the syntax of its 'config.yml'.", this.getDescription().getName()));
		}

	}

	public void onDisable(){
		this.users.clear();
		this.biomeMessages.clear();
		this.commands.clear();

		hasRegistered = false;

		HandlerList.unregisterAll(bdListener);

		logger.info(this.getDescription().getName() + " v" + this.getDescription().getVersion() + " has been disabled!");
	}

	/**
	 * With reload true, both lists are cleared first; otherwise the command list would gain a
	 * second copy of every enabled name on each reload.
	 */
	private boolean loadConfig(boolean reload){
		if(reload){
			this.biomeMessages.clear();
			this.commands.clear();
			this.reloadConfig();

			log(Level.INFO, "Reloading the config.yml.");
		}
		else{
			log(Level.INFO, "Loading the config.yml.");
		}

		boolean errorsDetected = false;

		// Bukkit's getBoolean gives false for an absent node unless a default exists, so a missing
		// command node leaves that command disabled.
		this.log_loading = this.getConfig().getBoolean("log_loading");
		if(this.log_loading){
			log(Level.INFO, "log_loading is set to true.  settings and changes will be displayed in the console!");
		}
		else{
			log(Level.INFO, "log_loading is set to false. Only WARNING and ERROR messages will be displayed in the console!");
		}
		
		boolean useCommand = true;

		for(String cmd:commands_list){
			try{
				useCommand = this.getConfig().getBoolean(this.commandsNodePrefix + cmd);

				if(useCommand){
					commands.add(cmd);
					if(log_loading){
						log(Level.INFO, "Loading Command: '" + cmd + "' will be usable!");
					}
				}
				else if(log_loading){
					log(Level.INFO, "Loading Command: '" + cmd + "' will NOT be usable!");
				}
			}
			catch(Exception e){
				log(Level.WARNING, "There was a problem loading the usability status of for the command: " + cmd);
				errorsDetected = true;
			}
		}
		
		// 'biomedisplay' is added even when its node is false, so the toggle and reload always
		// have at least one usable command.
		if(!commands.contains("biomedisplay")){
			if(log_loading){
				log(Level.INFO, "Loading Command: 'biomedisplay' will be usable (This is a default command that will always be usable)!");
			}
			commands.add("biomedisplay");
		}
		if(log_loading){
			log(Level.INFO, "Loading Commands complete...");
			log(Level.INFO, "Now Loading the messages that will be displayed upon entry to a new biome.");
		}

		for(Biome biome:Biome.values()){	
			try{
				if(this.getConfig().contains(this.biomeNodePrefix + biome.toString())){
					// The first message stored for a biome is kept, and later entries only produce
					// a warning.
					if(!biomeLoaded(biome)){
						//Only load biomes 1 time.  Prevents duplicate entries
						this.biomeMessages.put(biome, this.getConfig().getString(this.biomeNodePrefix + biome.toString()));

						if(this.log_loading){
							log(Level.INFO, biome.toString() + ": " + this.biomeMessages.get(biome));
						}
					}
					else{
						log(Level.WARNING, biome.toString() + "has already had a message loaded! Please remove the duplicate!");
						
						if(this.log_loading){
							log(Level.INFO, "The first message loaded for " + biome.toString() + ": " + this.biomeMessages.get(biome));
						}
					}
				}
				else{
					// A biome with no node falls back to its bare enum name and counts as an
					// error, so onEnable reports a config problem without aborting.
					log(Level.WARNING, "There isn't a node for " + biome.toString() + " in the config.yml. A default message will be used until this is fixed!");
					biomeMessages.put(biome, biome.toString());
					
					if(this.log_loading){
						log(Level.INFO, "(DEFAULT) " + biome.toString() + ": " + this.biomeMessages.get(biome));
					}
					errorsDetected = true;
				}
			}
			catch(Exception e){
				log(Level.WARNING, "There was a problem loading the custom message for the " + biome.toString() + " biome! The default message will be used until the config.yml can be updated!");
				log(Level.WARNING, "If this problem persists, please contact the developer to see if the issue is more severe!");
				biomeMessages.put(biome, biome.toString());
				
				if(this.log_loading){
					log(Level.INFO, "(DEFAULT) " + biome.toString() + ": " + this.biomeMessages.get(biome));
				}
				errorsDetected = true;
			}
		}

		if(log_loading){
			log(Level.INFO, "Loading the biome messages is complete...");
			log(Level.INFO, "Loading use_permissions...");
		}
		
		try{
			this.use_permissions = this.getConfig().getBoolean("use_permissions");
			
			if(this.log_loading){
				if(this.use_permissions){
					log(Level.INFO, this.getDescription().getName() + " will use permissions!");
				}
				else{
					log(Level.INFO, this.getDescription().getName() + " will NOT use permissions!");
				}
			}
		}
		catch(Exception e){
			log(Level.WARNING, "There was a problem loading the \"use_permissions\" node! By default permissions will be ignored!");
			this.use_permissions = false;
			errorsDetected = true;
		}
		
		if(log_loading){
			log(Level.INFO, "Loading use_permissions is complete...");
		}


		// This is true only if every node was present and read without an exception.
		return !errorsDetected;
	}

	private boolean generateDefaultConfig(){
		this.getConfig().addDefault("log_loading", true);
		this.getConfig().addDefault("use_permissions", false);
		char firstChar;

		//Add the commands nodes to the config
		for(String cmd:commands_list){
			this.getConfig().addDefault(this.commandsNodePrefix + cmd, true);
		}

		for(Biome biome:Biome.values()){
			//The default message uses the biome name with the proper
			//article, such as "an OCEAN", or "an ICE_PLAINS!"
			firstChar = biome.toString().charAt(0);

			//Determine if we have to use AN instead of A in a sentence
			if(firstChar == 'a' || firstChar == 'A' || firstChar == 'e' || firstChar == 'E' || firstChar == 'i' || firstChar == 'I' || firstChar == 'o' || firstChar == 'O' || firstChar == 'u' || firstChar == 'U'){
				this.getConfig().addDefault(this.biomeNodePrefix + biome.toString(), "You've entered an "+ChatColor.DARK_BLUE+ChatColor.BOLD + biome.toString() +ChatColor.RESET+"!");
			}
			else{
				this.getConfig().addDefault(this.biomeNodePrefix + biome.toString(), "You've entered a "+ChatColor.DARK_BLUE+ChatColor.BOLD + biome.toString() +ChatColor.RESET+"!");
			}
		}

		//Set all of the default values found above and save it as config.yml
		getConfig().options().copyDefaults(true);
		// The defaults only reach config.yml because copyDefaults was turned on just before this
		// save.
		this.saveConfig();
		return true;
	}

	/**
	 * Handles all of the important COMMAND logic.
	 */
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args){
		//The console may only reload the plugin
		if(!(sender instanceof Player)){
			// command.getName() is the registered command name, not the alias typed, and it is
			// lower-cased to match the entries in commands.
			if(this.commands.contains(command.getName().toLowerCase())){
				if(args.length == 1 && args[0].equalsIgnoreCase("reload")){
					boolean success = this.loadConfig(true);
					
					if(success){
						this.log(Level.INFO, "config.yml has been reloaded!");
						// The else-if means each online player gets the notice at most once,
						// whether they are a user, an op, or both.
						for(Player p:Bukkit.getOnlinePlayers()){
							if(this.isUser(p)){
								//Send a message to any players that are online 
								//that displays the plugin has been reloaded
								p.sendMessage(this.getDescription().getName() + " has been reloaded!");
							}
							else if(p.isOp()){
								//Admins will be notified else wise
								p.sendMessage(this.getDescription().getName() + " has been reloaded!");
							}
						}
						
						return true;
					}
					else{
						this.log(Level.SEVERE, "config.yml has NOT been successfully reloaded! Please check the config.yml for errors!");
						sender.sendMessage(ChatColor.RED+"Reload was not successful! Please contact an admin to fix the issue!" + ChatColor.RESET);
					}
				}
			}
			
			return false;
		}

		// Permissions are only checked when use_permissions is on; otherwise every player may
		// toggle.
		if(this.use_permissions){
			//Test if the player can use perms
			if(!((Player)sender).hasPermission(this.permissionsStr)){
				sender.sendMessage("You do not have permissions to use " + this.getDescription().getName() + "!");
				return false;
			}
		}

		if(this.commands.contains(command.getName().toLowerCase())){
			// With no arguments the command switches the sender's display on or off.
			if(args.length == 0){
				toggleUsers((Player) sender);
				return true;
			}
			else if(args.length == 1 && args[0].equals("reload")){

				//Only true op's can reload this plugin
				if(((Player) sender).isOp()){
					boolean success = this.loadConfig(true);

					if(success){
						log(Level.INFO, "config.yml has been reloaded!");

						for(Player p:Bukkit.getOnlinePlayers()){
							//Send a message to all online users or all online op's
							if(this.isUser(p)){
								p.sendMessage(this.getDescription().getName() + " has been reloaded!");
							}
							else if(p.isOp()){
								p.sendMessage(this.getDescription().getName() + " has been reloaded!");
							}
						}
						return true;
					}
					else{
						log(Level.SEVERE, "config.yml has NOT been successfully reloaded! Please check the config.yml for errors!");
						sender.sendMessage(ChatColor.RED+"Reload was not successful! Please contact an admin to fix the issue!" + ChatColor.RESET);
						return false;
					}
				}
			}
		}
		else{
			//Invalid command
			return false;
		}

		return false;
	}

	protected void log(Level level, String msg){
		logger.log(level, "[" + this.getDescription().getName() + "] " + msg);
	}

	/**
	 * Membership is keyed on the Player object, and the stored value is that player's last
	 * recorded biome.
	 */
	public boolean isUser(Player player){
		if(this.users.containsKey(player)){
			return true;
		}
		return false;
	}

	public void toggleUsers(Player player){
		if(this.isUser(player)){
			this.removeUser(player);
		}
		else{
			this.addUser(player);
		}
	}

	public void addUser(Player player){
		if(!this.isUser(player)){
			Location playerLoc = player.getLocation();
			// The biome is looked up by block X and Z only, so height does not affect it.
			Biome biome = player.getWorld().getBiome(playerLoc.getBlockX(), playerLoc.getBlockZ());
			this.users.put(player, biome);

			player.sendMessage("You are now a BiomeDisplay user!");
			// A new user is told their current biome straight away instead of waiting until they
			// cross into another one.
			player.sendMessage(this.getMessage(biome));
		}
	}

	public void removeUser(Player player){
		if(this.isUser(player)){
			this.users.remove(player);

			player.sendMessage("You are no longer a BiomeDisplay user!");
		}
	}

	public boolean isSameBiome(Player player){
		if(this.isUser(player)){
			Biome newBiome = player.getWorld().getBiome(player.getLocation().getBlockX(), player.getLocation().getBlockZ());

			if(this.users.get(player).equals(newBiome)){
				return true;
			}
			else{
				return false;
			}
		}

		// Non-users count as "same biome", so callers never treat them as having entered a new
		// one.
		return true;
	}

	/**
	 * Only existing users are updated; a non-user is not added here.
	 */
	public void updateBiome(Player player, Biome newBiome){
		if(this.isUser(player)){
			this.users.remove(player);
			this.users.put(player, newBiome);
		}
	}

	/**
	 * Determine if a biome was found in the biomeMessages
	 * HashMap
	 * 
	 * @param b - Biome to search for
	 * @return - If found, TRUE, else FALSE
	 */
	public boolean biomeLoaded(Biome b){
		if(this.biomeMessages.containsKey(b)){
			return true;
		}

		return false;
	}

	/**
	 * Returns the message that will be displayed to users upon entering a new
	 * biome.
	 * 
	 * @param b
	 * @return If the biome has been setup for message display, else
	 * a default "error" message.
	 */
	public String getMessage(Biome b){
		// A biome missing from biomeMessages gets a red error tag followed by its enum name in
		// yellow.
		if(this.biomeLoaded(b)){
			return this.biomeMessages.get(b);
		}
		else{
			return ChatColor.RED + "(BIOME_MESSAGE_ERROR)" + ChatColor.YELLOW + b.toString();
		}
	}
	
	protected Biome getBiome(Player player){
		if(this.isUser(player)){
			return this.users.get(player);
		}
		else{
			// Returns null for any player who is not currently a user.
			return null;
		}
	}

}
