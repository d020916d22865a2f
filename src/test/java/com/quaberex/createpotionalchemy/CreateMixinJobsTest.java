/*
 * Checks the potion behaviour added to Create machines and to the two compat mods. Each test
 * builds the machine or object in the dedicated-server host's overworld, feeds it fluids, items or
 * entities, ticks the server, and reads back tanks, output inventories, mob effects and names.
 * Helpers build mixed-potion compositions and fluid stacks, Create potion fluids, basins and
 * turning machines. Private basin and filter fields are reached by reflection. Each test uses its
 * own x coordinate from 50000 upward so that machines, drops and mobs stay apart, while all of
 * them share HOST and LEVEL.
 */
package com.quaberex.createpotionalchemy;

import com.jesz.createdieselgenerators.CDGEntityTypes;
import com.jesz.createdieselgenerators.content.tools.ChemicalSprayerProjectileEntity;
import com.quaberex.createpotionalchemy.neoforge.CompatFluidsNeoForge;
import com.quaberex.createpotionalchemy.neoforge.GasMotes;
import com.quaberex.createpotionalchemy.neoforge.GelData;
import com.quaberex.createpotionalchemy.neoforge.ModDataComponents;
import com.quaberex.createpotionalchemy.neoforge.ModItems;
import com.quaberex.createpotionalchemy.neoforge.ModPotions;
import com.quaberex.createpotionalchemy.neoforge.NeoForgeFluidStackAdapter;
import com.quaberex.createpotionalchemy.neoforge.PoolIntakeIdentity;
import com.quaberex.createpotionalchemy.neoforge.PotionDiscovery;
import com.quaberex.createpotionalchemy.neoforge.PotionSourceBlockEntity;
import com.quaberex.createpotionalchemy.potion.BottleType;
import com.quaberex.createpotionalchemy.potion.GasType;
import com.quaberex.createpotionalchemy.potion.MixedPotionBottleData;
import com.quaberex.createpotionalchemy.potion.MixedPotionBottling;
import com.quaberex.createpotionalchemy.potion.MixedPotionComposition;
import com.quaberex.createpotionalchemy.potion.MixedPotionComposition.Entry;
import com.quaberex.createpotionalchemy.potion.MixedPotionData;
import com.simibubi.create.AllBlocks;
import com.simibubi.create.content.fluids.FluidTransportBehaviour;
import com.simibubi.create.content.fluids.OpenEndedPipe;
import com.simibubi.create.content.fluids.pipes.SmartFluidPipeBlockEntity;
import com.simibubi.create.content.fluids.potion.PotionFluid;
import com.simibubi.create.content.fluids.tank.CreativeFluidTankBlockEntity.CreativeSmartFluidTank;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;
import com.simibubi.create.content.kinetics.fan.AirCurrent;
import com.simibubi.create.content.kinetics.fan.IAirCurrentSource;
import com.simibubi.create.content.processing.burner.BlazeBurnerBlock;
import com.simibubi.create.content.processing.basin.BasinBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;
import com.simibubi.create.foundation.blockEntity.behaviour.filtering.FilteringBehaviour;
import com.simibubi.create.foundation.blockEntity.behaviour.fluid.SmartFluidTankBehaviour;
import com.simibubi.create.foundation.item.SmartInventory;
import de.devin.pipesnphysics.engine.FluidPass;
import de.devin.pipesnphysics.engine.boundary.BoundaryColumn;
import de.devin.pipesnphysics.engine.probe.PipeProbe;
import net.createmod.catnip.math.BlockFace;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.fluids.capability.IFluidHandler.FluidAction;
import org.junit.jupiter.api.Test;
import standin.StandInServer;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The jobs of the Create and compat mixins, driven through the stand-in methods they hook (a mixer over a basin, a
 * drain, a spout, an open pipe end, a sprayer's hit …) on the launcher's server, with Diesel Generators and Pipes n
 * Physics marked loaded.
 */
@BootsAs(value = Dist.DEDICATED_SERVER, mods = {"createdieselgenerators", "pipesnphysics"})
class CreateMixinJobsTest {
    // The server boots with both compat mod ids marked loaded, matching @BootsAs, so their classes
    // and registries are available here.
    private static final StandInServer HOST = StandInServer.get(Dist.DEDICATED_SERVER,
            "createdieselgenerators", "pipesnphysics");
    private static final ServerLevel LEVEL = HOST.server.overworld();

    private static MixedPotionComposition mix(Entry... entries) {
        // Each entry counts as 250 mB, so two entries give a 500 mB composition. orElseThrow fails
        // the test if the composition is refused.
        return MixedPotionComposition.of(List.of(entries), 250 * entries.length).orElseThrow();
    }

    private static FluidStack mixed(int mb, BottleType type, Entry... entries) {
        // The composition becomes a payload for the bottle type, is wrapped as a tag, and is put
        // onto a mixed-potion fluid stack of the given size.
        return NeoForgeFluidStackAdapter.mixedPotionStack(mb, MixedPotionData.wrap(MixedPotionData.createPayload(type, mix(entries))));
    }

    private static FluidStack createPotion(Holder<Potion> potion, int mb) {
        // Builds a plain Create potion fluid with a regular bottle, which the Create machines
        // treat as a single potion.
        return PotionFluid.of(mb, new PotionContents(potion), PotionFluid.BottleType.REGULAR);
    }

    private static MixedPotionComposition composition(FluidStack fluid) {
        // Throws when the stack carries no mixed-potion composition in its custom data, so this
        // only suits stacks that have already been blended.
        return MixedPotionData.readComposition(NeoForgeFluidStackAdapter.customData(fluid)).orElseThrow();
    }

    private static IFluidHandler handlerAt(BlockPos pos) {
        // The null side asks for the handler without choosing a face.
        return LEVEL.getCapability(Capabilities.FluidHandler.BLOCK, pos, null);
    }

    private static BasinBlockEntity basin(BlockPos pos) {
        LEVEL.setBlockAndUpdate(pos, AllBlocks.BASIN.getDefaultState());
        // The cast relies on the basin state having just created its block entity here.
        return (BasinBlockEntity) LEVEL.getBlockEntity(pos);
    }

    /** A mixer or press two blocks above the basin, turning. */
    private static void runOver(BlockPos basin, net.minecraft.world.level.block.Block machine) {
        // The machine stands two blocks above the basin.
        LEVEL.setBlockAndUpdate(basin.above(2), machine.defaultBlockState());
        ((KineticBlockEntity) LEVEL.getBlockEntity(basin.above(2))).setSpeed(64);
    }

    private static SmartInventory outputs(BasinBlockEntity basin) throws ReflectiveOperationException {
        // The output inventory is private, so it is read by reflection; any reflection failure
        // surfaces as a test error.
        var field = BasinBlockEntity.class.getDeclaredField("outputInventory");
        field.setAccessible(true);
        return (SmartInventory) field.get(basin);
    }

    private static Mob spawnPig(double x, double y, double z) {
        Mob pig = EntityType.PIG.create(LEVEL);
        pig.setPos(x, y, z);
        LEVEL.addFreshEntity(pig);
        return pig;
    }

    private static ItemEntity drop(ItemStack stack, BlockPos at) {
        // Drops the item centred on the block at its lower edge, so it lands on whatever machine
        // is there.
        ItemEntity item = new ItemEntity(LEVEL, at.getX() + 0.5, at.getY(), at.getZ() + 0.5, stack);
        LEVEL.addFreshEntity(item);
        return item;
    }

    private static List<ItemStack> itemsAt(BlockPos at) {
        List<ItemStack> out = new ArrayList<>();
        // The box is just the one block, so only items resting in it are counted.
        for (ItemEntity item : LEVEL.getEntitiesOfClass(ItemEntity.class, new AABB(at))) out.add(item.getItem());
        return out;
    }

    @Test
    void aRunningMixerMixesTwoPotionsInTheBasinBelowIntoOne() {
        BlockPos at = new BlockPos(50000, 64, 0);
        basin(at);
        IFluidHandler tanks = handlerAt(at);
        // Each potion goes into its own input tank, so both fills are accepted in full.
        assertEquals(500, tanks.fill(createPotion(ModPotions.HASTE, 500), FluidAction.EXECUTE));
        assertEquals(500, tanks.fill(createPotion(ModPotions.GLOWING, 500), FluidAction.EXECUTE));
        LEVEL.setBlockAndUpdate(at.above(2), AllBlocks.MECHANICAL_MIXER.getDefaultState());
        HOST.tick(4);
        // The machine has no speed yet, so the first tank still holds its 500.
        assertEquals(500, tanks.getFluidInTank(0).getAmount(), "a still mixer does nothing");

        ((KineticBlockEntity) LEVEL.getBlockEntity(at.above(2))).setSpeed(64);
        HOST.tick(4);
        List<FluidStack> held = new ArrayList<>();
        // Only non-empty tanks are collected, so one entry means the two potions merged into a
        // single fluid.
        for (int i = 0; i < tanks.getTanks(); i++) if (!tanks.getFluidInTank(i).isEmpty()) held.add(tanks.getFluidInTank(i));
        assertEquals(1, held.size(), "the two potions became one fluid");
        assertTrue(CompatFluidsNeoForge.isMixedPotionFluid(held.get(0).getFluid()));
        assertEquals(2, composition(held.get(0)).entries().size());
    }

    @Test
    void aPressOverAColdBasinCondensesGelAndCompactsLiquidGel() throws ReflectiveOperationException {
        // A single speed entry of 250 mB; the same data must come back on the condensed gel.
        GelData data = GelData.fromEntries(List.of(new Entry("minecraft:speed", 0, 3600, 250)));
        BlockPos at = new BlockPos(50100, 64, 0);
        BasinBlockEntity gels = basin(at);
        ItemStack gel = new ItemStack(ModItems.GEL.get(), 8);
        gel.set(ModDataComponents.GEL_DATA.get(), data);
        gels.getInputInventory().insertItem(0, gel, false);
        runOver(at, AllBlocks.MECHANICAL_PRESS.get());
        // Eight gels fall short of the count the press needs.
        HOST.tick(4);
        assertTrue(outputs(gels).getStackInSlot(0).isEmpty(), "eight gels are not enough");
        // BasinGoggleDiagnosticsMixin: the goggles say why
        List<Component> tooltip = new ArrayList<>();
        assertTrue(gels.addToGoggleTooltip(tooltip, false));
        // The goggle tooltip reports the current count, and the assertion looks for "have 8".
        assertTrue(tooltip.stream().anyMatch(line -> line.getString().contains("have 8")));
        // One more gel brings the total to nine, enough for the press to act.
        gels.getInputInventory().insertItem(0, gel.copyWithCount(1), false);
        HOST.tick(4);
        ItemStack condensed = outputs(gels).getStackInSlot(0);
        assertTrue(condensed.is(ModItems.CONDENSED_GEL.get()));
        assertEquals(data, condensed.get(ModDataComponents.GEL_DATA.get()));
        assertTrue(gels.getInputInventory().getStackInSlot(0).isEmpty(), "the nine gels are used up");

        BlockPos liquidAt = new BlockPos(50110, 64, 0);
        BasinBlockEntity liquid = basin(liquidAt);
        CompoundTag payload = MixedPotionData.wrap(MixedPotionData.createPayload(BottleType.REGULAR,
                mix(new Entry("minecraft:speed", 0, 3600))));
        // 1000 mB of liquid gel, all of it pressed into a single gel block.
        handlerAt(liquidAt).fill(NeoForgeFluidStackAdapter.liquidGelStack(1000, payload), FluidAction.EXECUTE);
        runOver(liquidAt, AllBlocks.MECHANICAL_PRESS.get());
        HOST.tick(4);
        assertTrue(outputs(liquid).getStackInSlot(0).is(ModItems.GEL_BLOCK.get()));
        assertTrue(liquid.inputTank.getCapability().getFluidInTank(0).isEmpty(), "1000 mB went into the block");
    }

    @Test
    void aBasinTakesOneCarriedBabySlime() {
        BasinBlockEntity basin = basin(new BlockPos(50200, 64, 0));
        ItemStack baby = new ItemStack(ModItems.CARRIED_BABY_SLIME.get());
        // The copy carries a custom name, so it can never stack with the first one. The refusal is
        // therefore the basin's one-slime rule, not a stack limit.
        ItemStack named = baby.copy();
        named.set(DataComponents.CUSTOM_NAME, Component.literal("Blub"));
        assertTrue(basin.getInputInventory().insertItem(0, baby, false).isEmpty());
        // The full count of 1 is handed back, meaning the second slime was not taken.
        assertEquals(1, basin.getInputInventory().insertItem(1, named, false).getCount(), "a second one is refused");
    }

    @Test
    void aDrainEmptiesAMixedBottleAndAPotionIntoOneBlend() {
        BlockPos at = new BlockPos(50300, 64, 0);
        LEVEL.setBlockAndUpdate(at, AllBlocks.ITEM_DRAIN.getDefaultState());
        drop(MixedPotionBottling.bottle(BottleType.REGULAR, mix(new Entry("minecraft:speed", 0, 3600)), 250).orElseThrow(),
                at.above());
        drop(PotionContents.createItemStack(Items.POTION, ModPotions.GLOWING), at.above());
        // Both bottles are drained within three ticks, 250 + 250 = 500 mB.
        HOST.tick(3);
        FluidStack drained = handlerAt(at).getFluidInTank(0);
        assertEquals(500, drained.getAmount());
        assertTrue(CompatFluidsNeoForge.isMixedPotionFluid(drained.getFluid()), "the two became one mix");
        assertEquals(2, composition(drained).entries().size());
        // Only empty glass bottles may remain on the drain.
        assertTrue(itemsAt(at.above()).stream().allMatch(stack -> stack.is(Items.GLASS_BOTTLE)), "the bottles are left");
    }

    @Test
    void aDrainLeavesABottleWhoseGasCannotBlendWithItsTank() {
        BlockPos at = new BlockPos(50350, 64, 0);
        LEVEL.setBlockAndUpdate(at, AllBlocks.ITEM_DRAIN.getDefaultState());
        MixedPotionComposition speed = mix(new Entry("minecraft:speed", 0, 3600));
        // A dense gas bottle fills the empty tank with 250 mB.
        drop(MixedPotionBottling.bottle(BottleType.GAS, speed, 250, GasType.DENSE).orElseThrow(), at.above());
        HOST.tick(3);
        assertEquals(250, handlerAt(at).getFluidInTank(0).getAmount());
        drop(MixedPotionBottling.bottle(BottleType.GAS, speed, 250, GasType.EXPANDING).orElseThrow(), at.above());
        HOST.tick(3);
        // The expanding gas cannot blend with dense gas, so the tank stays at 250.
        assertEquals(250, handlerAt(at).getFluidInTank(0).getAmount(), "dense and expanding gas do not blend");
        assertTrue(itemsAt(at.above()).stream().anyMatch(MixedPotionBottleData::has), "so the second bottle stays full");
    }

    @Test
    void aHeatedMixerPutsThePrecursorInTheFreeOutputTankBesideAnotherFluid() throws ReflectiveOperationException {
        BlockPos at = new BlockPos(50380, 64, 0);
        // The kindled burner heats the basin above it.
        LEVEL.setBlockAndUpdate(at.below(), AllBlocks.BLAZE_BURNER.get().defaultBlockState()
                .setValue(BlazeBurnerBlock.HEAT_LEVEL, BlazeBurnerBlock.HeatLevel.KINDLED));
        BasinBlockEntity basin = basin(at);
        var field = BasinBlockEntity.class.getDeclaredField("outputTank");
        field.setAccessible(true);
        ((SmartFluidTankBehaviour) field.get(basin)).getPrimaryHandler().fill(new FluidStack(Fluids.WATER, 100), FluidAction.EXECUTE);
        IFluidHandler tanks = handlerAt(at);
        // A mundane base and a haste body go in, 250 mB each.
        assertEquals(250, tanks.fill(createPotion(Potions.MUNDANE, 250), FluidAction.EXECUTE));
        assertEquals(250, tanks.fill(createPotion(ModPotions.HASTE, 250), FluidAction.EXECUTE));
        runOver(at, AllBlocks.MECHANICAL_MIXER.get());
        HOST.tick(4);
        List<FluidStack> held = new ArrayList<>();
        for (int i = 0; i < tanks.getTanks(); i++) if (!tanks.getFluidInTank(i).isEmpty()) held.add(tanks.getFluidInTank(i));
        // The 500 mB input comes out as 250 mB of precursor, which sits beside the water.
        assertTrue(held.stream().anyMatch(f -> CompatFluidsNeoForge.isPrecursorFluid(f.getFluid()) && f.getAmount() == 250),
                "the mundane base and the haste body became precursor: " + held);
    }

    @Test
    void potionsPouredIntoASpoutBlendAndItBottlesTheMix() {
        // The spout is at y 66 and stone is placed at y 64, so the bottle dropped at y 65 lies
        // right under the spout.
        BlockPos at = new BlockPos(50400, 66, 0);
        LEVEL.setBlockAndUpdate(at.below(2), Blocks.STONE.defaultBlockState());
        LEVEL.setBlockAndUpdate(at, AllBlocks.SPOUT.getDefaultState());
        IFluidHandler spout = handlerAt(at);
        spout.fill(createPotion(ModPotions.HASTE, 250), FluidAction.EXECUTE);
        spout.fill(createPotion(ModPotions.GLOWING, 250), FluidAction.EXECUTE);
        // Two 250 mB pours have blended into a single mixed fluid in the spout's one tank.
        assertTrue(CompatFluidsNeoForge.isMixedPotionFluid(spout.getFluidInTank(0).getFluid()), "poured potions blend");
        drop(new ItemStack(Items.GLASS_BOTTLE), at.below());
        HOST.tick(2);
        ItemStack filled = itemsAt(at.below()).stream().filter(MixedPotionBottleData::has).findFirst().orElseThrow();
        assertEquals(2, MixedPotionBottleData.readComposition(filled).orElseThrow().entries().size());
        // 500 - 250 = 250 remains after one bottle is filled.
        assertEquals(250, spout.getFluidInTank(0).getAmount(), "one bottle's worth was drawn");
    }

    @Test
    void potionTanksBlendWhatIsPouredAndShowItToThePlayersBy() {
        // FluidTankBlockEntityMixin: a tank's handler blends; every 40 ticks the players by it discover its potion
        BlockPos at = new BlockPos(50500, 64, 0);
        LEVEL.setBlockAndUpdate(at, AllBlocks.FLUID_TANK.getDefaultState());
        IFluidHandler tank = handlerAt(at);
        tank.fill(createPotion(ModPotions.STURDY, 250), FluidAction.EXECUTE);
        ResourceLocation sturdy = ModPotions.STURDY.getKey().location();
        // The player moves two blocks from the tank, close enough to discover its potion.
        HOST.player.teleportTo(50502, 64, 0);
        assertNotEquals(PotionDiscovery.DISCOVERED, PotionDiscovery.state(HOST.player, sturdy));
        // 41 ticks make sure one 40-tick check has run.
        HOST.tick(41);
        assertEquals(PotionDiscovery.DISCOVERED, PotionDiscovery.state(HOST.player, sturdy));
        tank.fill(createPotion(ModPotions.GLOWING, 250), FluidAction.EXECUTE);
        assertEquals(2, composition(tank.getFluidInTank(0)).entries().size(), "two potions became one mix");

        // CreativeSmartFluidTankMixin: a creative tank's potion and a poured one blend into one mix
        CreativeSmartFluidTank creative = new CreativeSmartFluidTank(1000, fluid -> {});
        creative.fill(createPotion(ModPotions.HASTE, 1000), FluidAction.EXECUTE);
        creative.fill(createPotion(ModPotions.GLOWING, 250), FluidAction.EXECUTE);
        assertEquals(2, composition(creative.getFluid()).entries().size());
        // A creative tank keeps its amount, so after the blend it still reports 1000.
        assertEquals(1000, creative.getFluidAmount());
    }

    @Test
    void potionFluidsThroughAnOpenPipeEndKeepTheirIdentityAndName() {
        // OpenEndedPipeMixin: a Create potion poured from a pipe is placed as the mixed potion carrying its composition
        BlockPos end = new BlockPos(50600, 64, 0);
        // The pipe end faces up from this stone, so the pool forms in the block above it.
        LEVEL.setBlockAndUpdate(end, Blocks.STONE.defaultBlockState());
        OpenEndedPipe pipe = new OpenEndedPipe(new BlockFace(end, Direction.UP));
        // The pipe has to take stock of its source before it can place fluid.
        pipe.manageSource(LEVEL);
        // The false flag performs the placement instead of simulating it.
        assertTrue(pipe.provideFluidToSpace(createPotion(ModPotions.HASTE, 1000), false));
        BlockPos pool = pipe.getOutputPos();
        assertTrue(CompatFluidsNeoForge.isMixedPotionFluid(LEVEL.getFluidState(pool).getType()));
        // The pool block's entity keeps the payload. That payload is reused below as the expected
        // parked identity and as the liquid gel's formula.
        CompoundTag payload = ((PotionSourceBlockEntity) LEVEL.getBlockEntity(pool)).getPayload();
        assertEquals("minecraft:haste", MixedPotionData.readComposition(payload).orElseThrow().entries().get(0).effectId());

        // OpenEndFluidHandlerDrainProbeMixin: drawing another mix takes the pool, stamped as asked, and parks its identity
        FluidStack asked = mixed(1000, BottleType.REGULAR, new Entry("minecraft:jump_boost", 0, 3600));
        // A jump-boost mix is asked for while the pool holds haste. The drain hands back exactly
        // what was asked for, with matching components.
        FluidStack drawn = pipe.provideHandler().drain(asked, FluidAction.EXECUTE);
        assertEquals(1000, drawn.getAmount());
        assertTrue(FluidStack.isSameFluidSameComponents(asked, drawn));
        assertEquals(payload, PoolIntakeIdentity.peek(), "the pool's identity waits for the intake");

        // OpenEndFluidHandlerMixin: a splash potion poured out of the open end is drawn a splash's worth at a time
        assertEquals(8, pipe.provideHandler().fill(PotionFluid.of(100, new PotionContents(ModPotions.HASTE),
                PotionFluid.BottleType.SPLASH), FluidAction.EXECUTE));

        // PotionFluidNameMixin: liquid gel is named after its formula
        assertTrue(NeoForgeFluidStackAdapter.liquidGelStack(250, payload).getHoverName().getString().endsWith(" Gel"));
    }

    @Test
    void aSmartPipeFilteredByAPotionPullsTheMixesHoldingIt() throws ReflectiveOperationException {
        BlockPos at = new BlockPos(50650, 64, 0);
        LEVEL.setBlockAndUpdate(at, AllBlocks.SMART_FLUID_PIPE.getDefaultState());
        // The filter stack is private, so it is set by reflection to a luck potion.
        var slot = FilteringBehaviour.class.getDeclaredField("filter");
        slot.setAccessible(true);
        slot.set(BlockEntityBehaviour.get(LEVEL, at, FilteringBehaviour.TYPE),
                PotionContents.createItemStack(Items.POTION, Potions.LUCK));
        var pipe = (SmartFluidPipeBlockEntity.SmartPipeBehaviour) BlockEntityBehaviour.get(LEVEL, at, FluidTransportBehaviour.TYPE);
        // A mix is pulled when any of its entries matches the filter's potion; the second mix
        // lacks luck and is refused.
        assertTrue(pipe.canPullFluidFrom(mixed(500, BottleType.REGULAR, new Entry("minecraft:luck", 0, 6000),
                new Entry("minecraft:jump_boost", 0, 3600)), Blocks.AIR.defaultBlockState(), Direction.UP));
        assertFalse(pipe.canPullFluidFrom(mixed(250, BottleType.REGULAR, new Entry("minecraft:jump_boost", 0, 3600)),
                Blocks.AIR.defaultBlockState(), Direction.UP), "a mix without it does not pass");
    }

    @Test
    void aFansAirCurrentCarriesGasDownstream() {
        BlockPos fan = new BlockPos(50900, 64, 0);
        // This fan source sits at the fan position with speed 128, enough to drive the current
        // without a real fan block.
        AirCurrent current = new AirCurrent(new IAirCurrentSource() {
            public Level getAirCurrentWorld() {
                return LEVEL;
            }

            public BlockPos getAirCurrentPos() {
                return fan;
            }

            public float getSpeed() {
                return 128f;
            }
        });
        // The current's fields are set by hand: pushing east, up to 12 blocks, inside a
        // one-block-high box running x 50900 to 50912.
        current.direction = Direction.EAST;
        current.pushing = true;
        current.maxDistance = 12;
        current.bounds = new AABB(50900, 64, 0, 50912, 65, 1);
        // One pig stands 6.5 blocks downstream inside the current. The other stands 100 blocks
        // further east with its own gas and no fan.
        Mob downstream = spawnPig(50906.5, 64, 0.5);
        Mob stillAir = spawnPig(51006.5, 64, 0.5);
        MixedPotionComposition speed = mix(new Entry("minecraft:speed", 0, 3600));
        GasMotes.spawn(LEVEL, speed, 0xFFFFFFFF, 50900.5, 64.5, 0.5, 0, 0, 0);
        GasMotes.spawn(LEVEL, speed, 0xFFFFFFFF, 51000.5, 64.5, 0.5, 0, 0, 0);
        // The current is ticked by hand before each server tick, over 40 rounds.
        for (int i = 0; i < 40; i++) {
            current.tick();
            HOST.tick(1);
        }
        assertTrue(downstream.hasEffect(MobEffects.MOVEMENT_SPEED), "the fan blew the gas onto it");
        assertFalse(stillAir.hasEffect(MobEffects.MOVEMENT_SPEED), "without a fan the gas stays put");
    }

    @Test
    void aSprayedMixAppliesAtTheHit() {
        // cdg ChemicalSprayerProjectileEntityMixin: 250 mB of the sprayed mix is bottled and applied where it hits
        Mob target = spawnPig(50700.5, 64, 0.5);
        ChemicalSprayerProjectileEntity spray = CDGEntityTypes.CHEMICAL_SPRAYER_PROJECTILE.get().create(LEVEL);
        spray.stack = mixed(1000, BottleType.REGULAR, new Entry("minecraft:speed", 0, 3600));
        // The spray starts two blocks west of the pig and moves one block per tick east, so it
        // hits within the three ticks.
        spray.setPos(50698.5, 64.5, 0.5);
        spray.setDeltaMovement(new Vec3(1, 0, 0));
        LEVEL.addFreshEntity(spray);
        HOST.tick(3);
        assertTrue(spray.isRemoved(), "spent on the hit");
        assertTrue(target.hasEffect(MobEffects.MOVEMENT_SPEED));
    }

    @Test
    void pipesAndPhysicsTreatGasMixesAsGasAndGroupAllMixes() {
        FluidStack gas = mixed(250, BottleType.GAS, new Entry("minecraft:speed", 0, 3600));
        // PipeProbeGasMixin and FlowSolverBuoyancyMixin: a gas-bottle mix counts as gas and rises
        assertTrue(PipeProbe.isGas(gas));
        // A regular-bottle mix of the same entry is not gas, so the bottle type alone decides.
        assertFalse(PipeProbe.isGas(mixed(250, BottleType.REGULAR, new Entry("minecraft:speed", 0, 3600))));
        assertTrue(new FluidPass(LEVEL, gas).isRising());

        // FlowSolverParticipatesMixin: a tank holding another mix takes part in the mix's pass, water does not
        BlockPos at = new BlockPos(50800, 64, 0);
        LEVEL.setBlockAndUpdate(at, AllBlocks.FLUID_TANK.getDefaultState());
        // The tank holds a jump-boost mix, unlike the speed gas whose pass is tested.
        handlerAt(at).fill(mixed(250, BottleType.REGULAR, new Entry("minecraft:jump_boost", 0, 3600)), FluidAction.EXECUTE);
        // A one-block column holding any mix takes part in the mix's pass; the water pass below
        // leaves it out.
        assertTrue(new FluidPass(LEVEL, gas).participates(new BoundaryColumn(at, at)));
        assertFalse(new FluidPass(LEVEL, new FluidStack(net.minecraft.world.level.material.Fluids.WATER, 250))
                .participates(new BoundaryColumn(at, at)));
    }
}
