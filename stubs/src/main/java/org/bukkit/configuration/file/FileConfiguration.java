/* Stand-in for the Bukkit API, which no registry here serves. */
package org.bukkit.configuration.file;

import java.io.InputStream;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/**
 * A YAML file's values, with the defaults that options().copyDefaults(true) copies in.
 */
public class FileConfiguration extends ConfigurationSection {
	/**
	 * Seen only after copyDefaults(true), unlike Bukkit, where get also falls back to them.
	 */
	private final Map<?, ?> defaults;

	public FileConfiguration(String yaml, InputStream defaults){
		super(new Yaml().<Map<?, ?>>load(yaml));
		this.defaults = new Yaml().load(defaults);
	}

	public FileConfiguration options(){
		return this;
	}

	public void copyDefaults(boolean copy){
		if (copy) addDefaults(defaults);
	}

	public String saveToString(){
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		return new Yaml(options).dump(toMap());
	}
}
