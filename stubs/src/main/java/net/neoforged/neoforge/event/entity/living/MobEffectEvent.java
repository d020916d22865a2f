// Stand-in for NeoForge's MobEffectEvent: Applicable (may refuse an effect), Added and Expired, about a living entity's effects.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;

public abstract class MobEffectEvent extends LivingEvent {
    private final MobEffectInstance effectInstance;

    protected MobEffectEvent(LivingEntity living, MobEffectInstance effectInstance) {
        super(living);
        this.effectInstance = effectInstance;
    }

    public MobEffectInstance getEffectInstance() {
        return effectInstance;
    }

    /** Posted to ask whether an effect may be applied; a listener may force or refuse it. */
    public static class Applicable extends MobEffectEvent {
        private Result result = Result.DEFAULT;

        public Applicable(LivingEntity living, MobEffectInstance effectInstance) {
            super(living, effectInstance);
        }

        public void setResult(Result result) {
            this.result = result;
        }

        public Result getResult() {
            return result;
        }

        /**
         * Only two values here; NeoForge also has APPLY, which forces the effect on, so nothing
         * here can force one.
         */
        public enum Result {
            DEFAULT, DO_NOT_APPLY
        }
    }

    /** Posted when an effect is added or its instance replaced. */
    public static class Added extends MobEffectEvent {
        public Added(LivingEntity living, MobEffectInstance newEffectInstance) {
            super(living, newEffectInstance);
        }
    }

    /** Posted when an effect runs out. */
    public static class Expired extends MobEffectEvent {
        public Expired(LivingEntity living, MobEffectInstance effectInstance) {
            super(living, effectInstance);
        }
    }
}
