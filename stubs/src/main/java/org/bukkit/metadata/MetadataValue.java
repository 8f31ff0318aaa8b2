// Stand-in for the Bukkit API: a value that one plug-in keeps on a block.
package org.bukkit.metadata;

import org.bukkit.plugin.Plugin;

public interface MetadataValue {
    int asInt();

    Plugin getOwningPlugin();
}
