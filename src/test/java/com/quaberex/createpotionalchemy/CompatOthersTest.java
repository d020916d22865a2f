package com.quaberex.createpotionalchemy;

import com.jesz.createdieselgenerators.CDGDataComponents;
import com.quaberex.createpotionalchemy.neoforge.CentrifugeBlockEntity;
import com.quaberex.createpotionalchemy.neoforge.ModBlocks;
import com.quaberex.createpotionalchemy.neoforge.ModPotions;
import com.quaberex.createpotionalchemy.neoforge.NeoForgeFluidStackAdapter;
import com.quaberex.createpotionalchemy.neoforge.PnpCentrifugeRouting;
import com.quaberex.createpotionalchemy.potion.BottleType;
import com.quaberex.createpotionalchemy.potion.GasType;
import com.quaberex.createpotionalchemy.potion.MixedPotionBottleData;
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
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.PipeBlock;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.SimpleFluidContent;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import org.junit.jupiter.api.Test;
import someassemblyrequired.recipe.SandwichSpoutingRecipe;
import standin.StandInServer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

/** Some Assembly Required, Create Diesel Generators and Pipes n Physics marked loaded (they do not touch each other). */
@BootsAs(value = Dist.DEDICATED_SERVER, mods = {"someassemblyrequired", "createdieselgenerators", "pipesnphysics"})
class CompatOthersTest {
    private static final StandInServer HOST = StandInServer.get(Dist.DEDICATED_SERVER,
            "someassemblyrequired", "createdieselgenerators", "pipesnphysics");
    private static final ServerLevel LEVEL = HOST.server.overworld();

    private static FluidStack mixedPotion(int mb) {
        MixedPotionComposition mix = MixedPotionComposition.of(List.of(new Entry("minecraft:speed", 0, 2400),
                new Entry("minecraft:glowing", 0, 2400)), mb).orElseThrow();
        return NeoForgeFluidStackAdapter.mixedPotionStack(mb, MixedPotionData.wrap(
                MixedPotionData.createPayload(BottleType.REGULAR, mix, GasType.REGULAR)));
    }

