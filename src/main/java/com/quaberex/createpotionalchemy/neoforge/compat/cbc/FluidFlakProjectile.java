package com.quaberex.createpotionalchemy.neoforge.compat.cbc;

import com.quaberex.createpotionalchemy.potion.MixedPotionProcessor;

import java.util.Optional;

import net.minecraft.core.Position;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import rbasamoyai.createbigcannons.munitions.autocannon.flak.FlakAutocannonProjectile;
import rbasamoyai.createbigcannons.munitions.big_cannon.fluid_shell.EndFluidStack;

/**
 * A CBC autocannon flak round carrying fluid payload. A round with a usable
 * potion payload splashes on detonation instead of bursting as flak; otherwise
 * it falls back to the normal flak detonation.
 *
 * <p>The splash uses the shared {@link PotionPayload#burst}.
 */
public class FluidFlakProjectile extends FlakAutocannonProjectile {

    /** Flak fluid capacity in mB; the burst never uses more than this. */
    public static final int CAPACITY_MB = 100;

    /** Same transport as {@code FluidDropMortarShellProjectile.payload}. */
    private EndFluidStack payload = EndFluidStack.EMPTY;

    public FluidFlakProjectile(EntityType<? extends FlakAutocannonProjectile> type, Level level) {
        super(type, level);
    }

    /** Payload assignment at fire time. */
    public void setPayload(EndFluidStack payload) {
        // Null is normalised to EMPTY, so later calls on the payload need no null check.
        this.payload = payload == null ? EndFluidStack.EMPTY : payload;
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Only a non-empty payload is written; absence on load means EMPTY.
        if (!this.payload.isEmpty())
            tag.put("cpa_payload", this.payload.writeTag(new CompoundTag(), this.level().registryAccess()));
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        if (tag.contains("cpa_payload"))
            this.payload = EndFluidStack.readTag(tag.getCompound("cpa_payload"), this.level().registryAccess());
    }

    @Override
    protected void detonate(Position pos) {
        Optional<MixedPotionProcessor.Resolved> resolved = PotionPayload.resolve(this.payload);
        // The splash replaces the flak burst, so the flak fragments only occur in this fallback.
        if (resolved.isEmpty() || !(this.level() instanceof ServerLevel server)) {
            super.detonate(pos);
            return;
        }
        // The amount is clamped to 100 mB, whatever the saved tag held.
        PotionPayload.burst(server, new Vec3(pos.x(), pos.y(), pos.z()),
                resolved.get(), Math.min(this.payload.amount(), CAPACITY_MB), PotionPayload.FLAK);
    }
}
