// Stand-in for Create Big Cannons' ProjectileContext: what a cannon projectile collects about one tick of flight.
package rbasamoyai.createbigcannons.munitions;

import net.minecraft.world.entity.Entity;

import java.util.LinkedHashSet;
import java.util.Set;

public class ProjectileContext {
    private final Set<Entity> hitEntities = new LinkedHashSet<>();

    public void addEntity(Entity entity) {
        hitEntities.add(entity);
    }

    public Set<Entity> hitEntities() {
        return hitEntities;
    }
}
