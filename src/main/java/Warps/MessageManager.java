/*
 * Static helpers that send chat text to a player, some with a colour prefix; every one of them
 * goes through sendMessage.
 */
package Warps;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

public class MessageManager {

	public static void sendMessage(Player player, String msg) {
    	player.sendMessage(msg);
    }
	
	public static void sendNoCommandPermission(Player player) {
		// Uses the text of an unknown command, and the doubled apostrophes are shown to the player
		// literally.
		sendMessage(player, "Unknown command. Type ''/help'' for help.");
	}
	
	public static void sendNoSpawnProtectionMessage(Player player) {
		sendMessage(player, ChatColor.GRAY + "You no longer have spawn protection.");
	}
	
	public static void sendPlayerArgs(Player player, String msg) {
		sendMessage(player, ChatColor.AQUA + msg);
	}
	
	public static void sendStaffArgs(Player player, String msg) {
		sendMessage(player, ChatColor.RED + msg);
	}
	
	public static void sendPlayerNearby(Player player) {
		// The 10 seconds match the 200-tick delay scheduled in Main.warp.
		sendMessage(player, ChatColor.GRAY+ "Someone is nearby. You will warp in 10 seconds!");
	}
	
}