    private static BlockPos place(ItemLike item, BlockPos at) {
        BlockPos floor = at.below();
        if (LEVEL.getBlockState(floor).isAir()) LEVEL.setBlockAndUpdate(floor, Blocks.STONE.defaultBlockState());
        HOST.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item));
        HOST.player.getMainHandItem().getItem().useOn(new UseOnContext(HOST.player, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(floor), Direction.UP, floor, false)));
        assertTrue(LEVEL.getBlockState(at).is(((BlockItem) item.asItem()).getBlock()), "placed " + item);
        return at;
    }

    @Test
    void sandwichSpoutingTurns250MbOfMixedPotionIntoABottle() {
        // loaded from the mod's data through its registered serializer, as Some Assembly Required is loaded
        SandwichSpoutingRecipe recipe = (SandwichSpoutingRecipe) HOST.server.getRecipeManager().byKey(
                ResourceLocation.fromNamespaceAndPath(CreatePotionAlchemy.MOD_ID, "mixed_potion_sandwich_spouting")).orElseThrow().value();
        assertEquals(SandwichSpoutingRecipe.TYPE, recipe.getType());

        FluidStack potion = mixedPotion(1000);
        assertTrue(recipe.matches(potion));
        assertEquals(250, recipe.getAmountRequired(potion));
        ItemStack bottle = recipe.assemble(potion);
        List<Entry> entries = MixedPotionBottleData.read(bottle);
        assertEquals(java.util.Set.of("minecraft:speed", "minecraft:glowing"), entries.stream().map(Entry::effectId).collect(java.util.stream.Collectors.toSet()));
        assertEquals(250, entries.stream().mapToInt(Entry::amountMb).sum(), "a bottle's worth of the mix");

        assertFalse(recipe.matches(new FluidStack(Fluids.WATER, 1000)), "plain water is not a mixed potion");
        assertFalse(recipe.matches(PotionFluid.of(1000, new PotionContents(ModPotions.HASTE), PotionFluid.BottleType.REGULAR)),
                "nor is a Create potion");
    }

    @Test
    void anItemHoldingMixedPotionGetsItsPotionTooltip() {
        ItemStack canister = new ItemStack(Items.BUCKET);
        canister.set(CDGDataComponents.FLUID_CONTENTS, SimpleFluidContent.copyOf(mixedPotion(1000)));
        List<Component> lines = new ArrayList<>();
        NeoForge.EVENT_BUS.post(new ItemTooltipEvent(canister, HOST.player, lines, Item.TooltipContext.of(LEVEL)));
        assertEquals(NeoForgeFluidStackAdapter.goggleLines(mixedPotion(1000)).stream().map(Component::getString).toList(),
                lines.stream().map(Component::getString).toList());
        assertTrue(lines.stream().anyMatch(l -> l.getString().contains("effect.minecraft.speed")), "names the effect: " + lines);

        List<Component> water = new ArrayList<>();
        ItemStack wet = new ItemStack(Items.BUCKET);
        wet.set(CDGDataComponents.FLUID_CONTENTS, SimpleFluidContent.copyOf(new FluidStack(Fluids.WATER, 1000)));
        NeoForge.EVENT_BUS.post(new ItemTooltipEvent(wet, HOST.player, water, Item.TooltipContext.of(LEVEL)));
        assertTrue(water.isEmpty(), "no potion lines for other fluids");
    }

    @Test
    void centrifugeOutputIsRoutedThroughThePipeNetwork() {
        BlockPos pos = place(ModBlocks.CENTRIFUGE.get(), new BlockPos(6000, 64, 0));
        // a straight pipe joining the centrifuge to the tank, as the game connects it
        LEVEL.setBlockAndUpdate(pos.east(), AllBlocks.FLUID_PIPE.get().defaultBlockState()
                .setValue(PipeBlock.PROPERTY_BY_DIRECTION.get(Direction.WEST), true)
                .setValue(PipeBlock.PROPERTY_BY_DIRECTION.get(Direction.EAST), true));
        BlockPos tank = place(AllBlocks.FLUID_TANK.get(), pos.relative(Direction.EAST, 2));
        IFluidHandler top = LEVEL.getCapability(Capabilities.FluidHandler.BLOCK, pos.above(), Direction.UP);
        top.fill(PotionFluid.of(750, new PotionContents(ModPotions.HASTE), PotionFluid.BottleType.REGULAR), IFluidHandler.FluidAction.EXECUTE);
        top.fill(PotionFluid.of(750, new PotionContents(ModPotions.GLOWING), PotionFluid.BottleType.REGULAR), IFluidHandler.FluidAction.EXECUTE);
        CentrifugeBlockEntity centrifuge = (CentrifugeBlockEntity) LEVEL.getBlockEntity(pos);
        centrifuge.setSpeed(256);
        HOST.tick(400);

        assertTrue(PnpCentrifugeRouting.available());
        assertTrue(PnpCentrifugeRouting.hasRoute(pos), "the front component is pinned to a tank of the network");
        assertTrue(PnpCentrifugeRouting.routeDescription(pos).endsWith(tank.toString()), PnpCentrifugeRouting.routeDescription(pos));
        assertTrue(LEVEL.getCapability(Capabilities.FluidHandler.BLOCK, tank, null).getFluidInTank(0).isEmpty(),
                "not pushed directly: the network moves it");
        FluidStack pulled = LEVEL.getCapability(Capabilities.FluidHandler.BLOCK, pos, Direction.EAST)
                .drain(50, IFluidHandler.FluidAction.EXECUTE);
        assertFalse(pulled.isEmpty(), "the routed component is given to the network");
    }
}
