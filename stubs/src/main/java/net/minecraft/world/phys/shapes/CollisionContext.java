// Stand-in for Minecraft's CollisionContext: who is asking for a block's shape (nobody, or an entity), and whether it is sneaking down.
package net.minecraft.world.phys.shapes;

import net.minecraft.world.entity.Entity;

public interface CollisionContext {
    static CollisionContext empty() {
        return () -> false;
    }

    /** The context of an entity: descending while it holds sneak. */
    static CollisionContext of(Entity entity) {
        return entity::isShiftKeyDown;
    }

    boolean isDescending();
}
