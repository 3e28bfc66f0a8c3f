/* Stand-in for the Bukkit API, which no registry here serves. */
package org.bukkit.event.player;

public class PlayerTeleportEvent {
	public enum TeleportCause {
		PLUGIN
	}
}
