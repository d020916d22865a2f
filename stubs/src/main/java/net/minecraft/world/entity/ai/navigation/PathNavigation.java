// Stand-in for Minecraft's PathNavigation: no paths are computed here, so a move never starts and the navigation is always done.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.pathfinder.Path;

public class PathNavigation {
    protected final Mob mob;

    public PathNavigation(Mob mob) {
        this.mob = mob;
    }

    public boolean moveTo(double x, double y, double z, double speed) {
        return false;
    }

    public boolean moveTo(Entity target, double speed) {
        return false;
    }

    public Path getPath() {
        return null;
    }

    public boolean isDone() {
        return true;
    }

    public void stop() {}
}
