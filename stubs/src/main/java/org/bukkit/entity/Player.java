/* Stand-in for the Bukkit API, which no registry here serves. */
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.event.player.PlayerTeleportEvent.TeleportCause;

/**
 * A player of the stand-in Server: what they are sent and where they teleport is printed.
 */
public class Player implements Entity, CommandSender, OfflinePlayer {
	private final Server server;
	private final String name;
	private final List<String> permissions;
	public Location location;

	public Player(Server server, String name, Location location, String... permissions){
		this.server = server;
		this.name = name;
		this.location = location;
		this.permissions = Arrays.asList(permissions);
	}

	public String getName(){
		return name;
	}

	public void sendMessage(String msg){
		server.out.println("[" + name + "] " + msg);
	}

	public boolean hasPermission(String permission){
		// Only exact names given at join count, while Bukkit also grants plugin.yml defaults and
		// op permissions.
		return permissions.contains(permission);
	}

	public Location getLocation(){
		return location;
	}

	public boolean teleport(Location location, TeleportCause cause){
		// Fires no teleport event and always succeeds, unlike Bukkit, where listeners may cancel
		// it.
		this.location = location;
		server.out.println(name + " teleported to " + location);
		return true;
	}

	/**
	 * The other online players in this player's world within the box.
	 */
	public List<Entity> getNearbyEntities(double x, double y, double z){
		List<Entity> nearby = new ArrayList<Entity>();
		for (Player other : server.online.values()){
			Location at = other.location;
			if (other != this && at.getWorld() == location.getWorld() && Math.abs(at.x - location.x) <= x
					&& Math.abs(at.y - location.y) <= y && Math.abs(at.z - location.z) <= z){
				nearby.add(other);
			}
		}
		return nearby;
	}
}
