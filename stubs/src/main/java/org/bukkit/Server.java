/* Stand-in for the Bukkit server, which no registry here serves: it loads plugins and reads console lines. */
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

/**
 * Console lines: "join NAME [PERMISSION...]", "move NAME WORLD X Y Z", "quit NAME",
 * "NAME /COMMAND [ARGS...]" and "wait TICKS". Player names are keyed lowercased.
 */
public class Server {
	public final PrintStream out;
	public final Map<String, Player> online = new LinkedHashMap<String, Player>();
	final Map<String, Player> known = new HashMap<String, Player>();
	final Map<String, World> worlds = new HashMap<String, World>();
	private final Map<String, JavaPlugin> commands = new HashMap<String, JavaPlugin>();
	private final Map<String, String> usages = new HashMap<String, String>();
	/**
	 * Keyed by the Runnable, so scheduling the same Runnable again replaces its earlier due tick,
	 * unlike Bukkit, where each call makes a separate task.
	 */
	private final Map<Runnable, Long> tasks = new LinkedHashMap<Runnable, Long>();
	private final File pluginsFolder;
	private long tick;

	public Server(File pluginsFolder, PrintStream out){
		this.pluginsFolder = pluginsFolder;
		this.out = out;
		Bukkit.server = this;
	}

	/**
	 * Loads the plugin jars named on the command line, then runs each line of standard input.
	 */
	public static void main(String[] args) throws Exception{
		Server server = new Server(new File("plugins"), new PrintStream(new FileOutputStream(FileDescriptor.out), true, "UTF-8"));
		for (String jar : args){
			server.load(new URLClassLoader(new URL[] { new File(jar).toURI().toURL() }));
		}
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line = in.readLine(); line != null; line = in.readLine()){
			try {
				server.run(line);
			}catch (RuntimeException e){
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reads the plugin.yml that loader holds, creates its main class, registers its commands and
	 * enables it.
	 */
	@SuppressWarnings("unchecked")
	public void load(ClassLoader loader) throws ReflectiveOperationException{
		Map<String, Object> description = new Yaml().load(loader.getResourceAsStream("plugin.yml"));
		final JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
		plugin.dataFolder = new File(pluginsFolder, (String) description.get("name"));
		for (Map.Entry<String, Map<String, String>> command : ((Map<String, Map<String, String>>) description.get("commands")).entrySet()){
			commands.put(command.getKey(), plugin);
			usages.put(command.getKey(), command.getValue().get("usage"));
		}
		plugin.onEnable();
	}

	public void run(String line){
		String[] words = line.trim().split("\\s+");
		switch (words[0]){
		case "join":
			Player player = new Player(this, words[1], new Location(world("world"), 0, 64, 0), Arrays.copyOfRange(words, 2, words.length));
			known.put(words[1].toLowerCase(), player);
			online.put(words[1].toLowerCase(), player);
			break;
		case "move":
			online.get(words[1].toLowerCase()).location = new Location(world(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4]), Double.parseDouble(words[5]));
			break;
		case "quit":
			online.remove(words[1].toLowerCase());
			break;
		case "wait":
			for (long end = tick + Long.parseLong(words[1]); tick < end;){
				tick++;
				List<Runnable> due = new ArrayList<Runnable>();
				for (Map.Entry<Runnable, Long> task : tasks.entrySet()){
					if (task.getValue() <= tick) due.add(task.getKey());
				}
				for (Runnable task : due){
					tasks.remove(task);
					task.run();
				}
			}
			break;
		default:
			command(online.get(words[0].toLowerCase()), words);
		}
	}

	private void command(Player player, String[] words){
		if (player == null || !words[1].startsWith("/")) throw new IllegalArgumentException("Unknown console line: " + String.join(" ", words));
		String label = words[1].substring(1);
		String name = label.toLowerCase();
		// Only the command name is looked up: plugin.yml aliases and permissions are ignored,
		// unlike Bukkit, which checks a command's declared permission before calling onCommand.
		if (!commands.containsKey(name)){
			player.sendMessage("Unknown command");
		}else if (!commands.get(name).onCommand(player, new Command(name), label, Arrays.copyOfRange(words, 2, words.length))){
			player.sendMessage(usages.get(name).replace("<command>", label));
		}
	}

	private World world(String name){
		if (!worlds.containsKey(name)) worlds.put(name, new World(name));
		return worlds.get(name);
	}

	/**
	 * The task runs once delay ticks have passed.
	 */
	public void scheduleSyncDelayedTask(JavaPlugin plugin, Runnable task, long delay){
		// Returns nothing, unlike Bukkit's scheduler, which returns a task id, and due tasks run
		// only while a "wait" line advances the ticks.
		tasks.put(task, tick + delay);
	}
}
