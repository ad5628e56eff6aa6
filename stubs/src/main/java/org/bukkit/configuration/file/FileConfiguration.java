// Stand-in for the Minecraft server's Bukkit API, which no registry here serves.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/**
 * A YAML file whose dotted paths, such as biomes.OCEAN, are nested maps. A path that the file
 * lacks falls back to its default.
 */
public class FileConfiguration {

	private final Map<String, Object> root;

	private final Map<String, Object> defaults = new LinkedHashMap<String, Object>();

	private final Options options = new Options();

	private FileConfiguration(Map<String, Object> root){
		this.root = root;
	}

	/**
	 * Reads the file, or gives an empty configuration when it does not exist.
	 */
	public static FileConfiguration load(File file) throws IOException{
		Map<String, Object> root = null;
		if(file.exists()){
			try(Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)){
				root = new Yaml().load(reader);
			}
		}
		return new FileConfiguration(root == null ? new LinkedHashMap<String, Object>() : root);
	}

	/**
	 * Writes the file in UTF-8, with the defaults that it lacks when copyDefaults is on.
	 */
	public void save(File file) throws IOException{
		if(this.options.copyDefaults){
			for(Map.Entry<String, Object> entry:this.defaults.entrySet()){
				if(this.find(entry.getKey()) == null){
					this.set(entry.getKey(), entry.getValue());
				}
			}
		}
		file.getAbsoluteFile().getParentFile().mkdirs();
		DumperOptions dumper = new DumperOptions();
		dumper.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		try(Writer writer = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8)){
			new Yaml(dumper).dump(this.root, writer);
		}
	}

	public void addDefault(String path, Object value){
		this.defaults.put(path, value);
	}

	public Options options(){
		return this.options;
	}

	public boolean contains(String path){
		return this.get(path) != null;
	}

	public String getString(String path){
		Object value = this.get(path);
		return value == null ? null : value.toString();
	}

	public boolean getBoolean(String path){
		return Boolean.TRUE.equals(this.get(path));
	}

	private Object get(String path){
		Object value = this.find(path);
		return value != null ? value : this.defaults.get(path);
	}

	private Object find(String path){
		Object node = this.root;
		for(String key:path.split("\\.")){
			if(!(node instanceof Map)){
				return null;
			}
			node = ((Map<?, ?>) node).get(key);
		}
		return node;
	}

	@SuppressWarnings("unchecked")
	private void set(String path, Object value){
		Map<String, Object> node = this.root;
		String[] keys = path.split("\\.");
		for(int i = 0; i < keys.length - 1; i++){
			node = (Map<String, Object>) node.computeIfAbsent(keys[i], key -> new LinkedHashMap<String, Object>());
		}
		node.put(keys[keys.length - 1], value);
	}

	public static class Options {

		private boolean copyDefaults = false;

		public Options copyDefaults(boolean copyDefaults){
			this.copyDefaults = copyDefaults;
			return this;
		}
	}
}
