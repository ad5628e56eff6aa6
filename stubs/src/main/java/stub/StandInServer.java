// Stand-in for the Minecraft server, which is not rebuilt here: it loads plug-ins, enables them,
// and reads console lines that stand for players joining, moving and typing commands.
package stub;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class StandInServer implements Server {

	private final PrintStream out;

	private final PluginManager pluginManager = new PluginManager();

	private final World world = new World();

	private final Map<String, Player> players = new LinkedHashMap<String, Player>();

	private final List<JavaPlugin> plugins = new ArrayList<JavaPlugin>();

	/**
	 * The plug-in that declares each command, by the command's name.
	 */
	private final Map<String, JavaPlugin> commands = new LinkedHashMap<String, JavaPlugin>();

	private final CommandSender console;

	/**
	 * What players and the console are sent, and each log record, go to out one a line.
	 */
	public StandInServer(PrintStream out){
		this.out = out;
		this.console = message -> out.println(message);
		Logger root = Logger.getLogger("");
		for(Handler handler:root.getHandlers()){
			root.removeHandler(handler);
		}
		root.addHandler(new Handler(){
			@Override
			public void publish(LogRecord record){
				out.println("[" + record.getLevel() + "] " + record.getMessage());
			}

			@Override
			public void flush(){
			}

			@Override
			public void close(){
			}
		});
		Bukkit.setServer(this);
	}

	public static void main(String[] args) throws Exception{
		StandInServer server = new StandInServer(new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8));
		for(String path:args){
			server.load(new File(path)).setEnabled(true);
		}
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		String line;
		while((line = in.readLine()) != null && !line.trim().equals("stop")){
			server.console(line);
		}
		server.stop();
	}

	/**
	 * Loads a plug-in from a jar or a folder of classes: its plugin.yml, then its main class.
	 */
	public JavaPlugin load(File path) throws Exception{
		URLClassLoader loader = new URLClassLoader(new URL[] {path.toURI().toURL()}, this.getClass().getClassLoader());
		PluginDescriptionFile description;
		try(InputStream stream = loader.findResource("plugin.yml").openStream()){
			description = new PluginDescriptionFile(stream);
		}
		JavaPlugin plugin = (JavaPlugin) loader.loadClass(description.getMain()).getDeclaredConstructor().newInstance();
		plugin.init(this, description);
		this.plugins.add(plugin);
		for(String command:description.getCommands().keySet()){
			this.commands.put(command.toLowerCase(), plugin);
		}
		return plugin;
	}

	/**
	 * Disables every plug-in, the last loaded first.
	 */
	public void stop(){
		for(int i = this.plugins.size() - 1; i >= 0; i--){
			this.plugins.get(i).setEnabled(false);
		}
	}

	/**
	 * Carries out one console line: join, move, a player's command or the console's.
	 */
	public void console(String line){
		String[] words = line.trim().split("\\s+");
		if(words[0].isEmpty()){
			return;
		}
		if(words[0].equals("join") && words.length >= 2){
			boolean op = words.length >= 3 && words[2].equals("op");
			List<String> permissions = Arrays.asList(words).subList(op ? 3 : 2, words.length);
			this.players.put(words[1], new Player(words[1], op, new HashSet<String>(permissions), this.world, this.out));
		}
		else if(words[0].equals("move") && words.length == 4 && this.players.containsKey(words[1])){
			Player player = this.players.get(words[1]);
			player.setLocation(new Location(Double.parseDouble(words[2]), Double.parseDouble(words[3])));
			HandlerList.fire(new PlayerMoveEvent(player));
		}
		else if(words.length >= 2 && words[1].startsWith("/") && this.players.containsKey(words[0])){
			this.dispatch(this.players.get(words[0]), words[1].substring(1), Arrays.copyOfRange(words, 2, words.length));
		}
		else{
			this.dispatch(this.console, words[0], Arrays.copyOfRange(words, 1, words.length));
		}
	}

	/**
	 * Hands a command to the plug-in that declares it; when that answers false, the sender is
	 * sent the command's usage.
	 */
	private void dispatch(CommandSender sender, String label, String[] args){
		String name = label.toLowerCase();
		JavaPlugin plugin = this.commands.get(name);
		if(plugin == null){
			sender.sendMessage("Unknown command.");
		}
		else if(!plugin.onCommand(sender, new Command(name), label, args)){
			Object usage = plugin.getDescription().getCommands().get(name).get("usage");
			sender.sendMessage(String.valueOf(usage).replace("<command>", label));
		}
	}

	@Override
	public PluginManager getPluginManager(){
		return this.pluginManager;
	}

	@Override
	public Collection<Player> getOnlinePlayers(){
		return this.players.values();
	}
}
