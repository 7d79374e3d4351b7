/* Stand-in for the Bukkit API of a Minecraft server: only what the plugin calls. */
package org.bukkit;

public enum ChatColor {
	;

	/** An altColorChar before a colour or format code (0-9, a-f, k-o, r, either case) becomes §. */
	public static String translateAlternateColorCodes(char altColorChar, String textToTranslate) {
		// The code keeps its case here; Bukkit lowers it, so &C gives §c.
		return textToTranslate.replaceAll("\\Q" + altColorChar + "\\E(?=[0-9a-fk-orA-FK-OR])", "§");
	}
}
