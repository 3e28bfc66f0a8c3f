/*
 * Stores named warp points per player in the plugin config under "warps.<lowercased player
 * name>.<warp name>", each holding a world name and block x, y and z, and serves the warp, warpto
 * and staff listing commands. onEnable fills the static plugin and config fields that every static
 * method reads, so nothing here works before it has run. onCommand sends /warp subcommands to
 * setWarp, deleteWarp, listwarps or warp, lets admins teleport to another player's warp with
 * warpto, and sends the remaining admin cases to a per-player listing. A warp is put off by 200
 * ticks when another player is near, with pending warps tracked in warping and warpmove.
 */
package Warps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerTeleportEvent.TeleportCause;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin implements Listener{

	/**
	 * Set in connectConfiguration and used by the static methods to save the config and to
	 * schedule delayed warps.
	 */
	public static Main plugin;
	/**
	 * Shared config; the methods below expect it to hold a "warps" section, since they call
	 * methods on the result of getConfigurationSection("warps") without a null check.
	 */
	public static FileConfiguration config;

	/**
	 * Keyed by exact player name, not lowercased; the code here only ever stores null values and
	 * uses the keys.
	 */
	public static Map<String, Long> warping = new HashMap<String, Long>();
	/**
	 * Names of players with a pending delayed warp; the scheduled task teleports only if the name
	 * is still here when it runs.
	 */
	public static ArrayList<String> warpmove = new ArrayList<String>();
	@Override
	public void onEnable(){
		connectConfiguration();
	}
	
	/**
	 * saveDefaultConfig writes the bundled config only when none exists, and copyDefaults plus
	 * saveConfig then adds any default keys missing from an existing file.
	 */
	public void connectConfiguration(){
		plugin = this;
		this.saveDefaultConfig();
		config = this.getConfig();
		config.options().copyDefaults(true);
		this.saveConfig();
	
	}
	
	public static void deleteWarp(Player player, String name){
		String playername = player.getName().toLowerCase();
		ConfigurationSection list = config.getConfigurationSection("warps");
		
		if (!list.contains(playername + "." + name)){
			MessageManager.sendMessage(player, ChatColor.RED + "Warp '" + name + "' doesn't exist");
			return;
		}
		
		// Setting the path to null removes the warp but leaves the player's section, which
		// countWarps then reads as 0 warps once it is empty.
		list.set(playername + "." + name, null);
		plugin.saveConfig();
		
		MessageManager.sendMessage(player, ChatColor.GRAY +"Warp '" + name + "' has been deleted");
		
	}
	
	public static void setWarp(Player player, String name){
		
		String playername = player.getName().toLowerCase();
		// Checked before the name is looked at, so at the limit even re-setting an existing name
		// is refused. Example: 3 warps and warps.multiple.3 gives 3 >= 3, refused; a player with
		// no warps.multiple permission has max 0 and can never set one.
		if (countWarps(playername) >= maxWarps(playername)) {
			MessageManager.sendMessage(player, ChatColor.RED + "You have exceeded your warp limit please delete a warp before adding a new one.");
			return;
		}
		
		if (name.contains(":")){
			MessageManager.sendMessage(player, ChatColor.RED + "Warp names cannot contain a colon ':'.");
			return;
		}
		
		// A dot would be read as a path separator by the config, splitting the name into nested
		// sections.
		if (name.contains(".")){
			MessageManager.sendMessage(player, ChatColor.RED + "Warp names cannot contain a dot '.'.");
			return;
		}
		
		ConfigurationSection list = config.getConfigurationSection("warps");
		
		if (!list.isConfigurationSection(playername)){
			list.createSection(playername);
		}
		
		ConfigurationSection playerlist = list.getConfigurationSection(playername);
		if (!playerlist.isConfigurationSection(name)){
			playerlist.createSection(name);
		}
		ConfigurationSection warp = playerlist.getConfigurationSection(name);
		
		
		// Only block coordinates are stored, so the warp loses the fractional position, yaw and
		// pitch.
		Location loc = player.getLocation();
		warp.set("world", loc.getWorld().getName());
		warp.set("x", loc.getBlockX());
		warp.set("y", loc.getBlockY());
		warp.set("z", loc.getBlockZ());

		plugin.saveConfig();
		MessageManager.sendMessage(player, ChatColor.GRAY +"Warp '" + name + "' has been set.");
	}
	public static void listwarps(Player player){
		String playername = player.getName().toLowerCase();
		ConfigurationSection list = config.getConfigurationSection("warps");
		
		// Also catches a player whose section exists but is empty after deletions.
		if (countWarps(playername) == 0){
			MessageManager.sendMessage(player, ChatColor.GRAY +  "***Your Warps (" + countWarps(playername) + "/"+ maxWarps(playername) + ")***");
			MessageManager.sendMessage(player,ChatColor.GRAY + "[]");
			return;
		}
		Set<String> warps = list.getConfigurationSection(playername).getKeys(false);
		String msg = "";
		for (String warp : warps){
			msg = msg + warp + ", ";
		}
		
		// Drops the trailing separator: keys a and b build "a, b, " which becomes "a, b".
		if (msg.endsWith(", ")){
			msg = msg.substring(0, msg.length()-2);
		}
		
		MessageManager.sendMessage(player, ChatColor.GRAY +  "***Your Warps (" + countWarps(playername) + "/"+ maxWarps(playername) + ")***");
		MessageManager.sendMessage(player,ChatColor.GRAY + "[" + msg + "]");
	}
	
	
	/**
	 * Same lookups as warp but teleports at once, with no nearby-player delay.
	 */
	public static void warpOther(Player player, String name, String tag){
		String playername = player.getName().toLowerCase();
		
		ConfigurationSection list = config.getConfigurationSection("warps");
		
		if (!list.contains(playername)){
			//No warps stored
			MessageManager.sendMessage(player, ChatColor.RED + "Invalid. /"+ tag + " usage");
			return;
		}
		if (!list.contains(playername + "." + name)){
			MessageManager.sendMessage(player,ChatColor.RED + "Warp '" + name + "' doesn't exist");
			return;
		}
		
		ConfigurationSection warp = list.getConfigurationSection(playername + "." + name);
		
		World world = Bukkit.getWorld(warp.getString("world"));
		int x = warp.getInt("x");
		int y = warp.getInt("y");
		int z = warp.getInt("z");
		
		Location loc = new Location(world, x, y, z);
		
		player.teleport(loc, TeleportCause.PLUGIN);
		
	}
	
	public static void warp(final Player player, final String name, String tag){
		final String playername = player.getName().toLowerCase();
		
		final ConfigurationSection list = config.getConfigurationSection("warps");
		
		if (!list.contains(playername)){
			//No warps stored
			MessageManager.sendMessage(player, ChatColor.RED + "Invalid. /"+ tag + " usage");
			return;
		}
		if (!list.contains(playername + "." + name)){
			MessageManager.sendMessage(player,ChatColor.RED + "Warp '" + name + "' doesn't exist");
			return;
		}
		try{
			int num = 0;
			// The box spans 40 blocks each way on every axis around the player; any Player entity
			// found there counts, and one is enough to force the delay.
			for (Entity ent : player.getNearbyEntities(40, 40, 40)){
				if (ent instanceof Player){
					num++;
				}
			}
			
			if (num > 0){
				MessageManager.sendPlayerNearby(player);
				
				// Removing before adding keeps the name in warpmove only once, so a repeated /warp
				// restarts the pending state instead of adding a duplicate.
				warpmove.remove(player.getName());
				warping.remove(player.getName());
				warping.put(player.getName(), null);
				warpmove.add(player.getName());
				
				Bukkit.getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() {
					@Override
					public void run() {
						// If the name has been removed from warpmove during the 200 ticks, the
						// task does nothing and the warp is dropped.
						if (warpmove.contains(player.getName())){
							warpmove.remove(player.getName());
							warping.remove(player.getName());
							// The warp is read again when the task runs, not when it is scheduled,
							// so it uses the location saved at that moment.
							ConfigurationSection warp = list.getConfigurationSection(playername + "." + name);
							
							World world = Bukkit.getWorld(warp.getString("world"));
							int x = warp.getInt("x");
							int y = warp.getInt("y");
							int z = warp.getInt("z");
							
							Location loc = new Location(world, x, y, z);
							
							player.teleport(loc, TeleportCause.PLUGIN);
						}
					}
					
				}, 200); // 200 ticks = 10 seconds
				return;
			}
			ConfigurationSection warp = list.getConfigurationSection(playername + "." + name);
			
			World world = Bukkit.getWorld(warp.getString("world"));
			int x = warp.getInt("x");
			int y = warp.getInt("y");
			int z = warp.getInt("z");
			
			Location loc = new Location(world, x, y, z);
			
			player.teleport(loc, TeleportCause.PLUGIN);
				
			
		}catch(Exception e){
			e.printStackTrace();
			player.sendMessage(ChatColor.RED + "There was an error. please contact an online moderator/admin.");
		}
	
	}
	
	public static int countWarps(String playername){
		ConfigurationSection list = config.getConfigurationSection("warps");
		if (!list.contains(playername)) return 0;
		Set<String> warps = list.getConfigurationSection(playername).getKeys(false);
		
		return warps.size();
	}
	
	public static int maxWarps(String playername) {
		// Only online players are found, so an offline player's limit shows as 0.
		Player player = Bukkit.getPlayer(playername);
		int returnv = 0;
		
		if (player == null) {
			return 0;
		}
		
		// Counts down so the highest numbered permission wins: a player with warps.multiple.5 and
		// warps.multiple.10 gets 10. warps.multiple.-1 is checked on each pass and maps to 30
		// below.
		for (int i = 100; i >= 0; i--) {
			if (player.hasPermission("warps.multiple." + -1)) {
				returnv = -1;
				break;
			}
			
			if (player.hasPermission("warps.multiple." + i)) {
				returnv = i;
				break;
			}
			
		}
		
		if (returnv == -1) {
			returnv = 30;
		}
		
		return returnv;
		
	}
	
	
	/**
	 * Any first argument not in this list is taken as a warp name, so warps called set, del,
	 * delete or list can be saved but not reached with /warp.
	 */
	private List<String> commands = Arrays.asList("del", "delete", "set", "list");
	
	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String tag, String[] args){
		// Console and other non-player senders get no reply.
		if (!(sender instanceof Player)) return true;
		Player player = (Player)sender;

		if (cmd.getName().equalsIgnoreCase("warp")){
			if (args.length == 0){
				sender.sendMessage(ChatColor.RED + "Invalid /" + tag + " usage.");
				sender.sendMessage(ChatColor.GRAY + "/" + tag + " set [warpName] - Set a warp");
				sender.sendMessage(ChatColor.GRAY + "/" + tag + " delete [warpName] - Delete a warp");
				sender.sendMessage(ChatColor.GRAY + "/" + tag + " [warpName] - Warp");
				sender.sendMessage(ChatColor.GRAY + "/" + tag + " list - List your warps");
				return true;
			}
		
			//it doesn't contain any of the command strings listed above
			// meaning it is a warp 
			if (!commands.contains(args[0].toLowerCase())) {
				warp(player, args[0], tag);
				return true;
			}
		
		
			if (args[0].equalsIgnoreCase("list")){
				listwarps(player);
				return true;
			}
		
			if (args[0].equalsIgnoreCase("set")){
				if (args.length == 1){
					sender.sendMessage(ChatColor.GRAY + "Usage: /"+tag+ " set [warpName]");
					return true;
				}
				// Only args[1] is used; later words are ignored, so warp names cannot hold spaces.
				setWarp(player, args[1]);
			
				return true;
			}
			if (args[0].equalsIgnoreCase("del")){
				if (args.length == 1){
					sender.sendMessage(ChatColor.GRAY + "Usage: /" + tag + " del [warpName]");
					return true;
				}
				deleteWarp(player, args[1]);
			
				return true;
			}
			if (args[0].equalsIgnoreCase("delete")){
				if (args.length == 1){
					sender.sendMessage(ChatColor.GRAY + "Usage: /" + tag + " delete [warpName]");
					return true;
				}
				deleteWarp(player, args[1]);
			
				return true;
			}
		}
		
		
		
		
		
		if (cmd.getName().equalsIgnoreCase("warpto")){
			// Players without the admin permission see the unknown-command text rather than a
			// permission error.
			if (!player.hasPermission("admin")) {
				MessageManager.sendNoCommandPermission(player);
				return true;
			}
		
			if (args.length < 2) {
				MessageManager.sendStaffArgs(player, "/warpto {username} {warpname}");
				return true;
			}
		
			if (args.length == 2) {
				// An online match is tried first; otherwise the offline record is used so warps of
				// absent players can still be reached.
				Player online = Bukkit.getPlayer(args[0]);
				if (online == null) {
					//offlineplayer
					OfflinePlayer offline = Bukkit.getOfflinePlayer(args[0]);
					String playername = offline.getName().toLowerCase();
					ConfigurationSection list = config.getConfigurationSection("warps");
				
					if (!list.contains(playername)){
						//No warps stored
						MessageManager.sendMessage(player, ChatColor.RED + "Invalid. /"+ tag + " usage");
						return true;
					}
					if (!list.contains(playername + "." + args[1])){
						MessageManager.sendMessage(player,ChatColor.RED + offline.getName() + " has not set a warp under the name '" + args[1] + "'");
						return true;
					}
				
					ConfigurationSection warp = list.getConfigurationSection(playername + "." + args[1]);
				
					World world = Bukkit.getWorld(warp.getString("world"));
					int x = warp.getInt("x");
					int y = warp.getInt("y");
					int z = warp.getInt("z");
				
					Location loc = new Location(world, x, y, z);
				
					player.teleport(loc, TeleportCause.PLUGIN);
				
					MessageManager.sendMessage(player, ChatColor.GREEN + "You have teleported to a warp of " + offline.getName() + ". WarpName: " + args[1]);
				
				}else {
					//player is online
					String playername = online.getName().toLowerCase();
					ConfigurationSection list = config.getConfigurationSection("warps");
				
					if (!list.contains(playername)){
						//No warps stored
						MessageManager.sendMessage(player, ChatColor.RED + "Invalid. /"+ tag + " usage");
						return true;
					}
					if (!list.contains(playername + "." + args[1])){
						MessageManager.sendMessage(player,ChatColor.RED + online.getName() + " has not set a warp under the name '" + args[1] + "'");
						return true;
					}
				
					ConfigurationSection warp = list.getConfigurationSection(playername + "." + args[1]);
				
					World world = Bukkit.getWorld(warp.getString("world"));
					int x = warp.getInt("x");
					int y = warp.getInt("y");
					int z = warp.getInt("z");
				
					Location loc = new Location(world, x, y, z);
				
					player.teleport(loc, TeleportCause.PLUGIN);
				
					MessageManager.sendMessage(player, ChatColor.GREEN + "You have teleported to a warp of " + online.getName() + ". WarpName: " + args[1]);
				
				
				
				}
				return true;
			
			}
		}
		
		// Reached by commands other than warp and warpto, and by any warpto call that did not
		// return above.
		if (!player.hasPermission("admin")) {
			MessageManager.sendNoCommandPermission(player);
			return true;
		}
		
		if (args.length == 0) {
			MessageManager.sendStaffArgs(player, "/listwarps {username}");
			return true;
		}
		
		if (args.length == 1) {
			Player online = Bukkit.getPlayer(args[0]);
			if (online == null) {
				//offlineplayer
				OfflinePlayer offline = Bukkit.getOfflinePlayer(args[0]);
				
				String playername = offline.getName().toLowerCase();
				ConfigurationSection list = config.getConfigurationSection("warps");
				
				if (countWarps(playername) == 0){
					// The header shows the lowercased name, and the limit comes from maxWarps,
					// which gives 0 for an offline player.
					MessageManager.sendMessage(player,ChatColor.GRAY + "***" + playername + "'s Warps (" + countWarps(playername) + "/"+ maxWarps(playername) + ")***");
					MessageManager.sendMessage(player,ChatColor.GRAY + "[]");
					return true;
				}
				Set<String> warps = list.getConfigurationSection(playername).getKeys(false);
				String msg = "";
				for (String warp : warps){
					msg = msg + warp + ", ";
				}
				
				if (msg.endsWith(", ")){
					msg = msg.substring(0, msg.length()-2);
				}
				MessageManager.sendMessage(player,ChatColor.GRAY + "***" + playername + "'s Warps (" + countWarps(playername) + "/"+ maxWarps(playername) + ")***");
				MessageManager.sendMessage(player,ChatColor.GRAY + "[" + msg + "]");
				
				
			}else{
				String playername = online.getName().toLowerCase();
				ConfigurationSection list = config.getConfigurationSection("warps");
				if (countWarps(playername) == 0){
					MessageManager.sendMessage(player, ChatColor.GRAY + "***" + playername + "'s Warps (" + countWarps(playername) + "/"+ maxWarps(playername) + ")***");
					MessageManager.sendMessage(player, ChatColor.GRAY + "[]");
					return true;
				}
				Set<String> warps = list.getConfigurationSection(playername).getKeys(false);
				String msg = "";
				for (String warpName : warps){
					msg = msg + warpName + ", ";
				}
				
				if (msg.endsWith(", ")){
					msg = msg.substring(0, msg.length()-2);
				}
				MessageManager.sendMessage(player, ChatColor.GRAY + "***" + playername + "'s Warps (" + countWarps(playername) + "/"+ maxWarps(playername) + ")***");
				MessageManager.sendMessage(player, ChatColor.GRAY + "[" + msg + "]");
				
			}
			return true;
		}
		
		sender.sendMessage("Error occured please tell a moderator/admin");
		// Returning false makes Bukkit show the command's usage text as well.
		return false;
	}
	
	

}
