// Stand-in for the Bukkit API: one position of one world, with its type id, data and metadata.
package org.bukkit.block;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.plugin.Plugin;

/**
 * Unlike Bukkit's Block interface, setTypeId here returns nothing and applies no physics, where
 * Bukkit's returns a boolean and applies physics.
 */
public class Block {
    private final World world;
    private final int x, y, z;
    private int typeId;
    private byte data;
    private final Map<String, List<MetadataValue>> metadata = new LinkedHashMap<>();

    public Block(World world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Block getRelative(BlockFace face) {
        return world.getBlockAt(x + face.modX, y + face.modY, z + face.modZ);
    }

    public Location getLocation() {
        return new Location(world, x, y, z);
    }

    public int getTypeId() {
        return typeId;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public byte getData() {
        return data;
    }

    public void setData(byte data) {
        this.data = data;
    }

    /** Replaces the value that the same plug-in set under this key. */
    public void setMetadata(String key, MetadataValue value) {
        removeMetadata(key, value.getOwningPlugin());
        metadata.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
    }

    public List<MetadataValue> getMetadata(String key) {
        return new ArrayList<>(metadata.getOrDefault(key, new ArrayList<>()));
    }

    public boolean hasMetadata(String key) {
        return metadata.containsKey(key);
    }

    /** Drops only the value that this plug-in set under this key. */
    public void removeMetadata(String key, Plugin owner) {
        List<MetadataValue> values = metadata.get(key);
        if (values != null) {
            values.removeIf(value -> value.getOwningPlugin() == owner);
            if (values.isEmpty()) {
                metadata.remove(key);
            }
        }
    }

    @Override
    public String toString() {
        return "type " + typeId + ", data " + data + ", metadata " + metadata;
    }
}
