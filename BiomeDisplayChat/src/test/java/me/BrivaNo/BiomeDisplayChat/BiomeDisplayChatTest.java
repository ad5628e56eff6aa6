/*
 * Runs the BiomeDisplayChat plug-in end to end. Each test deletes the plug-in's folder, starts a
 * fresh server whose output all goes into one byte buffer, and drives it with console lines for
 * joins, moves and commands. run clears that buffer before its lines, so each assertion sees only
 * what those lines produced. Config edits are made to the file the plug-in wrote and take effect
 * after start or a reload command. Players begin at 0,0, in OCEAN; x 150 and x 250 with z 0 fall
 * in PLAINS and DESERT.
 */
package me.BrivaNo.BiomeDisplayChat;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.bukkit.block.Biome;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.yaml.snakeyaml.Yaml;

import stub.StandInServer;

/**
 * Each test starts the plug-in on the stand-in server from its built classes and plugin.yml, in
 * Surefire's working directory under target/, and drives it with console lines.
 */
class BiomeDisplayChatTest {

	/**
	 * The default message that the plug-in writes for OCEAN, with its colour and format codes.
	 */
	private static final String OCEAN = "You've entered an §1§lOCEAN§r!";

	private static final String PLAINS = "You've entered a §1§lPLAINS§r!";

	/**
	 * Relative to the working directory, matching the plugins/<name>/config.yml path that
	 * JavaPlugin uses.
	 */
	private final Path configFile = Path.of("plugins", "BiomeDisplayChat", "config.yml");

	private final ByteArrayOutputStream output = new ByteArrayOutputStream();

	private StandInServer server;

	private JavaPlugin plugin;

	@BeforeEach
	void startWithNoPluginFolder() throws Exception{
		Path folder = this.configFile.getParent();
		if(Files.exists(folder)){
			try(Stream<Path> files = Files.walk(folder)){
				// Reverse order puts each file ahead of its folder, so every folder is already
				// empty when it is deleted.
				files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
			}
		}
		this.start();
	}

	@AfterEach
	void stop(){
		this.server.stop();
	}

	/**
	 * Stops the server that runs, if any, and starts a new one with the plug-in enabled.
	 */
	private void start() throws Exception{
		// HandlerList keeps its listeners in a static list that every server shares, so the old
		// server is stopped first and its plug-in gets onDisable before the new one loads.
		if(this.server != null){
			this.server.stop();
		}
		this.server = new StandInServer(new PrintStream(this.output, true, StandardCharsets.UTF_8));
		// From Surefire's working directory, ../classes is target/classes, which holds the built
		// classes and plugin.yml.
		this.plugin = this.server.load(new File("../classes"));
		this.plugin.setEnabled(true);
	}

	/**
	 * Runs console lines and gives what players and the console were sent, without log records.
	 */
	private List<String> run(String... lines){
		this.output.reset();
		for(String line:lines){
			this.server.console(line);
		}
		// The root log handler prints records as [LEVEL] message; player lines start with a name
		// in brackets instead, so they pass the filter.
		return this.output.toString(StandardCharsets.UTF_8).lines().filter(line -> !line.matches("\\[(INFO|WARNING|SEVERE)\\] .*")).collect(Collectors.toList());
	}

	private Map<String, Object> readConfig() throws IOException{
		return new Yaml().load(Files.readString(this.configFile, StandardCharsets.UTF_8));
	}

	/**
	 * Sets a node of config.yml such as biomes.OCEAN, or removes it when value is null.
	 */
	@SuppressWarnings("unchecked")
	private void editConfig(String path, Object value) throws IOException{
		Map<String, Object> config = this.readConfig();
		String[] keys = path.split("\\.");
		// Handles paths of one or two keys; with two keys, the first must name an existing map.
		Map<String, Object> node = keys.length == 2 ? (Map<String, Object>) config.get(keys[0]) : config;
		if(value == null){
			node.remove(keys[keys.length - 1]);
		}
		else{
			node.put(keys[keys.length - 1], value);
		}
		Files.writeString(this.configFile, new Yaml().dump(config), StandardCharsets.UTF_8);
	}

	@Test
	void enableWritesTheDefaultConfigAndThenUsesTheEditedOne() throws Exception{
		Map<String, Object> config = this.readConfig();
		Map<?, ?> biomes = (Map<?, ?>) config.get("biomes");
		// Every one of the nine biomes gets a default entry.
		assertEquals(Biome.values().length, biomes.size());
		assertEquals(OCEAN, biomes.get("OCEAN"));
		assertEquals(PLAINS, biomes.get("PLAINS"));
		assertEquals(true, config.get("log_loading"));
		assertEquals(false, config.get("use_permissions"));
		assertEquals(Map.of("biomedisplay", true, "b", true, "bd", true, "bdc", true, "biome", true), config.get("commands"));

		this.editConfig("biomes.PLAINS", "Flat lands ahead!");
		String edited = Files.readString(this.configFile, StandardCharsets.UTF_8);
		this.start();
		// The edited text is unchanged after a restart, so enabling keeps the values of a file
		// that already exists.
		assertEquals(edited, Files.readString(this.configFile, StandardCharsets.UTF_8));
		this.run("join Steve", "Steve /biomedisplay");
		assertEquals(List.of("[Steve] Flat lands ahead!"), this.run("move Steve 150 0"));
	}

