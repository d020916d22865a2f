// Stand-in for NeoForge's LivingShieldBlockEvent: posted when a living entity's raised shield meets damage; says whether it blocked.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.ICancellableEvent;

public class LivingShieldBlockEvent extends LivingEvent implements ICancellableEvent {
    private final DamageSource source;
    private final boolean blocked;

    public LivingShieldBlockEvent(LivingEntity blocker, DamageSource source, boolean blocked) {
        super(blocker);
        this.source = source;
        this.blocked = blocked;
    }

    public DamageSource getDamageSource() {
        return source;
    }

    public boolean getBlocked() {
        return blocked;
    }
}
