/*
 * Supplies AddonMixinPlugin with the mod id "createbigcannons" and the four mixin names that the
 * base plugin gates on that id.
 */
package com.quaberex.createpotionalchemy.neoforge.mixin.cbc;

import com.quaberex.createpotionalchemy.neoforge.mixin.AddonMixinPlugin;

import java.util.List;

public final class CbcMixinPlugin extends AddonMixinPlugin {

    @Override
    protected String modId() {
        return "createbigcannons";
    }

    @Override
    protected List<String> gatedMixins() {
        return List.of(
                "AbstractFluidShellBlockEntityMixin",
                "FluidShellBlockEntityMixin",
                "FluidShellProjectileMixin",
                "FluidShellTankAccessor"
        );
    }
}
