/*
 * A Bukkit plugin that lets players opt in to chat messages announcing the biome they have just
 * walked into. onEnable registers the move listener, writes a default config.yml if none exists,
 * then loadConfig fills the enabled command names and the per-biome messages from it. onCommand
 * toggles a player in the users map or reloads the config. The listener checks users through
 * isUser, isSameBiome, updateBiome and getMessage on each move, so users, biomeMessages and
 * commands are the state shared between commands, config loading and movement events.
 */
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
	 * Every message from this class goes through log(), which adds the plugin name as a prefix.
	 */
	protected Logger	logger					= Logger.getLogger("minecraft");
	/**
	 * Guards listener registration in onEnable, and onDisable sets it back to false.
	 */
	private boolean		hasRegistered			= false;
	private File		configFile;

	// variables for storing config settings
	protected boolean	debug					= false;
	/**
	 * Holds its default until loadConfig replaces it with the config's log_loading value; it
	 * controls all the INFO-level loading output.
	 */
	protected boolean	log_loading				= true;

	protected BiomeDisplayListener bdListener;

	/**
	 * A player is a BiomeDisplay user exactly while they are a key here, and the value is the last
	 * biome recorded for them. The listener also reads this map directly.
	 */
	protected final HashMap<Player, Biome>		users			= new HashMap<Player, Biome>();
	/**
	 * Filled by loadConfig for every Biome value, so after loading each biome has a message, even
	 * if it is only the biome's name.
	 */
	private HashMap<Biome, String> biomeMessages		= new HashMap<Biome, String>();
	/**
	 * The command names usable right now, compared in onCommand against the lowercased registered
	 * command name.
	 */
	private ArrayList<String> commands		= new ArrayList<String>();
	/**
	 * Joined with a biome name to form keys such as "biomes.DESERT".
	 */
	private String		biomeNodePrefix		= "biomes.";

	/**
	 * Joined with a name from commands_list to form keys such as "commands.bd".
	 */
	private String		commandsNodePrefix		= "commands.";

	/**
	 * The candidate command names. Each one can be switched on or off in the config, except
	 * biomedisplay, which loadConfig always adds.
	 */
	private String[] commands_list = { "biomedisplay", "b", "bd", "bdc", "biome" };

	public void onEnable() {
		// Setup the listeners
		bdListener = new BiomeDisplayListener(this);

		boolean success = false;

		if (!hasRegistered) {
			getServer().getPluginManager().registerEvents(bdListener, this);
		}

		log(Level.INFO, "Checking for the " + "config.yml");

		configFile = new File("plugins" + File.separator
				+ getDescription().getName() + File.separator + "config.yml");

		// The path is built by hand as plugins/<name>/config.yml. When the file is missing, a
		// default file is written before loading.
		if (!configFile.exists()) {

			log(Level.WARNING, "'config.yml' for " + getDescription().getName()
					+ " was not found! Generating a default config file now!");

			success = generateDefaultConfig();
			if (success) {
				log(Level.INFO, "'config.yml' was successfully generated!");
				// Reads the newly saved file back, so getConfig() reflects what is on disk.
				reloadConfig();
			} else {
				log(Level.SEVERE,
						"There was a problem generating 'config.yml'! "
								+ "Please try again, or contact the developer for further assistance.!");
				log(Level.SEVERE,
						getDescription().getName()
								+ " will now be disabled until the problem can be fixed!");
				setEnabled(false);
			}
		}

		// Runs whether or not the file was just generated. reload is false, so the lists are not
		// cleared here.
		success = loadConfig(false);

		if (success) {
			if (log_loading)
				log(Level.INFO, "'config.yml' has been successfully loaded!");
			log(Level.INFO,
					String.format("%s v%s has been enabled!", getDescription()
							.getName(), getDescription().getVersion()));
		} else {
			log(Level.WARNING,
					String.format(
							"Errors were detected while enabling %s! "
									+ "Please check the syntax of its 'config.yml'.",
							getDescription().getName()));
		}
	}

	@SuppressWarnings("deprecation")
	public void onDisable() {
		// Clear the lists
		users.clear();
		biomeMessages.clear();
		commands.clear();
		hasRegistered = false;
		// Detaches the listener created in onEnable, so move events stop after disabling.
		HandlerList.unregisterAll(bdListener);
		logger.info(getDescription().getName() + " v"
				+ getDescription().getVersion() + " has been disabled!");
	}

	/**
	 * Returns true only when no command or biome entry caused an error. A single missing biome
	 * node makes the result false, even though a default message is then used for it.
	 */
	private boolean loadConfig(boolean reload) {

		// load from different method if we are reloading
		if (reload) {
			// Clearing is needed because both loops below add to these collections. Without it, a
			// reload would add duplicate command names, and biomeLoaded would already be true for
			// every biome.
			biomeMessages.clear();
			commands.clear();
			reloadConfig();
			log(Level.INFO, "Reloading the config.yml.");
		} else {
			log(Level.INFO, "Loading the config.yml.");
		}

		boolean errorsDetected = false;

		// get the setting for logging config options
		log_loading = getConfig().getBoolean("log_loading");

		if (log_loading)
			log(Level.INFO,
					"log_loading is set to true."
							+ "  settings and changes will be displayed in the console!");
		else
			log(Level.INFO,
					"log_loading is set to false."
							+ " Only WARNING and ERROR messages will be displayed in the console!");

		boolean useCommand = true;

		for (String cmd : commands_list) {
			try {
				useCommand = getConfig().getBoolean(commandsNodePrefix + cmd);
				if (useCommand) {
					commands.add(cmd);
					if (log_loading)
						log(Level.INFO, "Loading Command: '" + cmd
								+ "' will be usable!");
				} else {
					if (log_loading)
						log(Level.INFO, "Loading Command: '" + cmd
								+ "' will NOT be usable!");
				}
			} catch (Exception e) {
				log(Level.WARNING,
						"There was a problem loading the usability status"
								+ " of for the command: " + cmd);
				errorsDetected = true;
			}
		}

		// we know this command will always be usable!
		if (!commands.contains("biomedisplay")) {
			if (log_loading)
				log(Level.INFO,
						"Loading Command: 'biomedisplay' will be usable (This is a default command that will always be usable)!");
			commands.add("biomedisplay");
		}

		if (log_loading)
			log(Level.INFO, "Loading Commands complete...");

		if (log_loading)
			log(Level.INFO,
					"Now Loading the messages that will be displayed upon entry to a new biome.");

		for (Biome biome : Biome.values()) {
			try {
				if (getConfig().contains(biomeNodePrefix + biome.toString())) {
					// Once an entry exists for a biome, later attempts keep the first message and
					// only log a warning.
					if (!biomeLoaded(biome)) {
						biomeMessages.put(biome, getConfig().getString(
								biomeNodePrefix + biome.toString()));
						if (log_loading)
							log(Level.INFO, biome.toString() + ": "
									+ biomeMessages.get(biome));
					} else {
						log(Level.WARNING,
								biome.toString()
										+ "has already had a message loaded!"
										+ " Please remove the duplicate!");
						if (log_loading)
							log(Level.INFO,
									"The first message loaded for "
											+ biome.toString() + ": "
											+ biomeMessages.get(biome));
					}
				} else {
					// User is missing config settings. Make them some!
					log(Level.WARNING,
							"There isn't a node for " + biome.toString()
									+ " in the config.yml."
									+ " A default message will be used until this is fixed!");
					// The fallback message is just the biome's enum name, for example DESERT.
					biomeMessages.put(biome, biome.toString());
					if (log_loading)
						log(Level.INFO,
								"(DEFAULT) " + biome.toString() + ": "
										+ biomeMessages.get(biome));
					errorsDetected = true;
				}
			} catch (Exception e) {
				log(Level.WARNING,
						"There was a problem loading the custom message for the "
								+ biome.toString()
								+ " biome!"
								+ " The default message will be used until the config.yml can be updated!");
				log(Level.WARNING,
						"If this problem persists, please contact the developer"
								+ " to see if the issue is more severe!");
				biomeMessages.put(biome, biome.toString());
				if (log_loading)
					log(Level.INFO,
							"(DEFAULT) " + biome.toString() + ": "
									+ biomeMessages.get(biome));
				errorsDetected = true;
			}
		}

		if (log_loading)
			log(Level.INFO, "Loading the biome messages is complete...");
		return !errorsDetected;
	}

	// Loads the default config file settings
	private boolean generateDefaultConfig() {
		boolean error = false;

		getConfig().addDefault("log_loading", true);

		for (String commandName : commands_list) {
			getConfig().addDefault(commandsNodePrefix + commandName, true);
		}

		for (Biome biome : Biome.values()) {
			char firstChar = biome.toString().charAt(0);
			// Picks the article from the name's first letter. OCEAN gives "You've entered an
			// §1§lOCEAN§r!", and DESERT gives "You've entered a §1§lDESERT§r!". The § sequences
			// are chat formatting codes, and §r resets the formatting.
			if ((firstChar == 'a' || firstChar == 'A') || (firstChar == 'e' || firstChar == 'E') ||
				(firstChar == 'i' || firstChar == 'I') || (firstChar == 'o' || firstChar == 'O') ||
				(firstChar == 'u' || firstChar == 'U')) {
				getConfig().addDefault(biomeNodePrefix + biome.toString(),
						"You've entered an §1§l" + biome.toString() + "§r!");
			} else {
				getConfig().addDefault(biomeNodePrefix + biome.toString(),
						"You've entered a §1§l" + biome.toString() + "§r!");
			}
		}

		getConfig().options().copyDefaults(true);
		saveConfig();

		return !error;
	}

	@Override
	public boolean onCommand(CommandSender sender, Command command,
			String label, String[] args) {
		// Check if they are a player or not
		if (sender instanceof Player) {
			// getName() is the registered command name, not the alias the sender typed, and it is
			// lowercased before the lookup.
			if (commands.contains(command.getName().toLowerCase())) {
				// start with no arguments
				if (args.length == 0) {
					// Toggle biome chat for them
					toggleUsers((Player) sender);
					return true;
				} else if (args.length == 1 && args[0].equals("reload")) {

					// A non-op player who asks for a reload falls through to the final return
					// false.
					if (((Player) sender).isOp()) {
						boolean success = loadConfig(true);
						if (success) {
							log(Level.INFO, "config.yml has been reloaded!");
							// After a successful reload, only online users and ops are told. Other
							// players get no message.
							for (Player p : Bukkit.getOnlinePlayers()) {
								if (isUser(p))
									p.sendMessage(getDescription().getName()
											+ " has been reloaded!");
								else {
									if (p.isOp())
										p.sendMessage(getDescription().getName()
												+ " has been reloaded!");
								}
							}
							return true;
						} else {
							log(Level.SEVERE,
									"config.yml has NOT been successfully reloaded! Please check the config.yml for errors!");
							sender.sendMessage("§cReload was not successful! Please contact an admin to fix the issue!§r");
							return false;
						}
					}
				} else {
					return false;
				}
			} else {
				return false;
			}
		} else {
			// command was called from the server or RCON console
			if (commands.contains(command.getName().toLowerCase())) {
				// The console path compares without regard to case, so "RELOAD" also works here.
				// Calling it with no arguments returns false.
				if (args.length == 1 && args[0].equalsIgnoreCase("reload")) {
					boolean success = loadConfig(true);
					if (success) {
						log(Level.INFO, "config.yml has been reloaded!");
						for (Player p : Bukkit.getOnlinePlayers()) {
							if (isUser(p))
								p.sendMessage(getDescription().getName()
										+ " has been reloaded!");
							else {
								if (p.isOp())
									p.sendMessage(getDescription().getName()
											+ " has been reloaded!");
							}
						}
						return true;
					} else {
						log(Level.SEVERE,
								"config.yml has NOT been successfully reloaded! Please check the config.yml for errors!");
						sender.sendMessage("§cReload was not successful! Please contact an admin to fix the issue!§r");
						return false;
					}
				} else {
					return false;
				}
			} else {
				return false;
			}
		}
		return false;
	}

	protected void log(Level level, String msg) {
		logger.log(level, "[" + getDescription().getName() + "] " + msg);
	}

	public boolean isUser(Player player) {
		if (users.containsKey(player))
			return true;
		return false;
	}

	public void toggleUsers(Player player) {
		if (isUser(player)) {
			removeUser(player);
		} else {
			addUser(player);
		}
	}

	public void addUser(Player player) {
		if (!isUser(player)) {
			// Looks up the biome by the block X and Z column at the player's location.
			Location playerLoc = player.getLocation();
			Biome biome = player.getWorld().getBiome(playerLoc.getBlockX(),
					playerLoc.getBlockZ());
			// Storing the current biome at once means the listener announces only later changes.
			// The current biome's message is also sent right away.
			users.put(player, biome);
			player.sendMessage("You are now a BiomeDisplay user!");
			player.sendMessage(getMessage(biome));
		}
	}

	public void removeUser(Player player) {
		if (isUser(player)) {
			users.remove(player);
			player.sendMessage("You are no longer a BiomeDisplay user!");
		}
	}

	/**
	 * Returns true for non-users, so callers treat them as not having changed biome. For users it
	 * compares the stored biome with the biome at their current block column.
	 */
	public boolean isSameBiome(Player player) {
		if (isUser(player)) {
			Biome newBiome = player.getWorld().getBiome(
					player.getLocation().getBlockX(),
					player.getLocation().getBlockZ());
			if (users.get(player).equals(newBiome)) {
				return true;
			} else {
				return false;
			}
		} else {
			return true;
		}
	}

	public void updateBiome(Player player, Biome newBiome) {
		// Does nothing for non-users, so this method never adds anyone to users.
		if (isUser(player)) {
			users.remove(player);
			users.put(player, newBiome);
		}
	}

	public boolean biomeLoaded(Biome b) {
		if (biomeMessages.containsKey(b))
			return true;
		else
			return false;
	}

	/**
	 * Biomes with no loaded message get a red "(BIOME_MESSAGE_ERROR)" marker followed by the biome
	 * name in yellow.
	 */
	public String getMessage(Biome b) {
		if (biomeLoaded(b)) {
			return biomeMessages.get(b);
		} else {
			return ChatColor.RED + "(BIOME_MESSAGE_ERROR)" + ChatColor.YELLOW
					+ b.toString();
		}
	}

	/**
	 * Returns null for non-users, and otherwise the last biome stored for them, which can lag
	 * behind where they stand until a move event updates it.
	 */
	protected Biome getBiome(Player player) {
		if (isUser(player))
			return users.get(player);
		else
			return null;
	}
}
