// Stand-in for Minecraft's InstantenousMobEffect: an effect that acts once, as healing and harming do.
package net.minecraft.world.effect;

public class InstantenousMobEffect extends MobEffect {
    public InstantenousMobEffect(MobEffectCategory category, int color) {
        super(category, color);
    }

    public boolean isInstantenous() {
        return true;
    }
}
