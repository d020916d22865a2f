// Stand-in for Minecraft's TargetingConditions: whether one living entity may target another (range, life, selector; no line-of-sight test).
package net.minecraft.world.entity.ai.targeting;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import java.util.function.Predicate;

public class TargetingConditions {
    private final boolean isCombat;
    private double range = -1.0;
    private Predicate<LivingEntity> selector;

    private TargetingConditions(boolean isCombat) {
        this.isCombat = isCombat;
    }

    public static TargetingConditions forCombat() {
        return new TargetingConditions(true);
    }

    public TargetingConditions range(double range) {
        this.range = range;
        return this;
    }

    public TargetingConditions selector(Predicate<LivingEntity> selector) {
        this.selector = selector;
        return this;
    }

    public TargetingConditions ignoreLineOfSight() {
        return this;
    }

    /**
     * Unlike Minecraft, allies, canAttack and the range shrink from invisibility or sneaking are
     * not checked here.
     */
    public boolean test(LivingEntity source, LivingEntity target) {
        if (source == target || !target.isAlive() || target.isSpectator()) return false;
        if (isCombat && target instanceof Player p && p.isCreative()) return false;
        if (selector != null && !selector.test(target)) return false;
        if (source != null && range >= 0.0 && source.distanceToSqr(target) > range * range) return false;
        return true;
    }
}