	@Test
	void theCommandTogglesThePlayerOnAndOff(){
		this.run("join Steve");
		// Turning on sends the current biome's message at once: Steve is at 0,0, where floorDiv
		// gives 0, so OCEAN.
		assertEquals(List.of("[Steve] You are now a BiomeDisplay user!", "[Steve] " + OCEAN), this.run("Steve /biomedisplay"));
		assertEquals(List.of("[Steve] You are no longer a BiomeDisplay user!"), this.run("Steve /biomedisplay"));
	}

	@Test
	void aUserIsSentTheMessageOfEachNewBiomeOnly(){
		this.run("join Steve", "join Alex", "Steve /biomedisplay");
		// Steve stays in square 0 (OCEAN), and Alex is not a user, so nothing is sent.
		assertEquals(List.of(), this.run("move Steve 10 10", "move Alex 150 0"));
		assertEquals(List.of("[Steve] " + PLAINS), this.run("move Steve 150 0"));
	}

	@Test
	void aCommandSwitchedOffInTheConfigIsNotHandledExceptBiomedisplay() throws Exception{
		this.editConfig("commands.b", false);
		this.editConfig("commands.biomedisplay", false);
		this.start();
		this.run("join Steve");
		// The plug-in declines /b, so dispatch sends its usage with <command> replaced by the
		// label b.
		assertEquals(List.of("[Steve] /b [reload]"), this.run("Steve /b"));
		assertEquals(List.of("[Steve] You are now a BiomeDisplay user!", "[Steve] " + OCEAN), this.run("Steve /bd"));
		assertEquals(List.of("[Steve] You are no longer a BiomeDisplay user!"), this.run("Steve /biomedisplay"));
	}

	@Test
	void anOpReloadsAndEachUserAndOpIsToldOnce() throws Exception{
		this.run("join Ops op", "join Steve", "join Alex", "Ops /bd", "Steve /bd");
		this.editConfig("biomes.OCEAN", "Deep water!");
		assertEquals(List.of("[Alex] /bd [reload]"), this.run("Alex /bd reload"));
		// Ops is both an op and a user but gets one line; Alex is neither, so gets none.
		assertEquals(List.of("[Ops] BiomeDisplayChat has been reloaded!", "[Steve] BiomeDisplayChat has been reloaded!"), this.run("Ops /bd reload"));
		assertEquals(List.of("[Alex] You are now a BiomeDisplay user!", "[Alex] Deep water!"), this.run("Alex /bd"));
	}

	@Test
	void theConsoleReloadsAndAMissingBiomeNodeFailsTheReload() throws Exception{
		this.run("join Steve", "Steve /bd");
		this.editConfig("biomes.OCEAN", "Deep water!");
		// With no arguments, the console is sent only the usage.
		assertEquals(List.of("/bd [reload]"), this.run("bd"));
		assertEquals(List.of("[Steve] BiomeDisplayChat has been reloaded!"), this.run("bd reload"));

		this.editConfig("biomes.PLAINS", null);
		assertEquals(List.of("§cReload was not successful! Please contact an admin to fix the issue!§r", "/bd [reload]"), this.run("bd reload"));
		// After the failed reload, entering PLAINS gives just the biome name, while OCEAN keeps
		// the message from the earlier successful reload.
		assertEquals(List.of("[Steve] PLAINS", "[Steve] Deep water!"), this.run("move Steve 150 0", "move Steve 0 0"));
	}

	@Test
	void withPermissionsOnlyPermittedPlayersAndOpsToggle() throws Exception{
		this.editConfig("use_permissions", true);
		this.start();
		// Pat holds only the BiomeDisplayChat.use permission; the op holds every permission.
		this.run("join Alex", "join Pat BiomeDisplayChat.use", "join Ops op");
		assertEquals(List.of("[Alex] You do not have permissions to use BiomeDisplayChat!", "[Alex] /bd [reload]"), this.run("Alex /bd"));
		// Alex was refused, so Alex is not a user and the move sends nothing.
		assertEquals(List.of(), this.run("move Alex 150 0"));
		assertEquals(List.of("[Pat] You are now a BiomeDisplay user!", "[Pat] " + OCEAN), this.run("Pat /bd"));
		assertEquals(List.of("[Ops] You are now a BiomeDisplay user!", "[Ops] " + OCEAN), this.run("Ops /bd"));
	}

	@Test
	void disablingClearsTheUsersAndUnregistersTheListener(){
		this.run("join Steve", "Steve /bd");
		this.plugin.setEnabled(false);
		this.plugin.setEnabled(true);
		assertEquals(List.of(), this.run("move Steve 150 0"));
		assertEquals(List.of("[Steve] You are now a BiomeDisplay user!", "[Steve] " + PLAINS), this.run("Steve /bd"));
		// A single DESERT line shows that re-enabling registered the listener once, not twice.
		assertEquals(List.of("[Steve] You've entered a §1§lDESERT§r!"), this.run("move Steve 250 0"));
	}
}
