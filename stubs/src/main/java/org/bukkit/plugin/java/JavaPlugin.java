/* Stand-in for the Bukkit API, which no registry here serves. */
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;

/**
 * A plugin's main class. Its config is config.yml in its data folder, with the config.yml of its
 * jar as the defaults.
 */
public class JavaPlugin {
	/**
	 * plugins/<name>/, set by the Server before onEnable.
	 */
	public File dataFolder;
	private FileConfiguration config;

	public void onEnable(){
	}

	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args){
		return false;
	}

	private Path configPath(){
		return new File(dataFolder, "config.yml").toPath();
	}

	public void saveDefaultConfig(){
		if (Files.exists(configPath())) return;
		dataFolder.mkdirs();
		try (InputStream in = getClass().getClassLoader().getResourceAsStream("config.yml")){
			Files.copy(in, configPath());
		}catch (IOException e){
			throw new UncheckedIOException(e);
		}
	}

	public FileConfiguration getConfig(){
		if (config == null){
			try (InputStream defaults = getClass().getClassLoader().getResourceAsStream("config.yml")){
				// Throws when config.yml is absent, so saveDefaultConfig must run first, whereas
				// Bukkit loads an empty config over the jar defaults.
				config = new FileConfiguration(new String(Files.readAllBytes(configPath()), StandardCharsets.UTF_8), defaults);
			}catch (IOException e){
				throw new UncheckedIOException(e);
			}
		}
		return config;
	}

	public void saveConfig(){
		try {
			Files.write(configPath(), getConfig().saveToString().getBytes(StandardCharsets.UTF_8));
		}catch (IOException e){
			throw new UncheckedIOException(e);
		}
	}
}
