/*
 * Handles the permission command for player senders, choosing a branch first by argument count and
 * then by the first argument. Group data lives in plugins/MrPermission/groups.yml, where an
 * "allgroups" name list sits beside a Groups.<name>.Permissions list for each group; each player's
 * direct permissions and group name live in userdata/<uuid>.yml. Every branch reloads the YAML it
 * needs from disk, edits it and saves it at once, so no state carries over between calls. Reply
 * texts come from keys in Main.cfg with '&' colour codes translated, while listings use hard-coded
 * '§' codes.
 */
package de.elvaza.cmd;

import de.elvaza.listener.join;
import de.elvaza.main.Main;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.permissions.PermissionAttachment;

public class commands implements CommandExecutor {

	/**
	 * Only Player senders are served; any other sender gets no reply. The four arg.length checks
	 * can't overlap, so at most one block runs for a call.
	 */
	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] arg) {
		// prefix starts one-line replies, while pr heads the multi-line listings.
		String prefix = Main.prefix;
		String pr = Main.pr;
		if (sender instanceof Player) {
			Player p = (Player) sender;
			// With no arguments, holders of perm.help get the command summary and everyone else
			// gets a one-line attribution.
			if(arg.length == 0)
			{
				if(p.hasPermission("perm.help"))
				{
					p.sendMessage(pr + "\n" + "§cCommands"
							+ "\n" + "§7/perm create §6[Group]"
							+ "\n" + "§7/perm delete §6[Group]"
					        + "\n" + "§7/perm add §6[Player] [Permission]"
							+ "\n" + "§7/perm remove §6[Player] [Permission]"
					        + "\n" + "§7/perm group §6[Group] §7set §6[Player]"
							+ "\n" + "§7/perm group §6[Group] §7add §6[Permission]"
							+ "\n" + "§7/perm group §6[Group] §7remove §6[Permission]"
					        + "\n" + "§7/perm §6[Player]"
							+ "\n" + "§7/perm group §6[Group]"
					        + "\n" + "§7/perm groups");
				}
				else
				{
					p.sendMessage(prefix + "Plugin coded by Devon.");
				}
			}
			// Two arguments select create, delete or group info; any other first word gets the
			// create/delete usage hint.
			if(arg.length == 2)
			{
				//Group create
				if(arg[0].equalsIgnoreCase("create"))
				{
					 if(p.hasPermission("perm.group.create"))
					 {
						 // A relative path, resolved against the server's working directory.
						 // YamlConfiguration.loadConfiguration yields an empty configuration when
						 // the file is absent, so the first create works on an empty list.
						 File file = new File("plugins/MrPermission/groups.yml");
						 FileConfiguration config = YamlConfiguration.loadConfiguration(file);
						 String g = arg[1];
						 List<String> list = config.getStringList("allgroups");
						 List<String> list1 = config.getStringList("Groups." + g + ".Permissions");
						 // List.contains is case-sensitive, so "Admin" and "admin" count as two
						 // separate groups.
						 if(!list.contains(g))
						 {
							 list.add(g);
							 config.set("allgroups", list);
							 // For a new name list1 is empty, so this writes an empty Permissions
							 // list and makes the Groups.<g> section exist in the saved file.
							 config.set("Groups." + g + ".Permissions", list1);
							 // A failed save is only printed to the console, and the sender still
							 // gets the success message below.
							 try {
								 config.save(file);
							 } catch (IOException e) {
								 e.printStackTrace();
							 }
							 p.sendMessage(prefix + ChatColor.translateAlternateColorCodes('&', Main.cfg.getString("SetGroupSuccess")));
						 }
						 else
						 {
							 p.sendMessage(prefix + ChatColor.translateAlternateColorCodes('&', Main.cfg.getString("GroupAlreadyExists")));
						 }
					 }
					 else
					 {
						 p.sendMessage(prefix + ChatColor.translateAlternateColorCodes('&', Main.cfg.getString("NoPerms")));
					 }
					
				}
				//Group delete
				else if(arg[0].equalsIgnoreCase("delete"))
				{
					 if(p.hasPermission("perm.group.delete"))
					 {
						 File file = new File("plugins/MrPermission/groups.yml");
						 FileConfiguration config = YamlConfiguration.loadConfiguration(file);
						// Deletion is checked against the allgroups list alone, not against the
						// Groups section.
						List<String> list = config.getStringList("allgroups");
						String g = arg[1];
						if(list.contains(g))
						 {
							 list.remove(g);
							 config.set("allgroups", list);
							 // Setting the section to null drops the group and all its
							 // permissions. The Group value in player userdata files is not
							 // touched here.
							 config.set("Groups." + g, null);
							 try {
								config.save(file);
							 } catch (IOException e) {
								 e.printStackTrace();
							 }
							 p.sendMessage(prefix + ChatColor.translateAlternateColorCodes('&', Main.cfg.getString("DeleteGroupSuccess")));
						 }
						 else
						 {
							 p.sendMessage(prefix + ChatColor.translateAlternateColorCodes('&', Main.cfg.getString("GroupNotExist")));
						 }
					 }
					 else
					 {
						 p.sendMessage(prefix + ChatColor.translateAlternateColorCodes('&', Main.cfg.getString("NoPerms")));
					 }
				}
				//Group info
				else if(arg[0].equalsIgnoreCase("group"))
				{
					// Prints one header message and then one message per stored permission; a
					// group with no permissions shows only the header.
					if(p.hasPermission("perm.group.info"))
					{
						 String g = arg[1];
						 File file = new File("plugins/MrPermission/groups.yml");
						 FileConfiguration config = YamlConfiguration.loadConfiguration(file);
						 List<String> list = config.getStringList("allgroups");
						 if(list.contains(g))
						 {
							List<String> list1 = config.getStringList("Groups." + g + ".Permissions");
							 p.sendMessage(pr + "\n§7" + Main.cfg.getString("Group") + ": §6" + g + "\n§7Permissions:");
							 for(String s : list1)
							 {
								 p.sendMessage("§7- §6" + s);
							 }
						 }
						 else
						 {
							 p.sendMessage(prefix + ChatColor.translateAlternateColorCodes('&', Main.cfg.getString("GroupNotExist")));
						 }
					}
					else
					{
						p.sendMessage(prefix + ChatColor.translateAlternateColorCodes('&', Main.cfg.getString("NoPerms")));
					}
				}
				//wrong command
				else
				{
					p.sendMessage(prefix + ChatColor.translateAlternateColorCodes('&', Main.cfg.getString("PleaseUse")) + " /perm [create/delete] [Groupname]");
				}
			}
			// Three arguments grant or take a direct permission on one online player.
			if(arg.length == 3)
			{
				//add perm to player
				if(arg[0].equalsIgnoreCase("add"))
				{
					if(p.hasPermission("perm.add.permission"))
					{
						 // Bukkit.getPlayer looks only at online players and returns null when
						 // none matches, which leads to the PlayerOffline reply.
						 Player target = Bukkit.getPlayer(arg[1]);
						 if(target != null)
						 {
							 String perm = arg[2];
							 // The file is keyed by UUID rather than by name, so a renamed player
							 // keeps the same data.
							 File file = new File("plugins/MrPermission/userdata/" + target.getUniqueId() + ".yml");
							 FileConfiguration config = YamlConfiguration.loadConfiguration(file);
							 List<String> list = config.getStringList("Permissions");
							 // The stored list is checked first, so a permission already on record
							 // is neither added twice nor attached again.
							 if(!list.contains(perm))
							 {
								 // The attachment makes the grant take effect at once, while the
								 // list saved below keeps it on disk.
								 PermissionAttachment att = target.addAttachment(Main.getPlugin());
								 att.setPermission(perm, true);
								 list.add(perm);
								 config.set("Permissions", list);
								 try {
									config.save(file);
								} catch (IOException e) {
									e.printStackTrace();
								}
								 p.sendMessage(prefix + ChatColor.translateAlternateColorCodes('&', Main.cfg.getString("AddPermSuccess")));
							 }
							 else
							 {
								 p.sendMessage(prefix + ChatColor.translateAlternateColorCodes('&', Main.cfg.getString("PlayerAlreadyHasPerm")) + "\n" + prefix + "- §6" + perm);
							 }
						 }
						 else
						 {
							 p.sendMessage(prefix + ChatColor.translateAlternateColorCodes('&', Main.cfg.getString("PlayerOffline")));
						 }
					}
					else
					{
						p.sendMessage(prefix + "Keine Rechte!");
					}
				}
				//remove perm from player
				else if(arg[0].equalsIgnoreCase("remove"))
				{
					if(p.hasPermission("perm.remove.permission"))
					{
						 Player target = Bukkit.getPlayer(arg[1]);
						 if(target != null)
						 {
							 String perm = arg[2];
							 File file = new File("plugins/MrPermission/userdata/" + target.getUniqueId() + ".yml");
							 FileConfiguration config = YamlConfiguration.loadConfiguration(file);
							 List<String> list = config.getStringList("Permissions");
							 if(list.contains(perm))
							 {
								 // Setting false on a fresh attachment actively denies the node
								 // rather than just leaving it unset.
								 PermissionAttachment att = target.addAttachment(Main.getPlugin());
								 att.setPermission(perm, false);
								 list.remove(perm);
								 config.set("Permissions", list);
								 try {
										config.save(file);
									} catch (IOException e) {
										e.printStackTrace();
									}
								 p.sendMessage(prefix + ChatColor.translateAlternateColorCodes('&', Main.cfg.getString("RemovePermSuccess")));
							 }
							 else
							 {
								 p.sendMessage(prefix + ChatColor.translateAlternateColorCodes('&', Main.cfg.getString("PlayerNotHasPerm")) + "\n" + prefix + "- §6" + perm);
							 }
						 }
						 else
						 {
							 p.sendMessage(prefix + ChatColor.translateAlternateColorCodes('&', Main.cfg.getString("PlayerOffline")));
						 }
					}
					else
					{
						p.sendMessage(prefix + ChatColor.translateAlternateColorCodes('&', Main.cfg.getString("NoPerms")));
					}
				}
				//wrong command
				else
				{
					p.sendMessage(prefix + ChatColor.translateAlternateColorCodes('&', Main.cfg.getString("PleaseUse")) + " /perm [add/remove] [Player] [Permission]");
				}
			}
			// Four arguments take the form group <g> set|add|remove <x>, and perm.group.set gates
			// all three actions.
			if(arg.length == 4)
			{
				if(arg[0].equalsIgnoreCase("group"))
				{
					if(p.hasPermission("perm.group.set"))
					{
						String g = arg[1];
						if(arg[2].equalsIgnoreCase("set"))
						{
							Player target = Bukkit.getPlayer(arg[3]);
							 if(target != null)
							 {
								File file = new File("plugins/MrPermission/groups.yml");
								FileConfiguration config = YamlConfiguration.loadConfiguration(file);
								File file1 = new File("plugins/MrPermission/userdata/" + target.getUniqueId() + ".yml");
								FileConfiguration config1 = YamlConfiguration.loadConfiguration(file1);
								List<String> list1 = config.getStringList("allgroups");
								// ug is null when the userdata has no Group entry; g.equals(null)
								// is false, so such a player can still be assigned.
								String ug = config1.getString("Group");
								if(list1.contains(g))
								{
									// Example: with ug "default", g "admin" goes ahead, while g
									// "default" gives PlayerIsAlreadyInGroup. The compare is
									// case-sensitive, so "Default" would also go ahead.
									if(!g.equals(ug))
									{
										// unregisterPerms runs while the file still names the old
										// group, and registerPerms runs only after the new group
										// is saved; reordering these calls changes which group
										// each of them sees.
										join.unregisterPerms(target);
										config1.set("Group", g);
										try {
											config1.save(file1);
										} catch (IOException e) {
											e.printStackTrace();
										}
										join.registerPerms(target);
											
										p.sendMessage(prefix + ChatColor.translateAlternateColorCodes('&', Main.cfg.getString("GroupSetPlayerSuccess")));
									}
									else
									{
										p.sendMessage(prefix + ChatColor.translateAlternateColorCodes('&', Main.cfg.getString("PlayerIsAlreadyInGroup")));
									}
								}
								else
								{
									p.sendMessage(prefix + ChatColor.translateAlternateColorCodes('&', Main.cfg.getString("GroupNotExist")));
								}
								
							 }
							 else
							 {
								 p.sendMessage(prefix + "Der Spieler ist nicht online!");
							 }
						}
						else if(arg[2].equalsIgnoreCase("add"))
						{
							 // Only groups.yml changes here; nothing is re-registered for online
							 // members of the group.
							 String perm = arg[3];
							 File file = new File("plugins/MrPermission/groups.yml");
							 FileConfiguration config = YamlConfiguration.loadConfiguration(file);
							 List<String> list = config.getStringList("allgroups");
							 if(list.contains(g))
							 {
									List<String> list1 = config.getStringList("Groups." + g + ".Permissions");
									 if(!list1.contains(perm))
									 {
										 // The contains check above keeps the group's list free of
										 // duplicates, so removing an entry later clears it fully.
										 list1.add(perm);
										 config.set("Groups." + g + ".Permissions", list1);
										 try {
												config.save(file);
										 } catch (IOException e) {
												e.printStackTrace();
										 }
										 p.sendMessage(prefix + ChatColor.translateAlternateColorCodes('&', Main.cfg.getString("GroupAddPermSuccess")));
									 }
									 else
									 {
										 p.sendMessage(prefix + ChatColor.translateAlternateColorCodes('&', Main.cfg.getString("GroupAlreadyHasPerm")));
									 }
							 }
							 else
							 {
								 p.sendMessage(prefix + ChatColor.translateAlternateColorCodes('&', Main.cfg.getString("GroupNotExist")));
							 }
						}
						else if(arg[2].equalsIgnoreCase("remove"))
						{
							 String perm = arg[3];
							 File file = new File("plugins/MrPermission/groups.yml");
							 FileConfiguration config = YamlConfiguration.loadConfiguration(file);
							 List<String> list = config.getStringList("allgroups");
							 if(list.contains(g))
							 {
								 List<String> list1 = config.getStringList("Groups." + g + ".Permissions");
								 if(list1.contains(perm))
								 {
									 // List.remove drops only the first equal entry.
									 list1.remove(perm);
									 config.set("Groups." + g + ".Permissions", list1);
									 try {
											config.save(file);
									 } catch (IOException e) {
											e.printStackTrace();
									 }
									 p.sendMessage(prefix + ChatColor.translateAlternateColorCodes('&', Main.cfg.getString("GroupRemovePermSuccess")));
								 }
								 else
								 {
									 p.sendMessage(prefix + ChatColor.translateAlternateColorCodes('&', Main.cfg.getString("GroupNotHasPerm")));
								 }
							 }
							 else
							 {
								 p.sendMessage(prefix + ChatColor.translateAlternateColorCodes('&', Main.cfg.getString("GroupNotExist")));
							 }
						 }
						 else
						 {
							 // An unknown action word after the group name gets both group usage
							 // hints.
							 p.sendMessage(prefix + ChatColor.translateAlternateColorCodes('&', Main.cfg.getString("PleaseUse")) + " /perm group [Gruppenname] set [Spieler]" + "\n" +prefix + ChatColor.translateAlternateColorCodes('&', Main.cfg.getString("PleaseUse")) + " /perm group [Gruppenname] [add/remove] [Permission]");
						 }
					}
					else
					{
						p.sendMessage(prefix + ChatColor.translateAlternateColorCodes('&', Main.cfg.getString("NoPerms")));
					}
				}
				else
				{
					p.sendMessage(prefix + ChatColor.translateAlternateColorCodes('&', Main.cfg.getString("PleaseUse")) + " /perm group [Gruppenname] set [Spieler]" +"\n" + prefix + ChatColor.translateAlternateColorCodes('&', Main.cfg.getString("PleaseUse")) + " /perm group [Gruppenname] [add/remove] [Permission]");
				}
			}
			// One argument is either the literal "groups" or the name of an online player to
			// inspect.
			if(arg.length == 1)
			{
				//allgroups
				if(arg[0].equalsIgnoreCase("groups"))
				{
					if(p.hasPermission("perm.groups"))
					{
						 p.sendMessage(pr + "\n§7Groups:");
						 File file = new File("plugins/MrPermission/groups.yml");
						 FileConfiguration config = YamlConfiguration.loadConfiguration(file);
						 List<String> list = config.getStringList("allgroups");
						 // Each group name goes out as its own chat message, in the order stored
						 // in allgroups.
						 for(String s : list)
						 {
							 p.sendMessage("§6- " + s);
						 }
					}
					else
					{
						p.sendMessage(prefix + ChatColor.translateAlternateColorCodes('&', Main.cfg.getString("NoPerms")));
					}
				}
				//player perms
				else
				{
					if(p.hasPermission("perm.player"))
					{
						Player target = Bukkit.getPlayer(arg[0]);
						 if(target != null)
						 {
							 File file = new File("plugins/MrPermission/userdata/" + target.getUniqueId() + ".yml");
							 FileConfiguration config = YamlConfiguration.loadConfiguration(file);
							 List<String> list = config.getStringList("Permissions");
							 // When the player has no stored Group entry, g is null and the
							 // concatenation below prints it as "null".
							 String g = config.getString("Group");
							
							 // Only the player's stored direct permissions are listed, not those
							 // of the group.
							 p.sendMessage(pr + "\n§6" + target.getName() + "\n§7" + Main.cfg.getString("Group") + ": §6" + g + "\n§7Permissions:");
							 for(String s : list)
							 {
								 p.sendMessage("§7- §6" + s);
							 }
						 }
						 else
						 {
							 p.sendMessage(prefix + ChatColor.translateAlternateColorCodes('&', Main.cfg.getString("PlayerOffline")));
						 }
					}
					else
					{
						p.sendMessage(prefix + ChatColor.translateAlternateColorCodes('&', Main.cfg.getString("NoPerms")));
					}
				}
			}
		}
		// Returning true in every case means Bukkit never prints the usage text from plugin.yml;
		// all feedback comes from the messages above.
		return true;
	}
}
