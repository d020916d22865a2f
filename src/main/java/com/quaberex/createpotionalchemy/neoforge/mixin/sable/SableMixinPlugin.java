package com.quaberex.createpotionalchemy.neoforge.mixin.sable;

import com.quaberex.createpotionalchemy.neoforge.mixin.AddonMixinPlugin;

import java.util.List;

/**
 * Gates the Sable render-dispatcher mixins on the {@code sable} mod.
 * Behaviour lives in {@link AddonMixinPlugin}; this supplies the gate.
 */
public final class SableMixinPlugin extends AddonMixinPlugin {
    @Override
    protected String modId() {
        // The mixins listed below are gated on this mod id.
        return "sable";
    }

    @Override
    protected List<String> gatedMixins() {
        // Both dispatcher variants are listed so fading stays consistent whichever renderer Sable
        // uses.
        return List.of(
                "VanillaSubLevelDispatcherMixin",
                "FancySubLevelDispatcherMixin"
        );
    }
}
