/*
 * Checks that, with no compatibility mod marked loaded, the mod still boots, none of its cannon,
 * sandwich-recipe or diesel-generator hooks register, and the centrifuge pushes its output
 * straight down a pipe. Both tests share one server level and one player from StandInServer.get().
 * Each test therefore works at its own far-apart x coordinate (9000 and 9100), so blocks and mobs
 * from one test stay out of the other. The helper place sets blocks the way a player would, so
 * placement logic runs as it does in play.
 */
package com.quaberex.createpotionalchemy;

import com.jesz.createdieselgenerators.CDGDataComponents;
import com.quaberex.createpotionalchemy.neoforge.CentrifugeBlockEntity;
import com.quaberex.createpotionalchemy.neoforge.CompatFluidsNeoForge;
import com.quaberex.createpotionalchemy.neoforge.ModBlocks;
import com.quaberex.createpotionalchemy.neoforge.ModPotions;
import com.quaberex.createpotionalchemy.neoforge.NeoForgeFluidStackAdapter;
import com.quaberex.createpotionalchemy.neoforge.PnpCentrifugeRouting;
import com.quaberex.createpotionalchemy.potion.BottleType;
import com.quaberex.createpotionalchemy.potion.GasType;
import com.quaberex.createpotionalchemy.potion.MixedPotionComposition;
import com.quaberex.createpotionalchemy.potion.MixedPotionComposition.Entry;
import com.quaberex.createpotionalchemy.potion.MixedPotionData;
import com.simibubi.create.AllBlocks;
import com.simibubi.create.content.fluids.potion.PotionFluid;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.PipeBlock;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.SimpleFluidContent;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import org.junit.jupiter.api.Test;
import rbasamoyai.createbigcannons.munitions.big_cannon.fluid_shell.EndFluidStack;
import rbasamoyai.createbigcannons.munitions.big_cannon.fluid_shell.FluidBlobEffectRegistry;
import standin.StandInServer;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** No compat mod loaded: none of their parts joins, and the mod runs as before. */
class CompatAbsentTest {
    /**
     * Fetched once for the class; no mods are named, which is the premise every assertion here
     * relies on.
     */
    private static final StandInServer HOST = StandInServer.get();
    private static final ServerLevel LEVEL = HOST.server.overworld();

