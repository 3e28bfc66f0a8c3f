/* Stand-in for the Bukkit API, which no registry here serves. */
package org.bukkit;

import org.bukkit.entity.Player;

/**
 * Static access to the running stand-in Server. Player names are matched case-insensitively.
 */
public class Bukkit {
	static Server server;

	public static World getWorld(String name){
		return server.worlds.get(name);
	}

	public static Player getPlayer(String name){
		// Exact name only, unlike Bukkit, which also matches a name prefix.
		return server.online.get(name.toLowerCase());
	}

	/**
	 * A player who has joined before is known by the name they joined with, online or not.
	 */
	public static OfflinePlayer getOfflinePlayer(final String name){
		Player known = server.known.get(name.toLowerCase());
		return known != null ? known : () -> name;
	}

	public static Server getScheduler(){
		return server;
	}
}
