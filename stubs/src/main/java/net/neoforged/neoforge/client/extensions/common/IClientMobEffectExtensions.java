// Stand-in for NeoForge's IClientMobEffectExtensions: how an effect shows on the client; by default it is listed.
package net.neoforged.neoforge.client.extensions.common;

import net.minecraft.world.effect.MobEffectInstance;

public interface IClientMobEffectExtensions {
    IClientMobEffectExtensions DEFAULT = new IClientMobEffectExtensions() { };

    static IClientMobEffectExtensions of(MobEffectInstance instance) {
        // Always DEFAULT here; NeoForge asks the instance's effect.
        return DEFAULT;
    }

    default boolean isVisibleInInventory(MobEffectInstance instance) {
        return instance.isVisible();
    }
}
