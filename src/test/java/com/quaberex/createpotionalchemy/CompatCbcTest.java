/*
 * Boots a dedicated server with Create Big Cannons marked loaded and checks the two features that
 * then join: fluid shells and rounds with their fluid capabilities, and a potion effect for fluid
 * blobs. mixedPotion builds a speed-plus-glowing mixed potion stack that both tests use. The first
 * test fills items and a placed shell with it. The second hits zombies with it as a blob. Each
 * test works at its own coordinates on the shared level.
 */
package com.quaberex.createpotionalchemy;

import com.quaberex.createpotionalchemy.neoforge.CompatFluidsNeoForge;
import com.quaberex.createpotionalchemy.neoforge.NeoForgeFluidStackAdapter;
import com.quaberex.createpotionalchemy.neoforge.compat.cbc.CBCMunitions;
import com.quaberex.createpotionalchemy.potion.BottleType;
import com.quaberex.createpotionalchemy.potion.GasType;
import com.quaberex.createpotionalchemy.potion.MixedPotionComposition;
import com.quaberex.createpotionalchemy.potion.MixedPotionComposition.Entry;
import com.quaberex.createpotionalchemy.potion.MixedPotionData;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.core.Direction;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.fluids.capability.IFluidHandlerItem;
import org.junit.jupiter.api.Test;
import rbasamoyai.createbigcannons.munitions.big_cannon.fluid_shell.EndFluidStack;
import rbasamoyai.createbigcannons.munitions.big_cannon.fluid_shell.FluidBlobEffectRegistry;
import rbasamoyai.createbigcannons.munitions.config.MunitionPropertiesHandler;
import rbasamoyai.createbigcannons.index.CBCBlocks;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import standin.StandInServer;

import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** Create Big Cannons marked loaded: the start joins the fluid munitions and the fluid-blob delivery. */
@BootsAs(value = Dist.DEDICATED_SERVER, mods = "createbigcannons")
class CompatCbcTest {
    private static final StandInServer HOST = StandInServer.get(Dist.DEDICATED_SERVER, "createbigcannons");
    private static final ServerLevel LEVEL = HOST.server.overworld();

    /**
     * Builds mb millibuckets of a two-entry mixed potion (speed and glowing), with the composition
     * sized to the same mb; orElseThrow fails the test if it is rejected.
     */
    private static FluidStack mixedPotion(int mb) {
        MixedPotionComposition mix = MixedPotionComposition.of(List.of(new Entry("minecraft:speed", 0, 2400),
                new Entry("minecraft:glowing", 0, 2400)), mb).orElseThrow();
        return NeoForgeFluidStackAdapter.mixedPotionStack(mb, MixedPotionData.wrap(
                MixedPotionData.createPayload(BottleType.REGULAR, mix, GasType.REGULAR)));
    }

