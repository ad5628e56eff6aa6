// Stand-in for the Minecraft server's Bukkit API, which no registry here serves.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

/**
 * The contents of a plug-in's plugin.yml.
 */
public class PluginDescriptionFile {

	private final Map<String, Object> yaml;

	public PluginDescriptionFile(InputStream stream){
		this.yaml = new Yaml().load(stream);
	}

	public String getName(){
		return String.valueOf(this.yaml.get("name"));
	}

	public String getVersion(){
		return String.valueOf(this.yaml.get("version"));
	}

	public String getMain(){
		return String.valueOf(this.yaml.get("main"));
	}

	/**
	 * Each declared command name, linked to its settings such as usage.
	 */
	@SuppressWarnings("unchecked")
	public Map<String, Map<String, Object>> getCommands(){
		return (Map<String, Map<String, Object>>) this.yaml.getOrDefault("commands", Map.of());
	}
}
