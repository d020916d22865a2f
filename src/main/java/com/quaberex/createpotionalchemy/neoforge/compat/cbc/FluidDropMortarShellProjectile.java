package com.quaberex.createpotionalchemy.neoforge.compat.cbc;

import com.quaberex.createpotionalchemy.potion.MixedPotionProcessor;

import java.util.Optional;

import net.minecraft.core.Position;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import rbasamoyai.createbigcannons.munitions.big_cannon.drop_mortar_shell.DropMortarShellProjectile;
import rbasamoyai.createbigcannons.munitions.big_cannon.fluid_shell.EndFluidStack;

/**
 * A CBC drop-mortar shell carrying fluid payload. On detonation it runs the
 * shared {@link PotionPayload#burst} splash.
 *
 * <p>The fill is assigned at fire time by
 * {@link FluidDropMortarShellBlock#getDropMortarProjectile} via {@link #setPayload}
 * and travels as registry-aware nbt.
 */
public class FluidDropMortarShellProjectile extends DropMortarShellProjectile {

    /** Drop-mortar shell fluid capacity in mB; the burst never uses more than this. */
    public static final int CAPACITY_MB = 1000;

    private EndFluidStack payload = EndFluidStack.EMPTY;

    public FluidDropMortarShellProjectile(EntityType<? extends DropMortarShellProjectile> type, Level level) {
        super(type, level);
    }

    /** Payload assignment at fire time (see class doc). */
    public void setPayload(EndFluidStack payload) {
        // Null is normalised to EMPTY, keeping the field non-null for save and detonate.
        this.payload = payload == null ? EndFluidStack.EMPTY : payload;
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // An empty payload writes nothing; on load the missing key leaves the EMPTY default.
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
        // With no resolvable potion, or on the client, this behaves as a plain drop-mortar shell.
        if (resolved.isEmpty() || !(this.level() instanceof ServerLevel server)) {
            super.detonate(pos);
            return;
        }
        // The amount is clamped, so an oversized saved or injected fill still splashes at most
        // 1000 mB.
        PotionPayload.burst(server, new Vec3(pos.x(), pos.y(), pos.z()),
                resolved.get(), Math.min(this.payload.amount(), CAPACITY_MB), PotionPayload.MORTAR);
    }

    /** {@code DropMortarShellProjectile} renders by {@code getRenderedBlockState}, not an item. */
    public BlockState getRenderedBlockState() {
        return CBCMunitions.DROP_MORTAR_FLUID_SHELL.get().defaultBlockState();
    }
}