    @Test
    void fluidShellsAndRoundsAreRegisteredAndHoldPotion() {
        // Each of the three shell ids must exist as both a block and an item in the mod's
        // namespace.
        for (String id : List.of("downburst_cluster_shell", "carpet_cluster_shell", "drop_mortar_fluid_shell")) {
            ResourceLocation key = ResourceLocation.fromNamespaceAndPath(CreatePotionAlchemy.MOD_ID, id);
            assertTrue(BuiltInRegistries.BLOCK.containsKey(key), id);
            assertTrue(BuiltInRegistries.ITEM.containsKey(key), id);
        }
        // assertSame checks that the registry returns the exact object held by CBCMunitions, not
        // just some item under that name.
        assertSame(CBCMunitions.FLUID_FLAK_ROUND.get(), BuiltInRegistries.ITEM.get(
                ResourceLocation.fromNamespaceAndPath(CreatePotionAlchemy.MOD_ID, "fluid_flak_round")));
        assertSame(CBCMunitions.FLUID_MACHINE_GUN_ROUND.get(), BuiltInRegistries.ITEM.get(
                ResourceLocation.fromNamespaceAndPath(CreatePotionAlchemy.MOD_ID, "fluid_machine_gun_round")));
        // A non-null projectile handler for the flak entity shows that the munition property
        // handlers were joined at startup.
        assertNotNull(MunitionPropertiesHandler.getProjectileHandler(CBCMunitions.FLAK_ENTITY.get()), "property handlers joined");

        // the rounds and shells take potion through their item capability, each up to its own capacity
        IFluidHandlerItem round = new ItemStack(CBCMunitions.FLUID_MACHINE_GUN_ROUND.get()).getCapability(Capabilities.FluidHandler.ITEM);
        // The machine-gun round takes only 25 of the 250 mB offered; fill returns the amount it
        // accepted, not the amount offered.
        assertEquals(25, round.fill(mixedPotion(250), IFluidHandler.FluidAction.EXECUTE));
        IFluidHandlerItem cbcShell = new ItemStack(CBCBlocks.FLUID_SHELL.get()).getCapability(Capabilities.FluidHandler.ITEM);
        // The cannon mod's own fluid shell accepts the whole 250 mB of mixed potion.
        assertEquals(250, cbcShell.fill(mixedPotion(250), IFluidHandler.FluidAction.EXECUTE), "Create Big Cannons' own fluid shell too");
        // a placed cluster shell takes potion through its facing side only
        BlockPos shell = new BlockPos(3000, 64, 0);
        // Set directly in its default state, so the facing comes from that default; the test reads
        // it back instead of assuming a direction.
        LEVEL.setBlockAndUpdate(shell, CBCMunitions.DOWNBURST_CLUSTER_SHELL.get().defaultBlockState());
        Direction facing = LEVEL.getBlockState(shell).getValue(BlockStateProperties.FACING);
        assertEquals(250, LEVEL.getCapability(Capabilities.FluidHandler.BLOCK, shell, facing)
                .fill(mixedPotion(250), IFluidHandler.FluidAction.EXECUTE));
        // The opposite side yields no handler at all (null), not an empty one.
        assertNull(LEVEL.getCapability(Capabilities.FluidHandler.BLOCK, shell, facing.getOpposite()));
    }

    @Test
    void aFluidBlobOfMixedPotionHittingAnEntitySpraysThePotion() {
        // Zombies at 0, 3 and 30 blocks along x give one target that is hit, one inside the spray
        // and one outside it.
        BlockPos at = new BlockPos(3100, 64, 0);
        Monster hit = EntityType.ZOMBIE.spawn(LEVEL, at, MobSpawnType.COMMAND);
        Monster near = EntityType.ZOMBIE.spawn(LEVEL, at.offset(3, 0, 0), MobSpawnType.COMMAND);
        Monster far = EntityType.ZOMBIE.spawn(LEVEL, at.offset(30, 0, 0), MobSpawnType.COMMAND);
        FluidStack potion = mixedPotion(250);
        EndFluidStack blob = new EndFluidStack(potion.getFluid(), 250, potion.getComponentsPatch());

        // A true result means a registered blob effect handled the mixed potion.
        assertTrue(FluidBlobEffectRegistry.effectOnHitEntity(blob, new EntityHitResult(hit), LEVEL), "a potion blob effect is registered");
        assertTrue(hit.hasEffect(MobEffects.MOVEMENT_SPEED) && hit.hasEffect(MobEffects.GLOWING), "the hit entity gets the potion");
        assertTrue(near.hasEffect(MobEffects.MOVEMENT_SPEED), "the spray reaches what stands near");
        assertFalse(far.hasEffect(MobEffects.MOVEMENT_SPEED), "out of the spray");

        // a blob of plain water has no potion effect; a blob whose potion data is missing sprays nothing
        Monster other = EntityType.ZOMBIE.spawn(LEVEL, at.offset(0, 0, 60), MobSpawnType.COMMAND);
        // Water with an empty component patch has no potion, so no blob effect claims it and the
        // call returns false.
        assertFalse(FluidBlobEffectRegistry.effectOnHitEntity(new EndFluidStack(net.minecraft.world.level.material.Fluids.WATER, 250,
                net.minecraft.core.component.DataComponentPatch.EMPTY), new EntityHitResult(other), LEVEL));
        // The mixed potion fluid with an empty patch carries no composition, so hitting the block
        // under the zombie must spray nothing.
        FluidBlobEffectRegistry.effectOnHitBlock(new EndFluidStack(CompatFluidsNeoForge.mixedPotionSource(), 250,
                net.minecraft.core.component.DataComponentPatch.EMPTY),
                new BlockHitResult(Vec3.atCenterOf(at.offset(0, 0, 60)), Direction.UP, at.offset(0, 0, 60), false), LEVEL);
        assertFalse(other.hasEffect(MobEffects.MOVEMENT_SPEED), "no composition, no spray");
    }
}
