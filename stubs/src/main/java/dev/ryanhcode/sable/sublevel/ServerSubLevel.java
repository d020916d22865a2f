// Stand-in for Sable's ServerSubLevel: a sub-level on the server, moved by the physics system.
package dev.ryanhcode.sable.sublevel;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.AABB;

import java.util.UUID;

public class ServerSubLevel extends SubLevel {
    public ServerSubLevel(ServerLevel level, UUID uniqueId, AABB plotBounds) {
        super(level, uniqueId, plotBounds);
    }
}
