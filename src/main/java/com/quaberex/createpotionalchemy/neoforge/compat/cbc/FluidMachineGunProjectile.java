package com.quaberex.createpotionalchemy.neoforge.compat.cbc;

import com.quaberex.createpotionalchemy.potion.MixedPotionProcessor;

import java.util.Optional;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;

import rbasamoyai.createbigcannons.munitions.AbstractCannonProjectile;
import rbasamoyai.createbigcannons.munitions.ProjectileContext;
import rbasamoyai.createbigcannons.munitions.autocannon.bullet.MachineGunProjectile;
import rbasamoyai.createbigcannons.munitions.big_cannon.fluid_shell.EndFluidStack;

/**
 * A CBC machine-gun round carrying fluid payload. Impact runs CBC's normal
 * impact path, then splashes the potion payload at the hit location through
 * the shared {@link PotionPayload#burst}.
 */
public class FluidMachineGunProjectile extends MachineGunProjectile {

    /** MG fluid capacity in mB; the splash never uses more than this. */
    public static final int CAPACITY_MB = 25;

    /** Same transport as {@code FluidFlakProjectile.payload}. */
    private EndFluidStack payload = EndFluidStack.EMPTY;

    public FluidMachineGunProjectile(EntityType<? extends MachineGunProjectile> type, Level level) {
        super(type, level);
    }

    /** Payload assignment at fire time. */
    public void setPayload(EndFluidStack payload) {
        // Null becomes EMPTY; onImpact and save depend on the field never being null.
        this.payload = payload == null ? EndFluidStack.EMPTY : payload;
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // The payload is saved only while non-empty, so a round that already splashed persists no
        // payload.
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
    protected boolean onImpact(HitResult hit, AbstractCannonProjectile.ImpactResult impact, ProjectileContext context) {
        // CBC's own impact handling runs first; its return value is passed through unchanged
        // whether or not a splash happens.
        boolean result = super.onImpact(hit, impact, context);

        Optional<MixedPotionProcessor.Resolved> resolved = PotionPayload.resolve(this.payload);
        // No splash on the client or with an unresolvable payload; the normal impact result still
        // stands.
        if (resolved.isPresent() && this.level() instanceof ServerLevel server) {
            // Splashes at the hit point, with the amount clamped to 25 mB.
            PotionPayload.burst(server, hit.getLocation(), resolved.get(),
                    Math.min(this.payload.amount(), CAPACITY_MB), PotionPayload.MACHINE_GUN);
            // Clear the payload so a later impact doesn't splash again.
            this.payload = EndFluidStack.EMPTY;
        }
        return result;
    }
}
