// Stand-in for the Bukkit API: a command that a player runs; the plug-in reads nothing of it.
package org.bukkit.command;

public class Command {
}