    /**
     * Places the item's block at at by having the player use it on the block below. It lays stone
     * there first if that block is air, so the click has a solid face to hit. It fails the test
     * unless the expected block really appeared, and returns at.
     */
    private static BlockPos place(ItemLike item, BlockPos at) {
        BlockPos floor = at.below();
        if (LEVEL.getBlockState(floor).isAir()) LEVEL.setBlockAndUpdate(floor, Blocks.STONE.defaultBlockState());
        HOST.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item));
        // The hit is the top face (Direction.UP) of floor, so the block lands one above it, at at.
        HOST.player.getMainHandItem().getItem().useOn(new UseOnContext(HOST.player, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(floor), Direction.UP, floor, false)));
        // The cast assumes item is a block item; a plain item would throw ClassCastException here.
        assertTrue(LEVEL.getBlockState(at).is(((BlockItem) item.asItem()).getBlock()), "placed " + item);
        return at;
    }

    @Test
    void withNoCompatModLoadedNoneOfTheirPartsJoins() {
        // The mod itself must be present, otherwise the missing registrations below would prove
        // nothing.
        assertTrue(HOST.mods.containsKey(CreatePotionAlchemy.MOD_ID));
        assertFalse(BuiltInRegistries.BLOCK.containsKey(ResourceLocation.fromNamespaceAndPath(CreatePotionAlchemy.MOD_ID, "downburst_cluster_shell")));
        assertFalse(BuiltInRegistries.ITEM.containsKey(ResourceLocation.fromNamespaceAndPath(CreatePotionAlchemy.MOD_ID, "fluid_flak_round")));
        assertFalse(BuiltInRegistries.RECIPE_SERIALIZER.containsKey(
                ResourceLocation.fromNamespaceAndPath(CreatePotionAlchemy.MOD_ID, "mixed_potion_sandwich_spouting")));

        // A single speed entry sized to 250 mB; orElseThrow fails the test at once if the
        // composition is rejected.
        MixedPotionComposition mix = MixedPotionComposition.of(List.of(new Entry("minecraft:speed", 0, 2400)), 250).orElseThrow();
        FluidStack potion = NeoForgeFluidStackAdapter.mixedPotionStack(250, MixedPotionData.wrap(
                MixedPotionData.createPayload(BottleType.REGULAR, mix, GasType.REGULAR)));
        // The zombie gives a registered blob effect a real target, so a false result must come
        // from the missing handler and not from a missed hit.
        Monster zombie = EntityType.ZOMBIE.spawn(LEVEL, new BlockPos(9000, 64, 0), MobSpawnType.COMMAND);
        assertFalse(FluidBlobEffectRegistry.effectOnHitEntity(new EndFluidStack(potion.getFluid(), 250, potion.getComponentsPatch()),
                new EntityHitResult(zombie), LEVEL), "no blob effect without Create Big Cannons");

        // A bucket carrying the diesel-generator mod's fluid-contents component with a mixed
        // potion; with that mod absent, no listener should add lines, so the list must stay empty.
        ItemStack canister = new ItemStack(Items.BUCKET);
        canister.set(CDGDataComponents.FLUID_CONTENTS, SimpleFluidContent.copyOf(potion));
        List<Component> lines = new ArrayList<>();
        NeoForge.EVENT_BUS.post(new ItemTooltipEvent(canister, HOST.player, lines, Item.TooltipContext.of(LEVEL)));
        assertTrue(lines.isEmpty(), "no Diesel Generators tooltip: " + lines);
    }

    @Test
    void withoutPipesNPhysicsTheCentrifugePushesItsOutputDirectly() {
        // Centrifuge, pipe and tank sit in a row going east: the centrifuge at x, the pipe at x+1,
        // the tank at x+2.
        BlockPos pos = place(ModBlocks.CENTRIFUGE.get(), new BlockPos(9100, 64, 0));
        // a straight pipe joining the centrifuge to the tank, as the game connects it
        LEVEL.setBlockAndUpdate(pos.east(), AllBlocks.FLUID_PIPE.get().defaultBlockState()
                .setValue(PipeBlock.PROPERTY_BY_DIRECTION.get(Direction.WEST), true)
                .setValue(PipeBlock.PROPERTY_BY_DIRECTION.get(Direction.EAST), true));
        BlockPos tank = place(AllBlocks.FLUID_TANK.get(), pos.relative(Direction.EAST, 2));
        IFluidHandler top = LEVEL.getCapability(Capabilities.FluidHandler.BLOCK, pos.above(), Direction.UP);
        // 750 mB each of haste and glowing potion go in, 1500 mB in total for the centrifuge to
        // separate.
        top.fill(PotionFluid.of(750, new PotionContents(ModPotions.HASTE), PotionFluid.BottleType.REGULAR), IFluidHandler.FluidAction.EXECUTE);
        top.fill(PotionFluid.of(750, new PotionContents(ModPotions.GLOWING), PotionFluid.BottleType.REGULAR), IFluidHandler.FluidAction.EXECUTE);
        ((CentrifugeBlockEntity) LEVEL.getBlockEntity(pos)).setSpeed(256);
        HOST.tick(400);

        // Without the pipe mod the routing helper reports itself unavailable and holds no route,
        // so any output must have left by the direct push.
        assertFalse(PnpCentrifugeRouting.available());
        assertFalse(PnpCentrifugeRouting.hasRoute(pos), "no route is pinned");
        FluidStack held = LEVEL.getCapability(Capabilities.FluidHandler.BLOCK, tank, null).getFluidInTank(0);
        // both components went down the pipe, and the tank blends them again (FluidTankBlockEntityMixin)
        assertEquals(1500, held.getAmount(), "the components went down the pipe into the tank: " + held);
        // The tank holds the mod's mixed potion fluid, not either of the Create potions that went
        // in.
        assertTrue(CompatFluidsNeoForge.isMixedPotionFluid(held.getFluid()));
    }
}
