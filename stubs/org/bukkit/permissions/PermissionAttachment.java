/* Stand-in for the Bukkit API of a Minecraft server: only what the plugin calls. */
package org.bukkit.permissions;

import java.util.HashMap;
import java.util.Map;

public class PermissionAttachment {

	private final Map<String, Boolean> permissions = new HashMap<>();

	public void setPermission(String name, boolean value) {
		permissions.put(name, value);
	}

	public Map<String, Boolean> getPermissions() {
		// The live map here; Bukkit returns a copy.
		return permissions;
	}
}
