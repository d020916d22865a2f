package com.quaberex.createpotionalchemy.neoforge.mixin.pnp;

import com.quaberex.createpotionalchemy.neoforge.mixin.AddonMixinPlugin;

import java.util.List;

/**
 * Gates the Pipes 'N Physics integration mixins on the {@code pipesnphysics} mod.
 * Behaviour lives in {@link AddonMixinPlugin}; this supplies the gate.
 */
public final class PnpMixinPlugin extends AddonMixinPlugin {
    @Override
    protected String modId() {
        // The mixins listed below are gated on this mod id.
        return "pipesnphysics";
    }

    @Override
    protected List<String> gatedMixins() {
        // Entries are simple class names in this package and must match them exactly.
        return List.of(
                "FlowSolverParticipatesMixin",
                "FlowSolverBuoyancyMixin",
                "FlowSolverGroupingMixin",
                "PipeProbeGasMixin",
                "BoundaryColumnDrinkPotionMixin"
        );
    }
}
