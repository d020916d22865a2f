/*
 * Supplies AddonMixinPlugin with the mod id "createdieselgenerators" and the three mixin names
 * that the base plugin gates on that id.
 */
package com.quaberex.createpotionalchemy.neoforge.mixin.cdg;

import com.quaberex.createpotionalchemy.neoforge.mixin.AddonMixinPlugin;

import java.util.List;

public final class CdgMixinPlugin extends AddonMixinPlugin {

    @Override
    protected String modId() {
        return "createdieselgenerators";
    }

    @Override
    protected List<String> gatedMixins() {
        return List.of(
                "CanisterBlockEntityMixin",
                "ChemicalSprayerProjectileEntityMixin",
                "OilBarrelBlockEntityMixin"
        );
    }
}
