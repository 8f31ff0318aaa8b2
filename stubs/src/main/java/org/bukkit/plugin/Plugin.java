// Stand-in for the Bukkit API: a plug-in, as the owner of listeners, tasks and metadata.
package org.bukkit.plugin;

public interface Plugin {
}
