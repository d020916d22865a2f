/*
 * Turns a CBC fluid shell into a cluster munition that splits its potion fill between bomblets.
 * setFluidStack mirrors each fill into payload, and the save methods carry it under "cpa_payload"
 * so it survives reloads. On detonate, if PotionPayload resolves the payload on a server, the
 * amount is divided by BOMBLETS and one bottle of that share is built. Each bomblet gets a copy of
 * that bottle and a velocity from the subclass's bombletVelocity, and smoke and a sound follow.
 * Otherwise the inherited fluid-shell detonation runs instead.
 */
package com.quaberex.createpotionalchemy.neoforge.compat.cbc;

import com.quaberex.createpotionalchemy.neoforge.MixedPotionProjectile;
import com.quaberex.createpotionalchemy.potion.MixedPotionComposition;
import com.quaberex.createpotionalchemy.potion.MixedPotionProcessor;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Position;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import rbasamoyai.createbigcannons.munitions.big_cannon.fluid_shell.EndFluidStack;
import rbasamoyai.createbigcannons.munitions.big_cannon.fluid_shell.FluidShellProjectile;

/**
 * Fluid cluster shells: a CBC fluid shell whose potion payload is split evenly
 * across {@value #BOMBLETS} bomblets. On burst it scatters one bottle of that
 * share per bomblet, each carrying the shell's impact stage.
 * The shape (and so the distribution pattern) is fixed by the concrete
 * {@link Downburst} / {@link Carpet} subclasses, not by the filling.
 */
public abstract class ClusterFluidShellProjectile extends FluidShellProjectile {

    /**
     * Used as both the share divisor and the spawn loop bound; Carpet divides by BOMBLETS - 1, so
     * this must stay above 1 or its spread becomes infinite or NaN.
     */
    protected static final int BOMBLETS = 8;

    /**
     * Kept so detonate can read the fill; never null, because the setter maps null to EMPTY.
     */
    protected EndFluidStack payload = EndFluidStack.EMPTY;

    protected ClusterFluidShellProjectile(EntityType<? extends FluidShellProjectile> type, Level level) {
        super(type, level);
    }

    @Override
    public void setFluidStack(EndFluidStack stack) {
        super.setFluidStack(stack);
        // Null becomes EMPTY so later isEmpty() and amount() calls have an object to work on.
        this.payload = stack == null ? EndFluidStack.EMPTY : stack;
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // An empty payload writes no key, so on load the field keeps its EMPTY default.
        if (!this.payload.isEmpty())
            tag.put("cpa_payload", this.payload.writeTag(new CompoundTag(), this.level().registryAccess()));
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // A tag without the key leaves the current payload untouched.
        if (tag.contains("cpa_payload"))
            this.payload = EndFluidStack.readTag(tag.getCompound("cpa_payload"), this.level().registryAccess());
    }

    @Override
    protected void detonate(Position pos) {
        Optional<MixedPotionProcessor.Resolved> resolved = PotionPayload.resolve(this.payload);
        // An unresolvable payload, or a client-side level, falls back to the plain CBC fluid-shell
        // burst.
        if (resolved.isEmpty() || !(this.level() instanceof ServerLevel server)) {
            super.detonate(pos);
            return;
        }

        Vec3 center = new Vec3(pos.x(), pos.y(), pos.z());
        // Divided as a double so small fills keep their fraction, e.g. 100 mB / 8 = 12.5 mB per
        // bomblet rather than 12.
        double share = this.payload.amount() / (double) BOMBLETS;
        MixedPotionComposition composition = resolved.get().composition();
        Optional<ItemStack> bottle = PotionPayload.bottleShare(composition, share);

        // If no bottle can be made for the share, no bomblets spawn, but the smoke and the sound
        // below still play.
        if (bottle.isPresent()) {
            for (int i = 0; i < BOMBLETS; i++) {
                Vec3 velocity = bombletVelocity(i, this.getDeltaMovement(), server);
                MixedPotionProjectile bomblet = new MixedPotionProjectile(server, center.x, center.y, center.z);
                // Each bomblet gets its own copy so no two entities hold the same ItemStack
                // instance.
                bomblet.setItem(bottle.get().copy());
                bomblet.setCustomImpact(PotionPayload.stageFor(resolved.get().bottleType(), PotionPayload.CLUSTER_BOMBLET));
                bomblet.setGravity(0.05);
                bomblet.setDeltaMovement(velocity);
                server.addFreshEntity(bomblet);
            }
        }

        // Forces full alpha and keeps only the RGB bits, e.g. 0x3F76E4 becomes 0xFF3F76E4.
        int color = 0xFF000000 | (composition.color() & 0x00FFFFFF);
        PotionPayload.smoke(server, center, color, 3.0);
        // A null player sends the explosion sound to every nearby listener.
        server.playSound(null, BlockPos.containing(center), SoundEvents.GENERIC_EXPLODE.value(),
                SoundSource.BLOCKS, 2.0F, 0.9F);
    }

