/* Stand-in for the Bukkit API, which no registry here serves. */
package org.bukkit.configuration;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Values by key in insertion order. A path "a.b" names key "b" of the section under key "a".
 */
public class ConfigurationSection {
	private final Map<String, Object> values = new LinkedHashMap<String, Object>();

	/**
	 * Nested maps, as YAML reads them, become sections.
	 */
	public ConfigurationSection(Map<?, ?> map){
		if (map != null){
			for (Map.Entry<?, ?> entry : map.entrySet()){
				set(String.valueOf(entry.getKey()), entry.getValue());
			}
		}
	}

	public Object get(String path){
		int dot = path.indexOf('.');
		if (dot < 0) return values.get(path);
		ConfigurationSection section = getConfigurationSection(path.substring(0, dot));
		return section == null ? null : section.get(path.substring(dot + 1));
	}

	/**
	 * Creates the sections on the path that are missing. A null value removes the key.
	 */
	public void set(String path, Object value){
		int dot = path.indexOf('.');
		if (dot >= 0){
			String key = path.substring(0, dot);
			if (!isConfigurationSection(key)){
				if (value == null) return;
				values.put(key, new ConfigurationSection(null));
			}
			getConfigurationSection(key).set(path.substring(dot + 1), value);
		}else if (value == null){
			values.remove(path);
		}else{
			values.put(path, value instanceof Map ? new ConfigurationSection((Map<?, ?>) value) : value);
		}
	}

	public ConfigurationSection createSection(String path){
		ConfigurationSection section = new ConfigurationSection(null);
		set(path, section);
		return section;
	}

	public boolean contains(String path){
		return get(path) != null;
	}

	public boolean isConfigurationSection(String path){
		return get(path) instanceof ConfigurationSection;
	}

	public ConfigurationSection getConfigurationSection(String path){
		Object value = get(path);
		return value instanceof ConfigurationSection ? (ConfigurationSection) value : null;
	}

	/**
	 * Only the direct keys: deep listing is not called by the plugin.
	 */
	public Set<String> getKeys(boolean deep){
		// Returns the live key set rather than a copy as Bukkit does, so removing keys while
		// iterating it can throw here.
		return values.keySet();
	}

	public String getString(String path){
		Object value = get(path);
		return value == null ? null : value.toString();
	}

	public int getInt(String path){
		Object value = get(path);
		return value instanceof Number ? ((Number) value).intValue() : 0;
	}

	/**
	 * Copies in the keys of defaults, as YAML reads them, that this section lacks, through nested
	 * sections.
	 */
	protected void addDefaults(Map<?, ?> defaults){
		for (Map.Entry<?, ?> entry : defaults.entrySet()){
			String key = String.valueOf(entry.getKey());
			if (!values.containsKey(key)){
				set(key, entry.getValue());
			}else if (isConfigurationSection(key) && entry.getValue() instanceof Map){
				getConfigurationSection(key).addDefaults((Map<?, ?>) entry.getValue());
			}
		}
	}

	protected Map<String, Object> toMap(){
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		for (Map.Entry<String, Object> entry : values.entrySet()){
			Object value = entry.getValue();
			map.put(entry.getKey(), value instanceof ConfigurationSection ? ((ConfigurationSection) value).toMap() : value);
		}
		return map;
	}
}