    /**
     * Outgoing velocity of bomblet {@code index}, given the shell's velocity at
     * detonation. Shapes override this to produce their own pattern.
     */
    protected abstract Vec3 bombletVelocity(int index, Vec3 shellVelocity, ServerLevel server);

    /**
     * Downburst: a ring scattered radially outward with a slight push and hard
     * drops.
     */
    public static class Downburst extends ClusterFluidShellProjectile {
        public Downburst(EntityType<? extends FluidShellProjectile> type, Level level) {
            super(type, level);
        }

        @Override
        protected Vec3 bombletVelocity(int index, Vec3 shellVelocity, ServerLevel server) {
            // Spaces bomblets evenly round a circle, e.g. index 2 gives 2π·2/8 = π/2, plus up to
            // 0.4 rad of random jitter; the shell's own velocity is ignored.
            double angle = (Math.PI * 2.0) * index / BOMBLETS + server.random.nextDouble() * 0.4;
            // Horizontal speed falls in 0.25–0.45 and vertical speed in −0.45 to −0.65, so every
            // bomblet heads downward.
            double outward = 0.25 + server.random.nextDouble() * 0.2;
            double down = -0.45 - server.random.nextDouble() * 0.2;
            return new Vec3(Math.cos(angle) * outward, down, Math.sin(angle) * outward);
        }

        public BlockState getRenderedBlockState() {
            // Picks the block state this shell is drawn with.
            return CBCMunitions.DOWNBURST_CLUSTER_SHELL.get().defaultBlockState();
        }
    }

    /**
     * Carpet: a forward fan, tight near the aimpoint and strung out along the
     * shell's travel beyond it.
     */
    public static class Carpet extends ClusterFluidShellProjectile {
        public Carpet(EntityType<? extends FluidShellProjectile> type, Level level) {
            super(type, level);
        }

        @Override
        protected Vec3 bombletVelocity(int index, Vec3 shellVelocity, ServerLevel server) {
            // At a speed of 0.01 or less (squared length ≤ 1e-4) it aims straight down instead of
            // normalizing a near-zero vector.
            Vec3 forward = shellVelocity.lengthSqr() > 1.0e-4
                    ? shellVelocity.normalize()
                    : new Vec3(0.0, -1.0, 0.0);
            // Forward speed rises linearly with index, from 0.30 at index 0 to 1.05 at index 7, in
            // steps of about 0.107.
            double outward = 0.30 + 0.75 * index / (BOMBLETS - 1.0);
            // Horizontal perpendicular to travel; when forward is straight down this is a zero
            // vector, Vec3.normalize returns zero, and the sideways sway drops out.
            Vec3 crossBase = new Vec3(-forward.z, 0.0, forward.x).normalize();
            // Random sideways offset in the range [−0.08, 0.08).
            double sway = (server.random.nextDouble() - 0.5) * 0.16;
            return forward.scale(outward)
                    .add(crossBase.scale(sway))
                    .add(0.0, -0.10, 0.0);
        }

        public BlockState getRenderedBlockState() {
            // Picks the block state this shell is drawn with.
            return CBCMunitions.CARPET_CLUSTER_SHELL.get().defaultBlockState();
        }
    }
}
