/*
 * Runs the mod's fluid machines in a live server world. Each test builds its blocks the way a
 * player would, pipes fluid in through the block fluid capability, advances the server with
 * HOST.tick and reads the results back through that same capability. HOST and LEVEL are static, so
 * every test shares one world. That is why each test builds at its own x coordinate, so machines
 * and tanks from different tests never touch. place() and useOn() drive player interactions, and
 * fluidAt() and potion() fill and inspect tanks. The checks cover the centrifuge, the distillation
 * tank with retort pipes, the catalyst chambers, the infusion manifold and the mixing cauldron.
 */
package com.quaberex.createpotionalchemy;

import com.quaberex.createpotionalchemy.neoforge.CatalystChamberBlock;
import com.quaberex.createpotionalchemy.neoforge.CatalystChamberBlockEntity;
import com.quaberex.createpotionalchemy.neoforge.CentrifugeBlockEntity;
import com.quaberex.createpotionalchemy.neoforge.CompatFluidsNeoForge;
import com.quaberex.createpotionalchemy.neoforge.InfusionManifoldBlock;
import com.quaberex.createpotionalchemy.neoforge.ModBlocks;
import com.quaberex.createpotionalchemy.neoforge.ModEffects;
import com.quaberex.createpotionalchemy.neoforge.ModPotions;
import com.quaberex.createpotionalchemy.neoforge.NeoForgeFluidStackAdapter;
import com.quaberex.createpotionalchemy.neoforge.RetortPipeBlockEntity;
import com.quaberex.createpotionalchemy.potion.BottleType;
import com.quaberex.createpotionalchemy.potion.GasType;
import com.quaberex.createpotionalchemy.potion.MixedPotionBottleData;
import com.quaberex.createpotionalchemy.potion.MixedPotionBottling;
import com.quaberex.createpotionalchemy.potion.MixedPotionComposition;
import com.quaberex.createpotionalchemy.potion.MixedPotionComposition.Entry;
import com.quaberex.createpotionalchemy.potion.MixedPotionData;
import com.quaberex.createpotionalchemy.potion.PotionTrigger;
import com.quaberex.createpotionalchemy.potion.TriggerBlockData;
import com.simibubi.create.AllBlocks;
import com.simibubi.create.content.fluids.potion.PotionFluid;
import com.simibubi.create.content.processing.burner.BlazeBurnerBlock;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import org.junit.jupiter.api.Test;
import standin.StandInServer;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** The core's machines, run on the launcher's server as a player would build and feed them. */
class MachineJobsTest {
    /**
     * The world is never reset between tests, so whatever one test builds stays in place for the
     * rest of the run.
     */
    private static final StandInServer HOST = StandInServer.get();
    private static final ServerLevel LEVEL = HOST.server.overworld();

    /** The player places the item's block at {@code at}, clicking the top of the block below it (stone if nothing is there). */
    private static BlockPos place(ItemLike item, BlockPos at) {
        // Placement clicks the top face of the block below, so that floor must be solid. Air is
        // replaced with stone first, and any block already there is left as it is.
        BlockPos floor = at.below();
        if (LEVEL.getBlockState(floor).isAir()) LEVEL.setBlockAndUpdate(floor, Blocks.STONE.defaultBlockState());
        HOST.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item));
        // Calling Item.useOn runs the BlockItem's own placement logic, including any extra half
        // such as the centrifuge's upper block, which the first test checks.
        HOST.player.getMainHandItem().getItem().useOn(new UseOnContext(HOST.player, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(floor), Direction.UP, floor, false)));
        // The cast assumes the item is a BlockItem, so any other item throws ClassCastException.
        // The assertion catches a placement that the item refused.
        assertTrue(LEVEL.getBlockState(at).is(((net.minecraft.world.item.BlockItem) item.asItem()).getBlock()), "placed " + item);
        return at;
    }

    /**
     * side may be null, which the tests use to read a tank's contents, while Direction.UP stands
     * for fluid arriving from above.
     */
    private static IFluidHandler fluidAt(BlockPos pos, Direction side) {
        return LEVEL.getCapability(Capabilities.FluidHandler.BLOCK, pos, side);
    }

    /**
     * Builds a Create potion fluid of the given mB as a regular (non-splash) bottle type. Two such
     * fluids with different potions are what the machines must blend or split.
     */
    private static FluidStack potion(net.minecraft.core.Holder<net.minecraft.world.item.alchemy.Potion> potion, int mb) {
        return PotionFluid.of(mb, new PotionContents(potion), PotionFluid.BottleType.REGULAR);
    }

    /**
     * Covers the full cycle: two potions blend into one 1500 mB mix, the mix spins only once the
     * speed is high enough, and the centrifuge returns each ingredient whole into the four side
     * tanks.
     */
    @Test
    void centrifugeSplitsAFullMixIntoItsPotions() {
        BlockPos pos = place(ModBlocks.CENTRIFUGE.get(), new BlockPos(0, 64, 0));
        // The centrifuge is two blocks tall, and its upper half is where these tests pipe fluid in
        // from above.
        assertTrue(LEVEL.getBlockState(pos.above()).is(ModBlocks.CENTRIFUGE.get()), "both halves placed");
        List<BlockPos> tanks = new ArrayList<>();
        // Direction.Plane.HORIZONTAL yields the four sides, so one Create fluid tank stands on
        // each side as an output target.
        for (Direction side : Direction.Plane.HORIZONTAL) tanks.add(place(AllBlocks.FLUID_TANK.get(), pos.relative(side)));

        IFluidHandler pipe = fluidAt(pos.above(), Direction.UP);
        // The second fill is accepted rather than refused, and it merges into the single tank
        // slot: 750 + 750 gives one 1500 mB mixed-potion fluid.
        assertEquals(750, pipe.fill(potion(ModPotions.HASTE, 750), IFluidHandler.FluidAction.EXECUTE));
        assertEquals(750, pipe.fill(potion(ModPotions.GLOWING, 750), IFluidHandler.FluidAction.EXECUTE));
        FluidStack mix = pipe.getFluidInTank(0);
        assertTrue(CompatFluidsNeoForge.isMixedPotionFluid(mix.getFluid()), "the two potions blend into one mix: " + mix);

        CentrifugeBlockEntity centrifuge = (CentrifugeBlockEntity) LEVEL.getBlockEntity(pos);
        // No speed has been set yet, so the first 60 ticks must leave it idle.
        HOST.tick(60);
        assertFalse(centrifuge.isSpinning(), "no spin without power");
        // Speed 64 stays idle even after 200 ticks, while 256 spins, so the threshold lies
        // somewhere between the two values.
        centrifuge.setSpeed(64);
        HOST.tick(200);
        assertFalse(centrifuge.isSpinning(), "too slow to spin");
        centrifuge.setSpeed(256);
        HOST.tick(400);

        // Only non-empty tanks are collected, because the order of the outputs across the four
        // sides is not fixed by the test.
        List<FluidStack> out = new ArrayList<>();
        for (BlockPos tank : tanks) {
            FluidStack held = fluidAt(tank, null).getFluidInTank(0);
            if (!held.isEmpty()) out.add(held);
        }
        assertTrue(centrifuge.getTank().getFluidInTank(0).isEmpty(), "the tank is emptied");
        // Each ingredient must come back at its full input amount, 750 mB of haste and 750 of
        // glowing, with nothing lost to the split.
        assertTrue(out.stream().anyMatch(f -> f.getAmount() == 750 && f.get(DataComponents.POTION_CONTENTS).is(ModPotions.HASTE)));
        assertTrue(out.stream().anyMatch(f -> f.getAmount() == 750 && f.get(DataComponents.POTION_CONTENTS).is(ModPotions.GLOWING)));

        // an impure mix also spins out its sludge (a quarter of it, by the default config)
        MixedPotionComposition dirty = MixedPotionComposition.of(List.of(new Entry("minecraft:haste", 0, 2400),
                new Entry("minecraft:glowing", 0, 2400)), 1500).orElseThrow();
        // The trailing true in createPayload is what makes this payload the impure mix described
        // in the comment above.
        assertEquals(1500, pipe.fill(NeoForgeFluidStackAdapter.mixedPotionStack(1500, MixedPotionData.wrap(
                MixedPotionData.createPayload(BottleType.REGULAR, dirty, GasType.REGULAR, true))), IFluidHandler.FluidAction.EXECUTE));
        HOST.tick(400);
        assertTrue(centrifuge.getTank().getFluidInTank(0).isEmpty(), "the tank is emptied again");
        // 375 = 1500 / 4, the quarter the comment names. The sludge is matched by identity against
        // sludgeSource().
        assertTrue(tanks.stream().map(t -> fluidAt(t, null).getFluidInTank(0))
                .anyMatch(f -> f.getFluid() == CompatFluidsNeoForge.sludgeSource() && f.getAmount() == 375), "sludge spun out");
    }

    /**
     * 500 haste + 500 glowing + 500 water makes 1500 mB. The water counts as its own output, and
     * the three outputs must add back up to the full 1500.
     */
    @Test
    void centrifugeServesTheWaterOfADilutedMix() {
        BlockPos pos = place(ModBlocks.CENTRIFUGE.get(), new BlockPos(10, 64, 0));
        List<BlockPos> tanks = new ArrayList<>();
        for (Direction side : Direction.Plane.HORIZONTAL) tanks.add(place(AllBlocks.FLUID_TANK.get(), pos.relative(side)));
        IFluidHandler pipe = fluidAt(pos.above(), Direction.UP);
        pipe.fill(potion(ModPotions.HASTE, 500), IFluidHandler.FluidAction.EXECUTE);
        pipe.fill(potion(ModPotions.GLOWING, 500), IFluidHandler.FluidAction.EXECUTE);
        // A plain water fill is taken into the mix rather than refused, so the mix becomes
        // diluted.
        assertEquals(500, pipe.fill(new FluidStack(Fluids.WATER, 500), IFluidHandler.FluidAction.EXECUTE), "water dilutes the mix");
        ((CentrifugeBlockEntity) LEVEL.getBlockEntity(pos)).setSpeed(256);
        HOST.tick(400);
        List<FluidStack> out = tanks.stream().map(t -> fluidAt(t, null).getFluidInTank(0)).filter(f -> !f.isEmpty()).toList();
        assertTrue(out.stream().anyMatch(f -> f.getFluid() == Fluids.WATER && f.getAmount() == 500), "the water is served: " + out);
        // The sum check shows that nothing vanished or doubled: 500 + 500 + 500 = 1500.
        assertEquals(1500, out.stream().mapToInt(FluidStack::getAmount).sum());
    }

    /**
     * Uses only two output tanks, and fills through the lower half from above, which these asserts
     * show also accepts fluid.
     */
    @Test
    void centrifugeSpinsAPartMixOnlyOnARedstonePulseRefusesInputWhileSpinningAndPassesAPlainPotionWhole() {
        BlockPos pos = place(ModBlocks.CENTRIFUGE.get(), new BlockPos(20, 64, 0));
        BlockPos tank = place(AllBlocks.FLUID_TANK.get(), pos.east());
        BlockPos other = place(AllBlocks.FLUID_TANK.get(), pos.north());
        CentrifugeBlockEntity centrifuge = (CentrifugeBlockEntity) LEVEL.getBlockEntity(pos);
        centrifuge.setSpeed(256);
        IFluidHandler pipe = fluidAt(pos, Direction.UP);
        pipe.fill(potion(ModPotions.HASTE, 250), IFluidHandler.FluidAction.EXECUTE);
        pipe.fill(potion(ModPotions.GLOWING, 250), IFluidHandler.FluidAction.EXECUTE);
        // 500 mB is a partial fill, unlike the 1500 mB that spins on its own in the first test.
        HOST.tick(60);
        assertFalse(centrifuge.isSpinning(), "a part-full mix waits");
        // A redstone block beside the centrifuge powers it. Two ticks let the update reach it
        // before spinning is checked.
        LEVEL.setBlockAndUpdate(pos.west(), Blocks.REDSTONE_BLOCK.defaultBlockState());
        HOST.tick(2);
        assertTrue(centrifuge.isSpinning(), "a redstone pulse spins it anyway");
        // While it is spinning, fill returns 0 and no part of the 250 mB is taken.
        assertEquals(0, pipe.fill(potion(ModPotions.HASTE, 250), IFluidHandler.FluidAction.EXECUTE), "no input while spinning");
        HOST.tick(300);
        assertTrue(centrifuge.getTank().getFluidInTank(0).isEmpty(), "and splits it");
        // The split may go to either tank, so only the total is checked: 250 + 250 = 500.
        assertEquals(500, fluidAt(tank, null).getFluidInTank(0).getAmount() + fluidAt(other, null).getFluidInTank(0).getAmount());
        // Removing the redstone block and the north tank leaves the east tank as the only output.
        // Asking to drain 8000 mB empties whatever that tank holds.
        LEVEL.removeBlock(pos.west(), false);
        LEVEL.removeBlock(other, false);
        fluidAt(tank, null).drain(8000, IFluidHandler.FluidAction.EXECUTE);

        // a full tank of one plain potion has nothing to split: it is passed on whole, unspun
        assertEquals(1500, pipe.fill(potion(ModPotions.HASTE, 1500), IFluidHandler.FluidAction.EXECUTE));
        // A single plain potion must not start a spin even at full volume, which is checked two
        // ticks after the fill.
        HOST.tick(2);
        assertFalse(centrifuge.isSpinning());
        HOST.tick(200);
        FluidStack out = fluidAt(tank, null).getFluidInTank(0);
        // All 1500 mB arrive in the one remaining tank as haste, unchanged.
        assertEquals(1500, out.getAmount());
        assertTrue(out.get(DataComponents.POTION_CONTENTS).is(ModPotions.HASTE));
    }

    /**
     * A blaze burner feeds a distillation tank, with two stacked retort pipes above it and a
     * receiving tank placed only later. Vapor rises only once the burner is lit and something
     * above can take it.
     */
    @Test
    void heatedPrecursorBoilsIntoVaporThatRisesThroughRetortPipes() {
        BlockPos burner = new BlockPos(40, 64, 0);
        // The burner's default state is set directly rather than placed by the player, and the
        // first asserts show that this state gives no heat.
        LEVEL.setBlockAndUpdate(burner, AllBlocks.BLAZE_BURNER.get().defaultBlockState());
        BlockPos still = place(ModBlocks.DISTILLATION_TANK.get(), burner.above());
        BlockPos pipe = place(ModBlocks.RETORT_PIPE.get(), still.above());
        place(ModBlocks.RETORT_PIPE.get(), pipe.above());

        // A single haste entry over 1000 mB, stored as precursor fluid rather than as a mixed
        // potion.
        MixedPotionComposition haste = MixedPotionComposition.of(List.of(new Entry("minecraft:haste", 0, 2400)), 1000).orElseThrow();
        FluidStack precursor = NeoForgeFluidStackAdapter.precursorStack(1000,
                MixedPotionData.wrap(MixedPotionData.createPayload(BottleType.REGULAR, haste)));
        assertEquals(1000, fluidAt(still, Direction.UP).fill(precursor, IFluidHandler.FluidAction.EXECUTE));
        HOST.tick(20);
        assertEquals(1000, fluidAt(still, null).getFluidInTank(0).getAmount(), "an unlit burner gives no heat");

        LEVEL.setBlockAndUpdate(burner, AllBlocks.BLAZE_BURNER.get().defaultBlockState()
                .setValue(BlazeBurnerBlock.HEAT_LEVEL, BlazeBurnerBlock.HeatLevel.KINDLED));
        HOST.tick(20);
        // Lit but with nothing to receive the vapor, the still keeps all 1000 mB.
        assertEquals(1000, fluidAt(still, null).getFluidInTank(0).getAmount(), "with nothing to take the vapor, it waits");
        // pipe.above(2) sits directly on top of the second retort pipe.
        BlockPos receiver = place(AllBlocks.FLUID_TANK.get(), pipe.above(2));
        HOST.tick(20);
        FluidStack vapor = fluidAt(receiver, null).getFluidInTank(0);
        assertTrue(CompatFluidsNeoForge.isVaporFluid(vapor.getFluid()), "vapor reached the tank above: " + vapor);
        // Boiling is one to one: if 200 mB of vapor arrived, the still must hold 800.
        assertEquals(1000 - vapor.getAmount(), fluidAt(still, null).getFluidInTank(0).getAmount(), "boiled mB for mB");
        assertFalse(MixedPotionData.readImpure(NeoForgeFluidStackAdapter.customData(vapor)), "retort pipes keep it pure");
        assertTrue(((RetortPipeBlockEntity) LEVEL.getBlockEntity(pipe)).isFlowActive(), "the pipe shows the flow");
    }

    /** The player right-clicks the block at {@code pos} with the stack in hand. */
    private static void useOn(BlockPos pos, ItemStack held) {
        HOST.player.setItemInHand(InteractionHand.MAIN_HAND, held);
        LEVEL.getBlockState(pos).useItemOn(held, LEVEL, HOST.player, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
    }

    /**
     * Reads the seal from the custom data of the fluid in the chamber's tank. The result is empty
     * when that fluid carries no seal.
     */
    private static java.util.Optional<TriggerBlockData.Seal> sealOf(BlockPos chamber) {
        return TriggerBlockData.readSeal(NeoForgeFluidStackAdapter.customData(fluidAt(chamber, Direction.UP).getFluidInTank(0)));
    }

    /**
     * Sugar in a plain chamber seals haste behind the sprinting trigger in On mode. A lily pad
     * works only in the astral chamber, in While mode. An empty hand takes the catalyst back, and
     * milk strips the seal.
     */
    @Test
    void catalystChamberSealsPipedPotionBehindItsTrigger() {
        BlockPos chamber = place(ModBlocks.CATALYST_CHAMBER.get(), new BlockPos(80, 64, 0));
        useOn(chamber, new ItemStack(Items.SUGAR, 3));
        // The whole stack of three sugar goes in, not just one item.
        assertTrue(HOST.player.getMainHandItem().isEmpty(), "the sugar goes in as the catalyst");
        assertEquals(1000, fluidAt(chamber, Direction.UP).fill(potion(ModPotions.HASTE, 1000), IFluidHandler.FluidAction.EXECUTE));
        TriggerBlockData.Seal seal = sealOf(chamber).orElseThrow();
        assertEquals(PotionTrigger.SPRINTING, seal.trigger());
        assertFalse(seal.whileMode(), "a plain chamber seals in On mode");
        assertTrue(LEVEL.getBlockState(chamber).getValue(CatalystChamberBlock.LIT), "armed chamber glows");
        List<net.minecraft.network.chat.Component> goggles = new ArrayList<>();
        ((CatalystChamberBlockEntity) LEVEL.getBlockEntity(chamber)).addToGoggleTooltip(goggles, false);
        // The first goggle line is compared as English text after strip(), so this check depends
        // on the English language strings.
        assertEquals("Fluid Container Info", goggles.get(0).getString().strip(), "the goggles read in English");

        // the astral chamber seals in While mode, and so takes a While-only trigger the plain one cannot use
        BlockPos astral = place(ModBlocks.ASTRAL_CATALYST_CHAMBER.get(), new BlockPos(84, 64, 0));
        // Each chamber sits four blocks apart on x, so the three never affect each other.
        useOn(astral, new ItemStack(Items.LILY_PAD));
        fluidAt(astral, Direction.UP).fill(potion(ModPotions.HASTE, 1000), IFluidHandler.FluidAction.EXECUTE);
        seal = sealOf(astral).orElseThrow();
        assertEquals(PotionTrigger.RAIN, seal.trigger());
        assertTrue(seal.whileMode());
        BlockPos plain = place(ModBlocks.CATALYST_CHAMBER.get(), new BlockPos(88, 64, 0));
        useOn(plain, new ItemStack(Items.LILY_PAD));
        fluidAt(plain, Direction.UP).fill(potion(ModPotions.HASTE, 1000), IFluidHandler.FluidAction.EXECUTE);
        assertTrue(sealOf(plain).isEmpty(), "a While-only catalyst does nothing in a plain chamber");

        // a milk bucket dissolves the seal again
        useOn(chamber, ItemStack.EMPTY);
        LEVEL.getBlockState(chamber).useWithoutItem(LEVEL, HOST.player, new BlockHitResult(Vec3.atCenterOf(chamber), Direction.UP, chamber, false));
        assertTrue(HOST.player.getMainHandItem().is(Items.SUGAR), "an empty hand takes the catalyst back");
        useOn(chamber, new ItemStack(Items.MILK_BUCKET));
        assertTrue(sealOf(chamber).isEmpty(), "milk strips the seal");
    }

    /**
     * Three 500 mB potions give a 1500 mB blend. One zombie stands 3 blocks out and another 20
     * blocks out. Only while powered does each 20-tick wait dose the near one, and each dose costs
     * 5 mB.
     */
    @Test
    void enabledInfusionManifoldDosesTheEntitiesInReachEveryPulse() {
        BlockPos manifold = place(ModBlocks.INFUSION_MANIFOLD.get(), new BlockPos(120, 64, 0));
        IFluidHandler pipe = fluidAt(manifold, Direction.UP);
        pipe.fill(potion(ModPotions.GILLS, 500), IFluidHandler.FluidAction.EXECUTE);
        pipe.fill(potion(ModPotions.WARMTH, 500), IFluidHandler.FluidAction.EXECUTE);
        pipe.fill(potion(ModPotions.HASTE, 500), IFluidHandler.FluidAction.EXECUTE);
        Monster near = EntityType.ZOMBIE.spawn(LEVEL, manifold.offset(3, 0, 0), MobSpawnType.COMMAND);
        Monster far = EntityType.ZOMBIE.spawn(LEVEL, manifold.offset(20, 0, 0), MobSpawnType.COMMAND);
        // 40 unpowered ticks must pass without any dose.
        HOST.tick(40);
        assertFalse(near.hasEffect(ModEffects.GILLS), "idle without a signal");

        LEVEL.setBlockAndUpdate(manifold.west(), Blocks.REDSTONE_BLOCK.defaultBlockState());
        // ENABLED is read right after setBlockAndUpdate, with no tick in between, so the neighbour
        // update alone flips it.
        assertTrue(LEVEL.getBlockState(manifold).getValue(InfusionManifoldBlock.ENABLED));
        HOST.tick(20);
        assertTrue(near.hasEffect(ModEffects.GILLS) && near.hasEffect(ModEffects.WARMTH), "the crew gets the blend");
        // DIG_SPEED is haste's effect. Haste is in the tank but must not be passed on.
        assertFalse(near.hasEffect(MobEffects.DIG_SPEED), "only crew effects are shared");
        assertFalse(far.hasEffect(ModEffects.GILLS), "out of reach");
        // Only the near zombie is dosed, so 1500 - 5 = 1495.
        assertEquals(1495, pipe.getFluidInTank(0).getAmount(), "5 mB per dosed entity");
        HOST.tick(20);
        // A second 20-tick wait takes exactly one more dose: 1495 - 5 = 1490.
        assertEquals(1490, pipe.getFluidInTank(0).getAmount(), "and again on the next pulse");
        LEVEL.removeBlock(manifold.west(), false);
        HOST.tick(40);
        assertEquals(1490, pipe.getFluidInTank(0).getAmount(), "switched off, it stops");
    }

    /**
     * Two poured potion bottles of 250 mB each make a 500 mB two-entry mix. A bucket draws nothing
     * from a pool that is not full. Each glass bottle draws 250 mB, and once the pool is empty it
     * turns back into a vanilla cauldron.
     */
    @Test
    void mixingCauldronMixesPouredPotionsAndBottlesTheMixUntilEmpty() {
        BlockPos pool = place(ModBlocks.MIXING_CAULDRON.get(), new BlockPos(160, 64, 0));
        // The inventory is cleared so that the bottles handed back can be found, and so that no
        // older mixed bottle is picked up by mistake.
        HOST.player.getInventory().clearContent();
        useOn(pool, PotionContents.createItemStack(Items.POTION, ModPotions.HASTE));
        useOn(pool, PotionContents.createItemStack(Items.POTION, ModPotions.GLOWING));
        FluidStack mix = fluidAt(pool, Direction.UP).getFluidInTank(0);
        assertEquals(500, mix.getAmount());
        assertEquals(2, MixedPotionData.readComposition(NeoForgeFluidStackAdapter.customData(mix)).orElseThrow().entries().size());
        assertTrue(HOST.player.getMainHandItem().is(Items.GLASS_BOTTLE), "the emptied bottle comes back");
        useOn(pool, new ItemStack(Items.BUCKET));
        assertEquals(500, fluidAt(pool, Direction.UP).getFluidInTank(0).getAmount(), "a bucket draws only from a full pool");

        // The same two-bottle stack is used twice. The block takes one bottle from it per use, so
        // after the second use it is empty.
        ItemStack empties = new ItemStack(Items.GLASS_BOTTLE, 2);
        HOST.player.getInventory().clearContent();
        useOn(pool, empties);
        // The filled bottle lands in the inventory rather than in the hand, so it is searched for
        // there.
        ItemStack drawn = HOST.player.getInventory().items.stream().filter(MixedPotionBottleData::has).findFirst().orElseThrow();
        assertEquals(2, MixedPotionBottleData.read(drawn).size(), "the bottle carries both effects");
        assertEquals(250, fluidAt(pool, Direction.UP).getFluidInTank(0).getAmount());
        // A tick runs before the block check, so the change back to a cauldron is checked only
        // after any pending update.
        HOST.tick(1);
        assertTrue(LEVEL.getBlockState(pool).is(ModBlocks.MIXING_CAULDRON.get()), "still a pool while it holds potion");
        useOn(pool, empties);
        assertTrue(empties.isEmpty());
        HOST.tick(1);
        assertTrue(LEVEL.getBlockState(pool).is(Blocks.CAULDRON), "emptied, it is a cauldron again");
    }

    /**
     * 900 + 250 = 1150 is more than the pool holds, so the dropped 250 mB bottle must stay whole
     * rather than be poured in part.
     */
    @Test
    void aBottleDroppedIntoANearlyFullPoolStaysFull() {
        BlockPos pool = place(ModBlocks.MIXING_CAULDRON.get(), new BlockPos(164, 64, 0));
        assertEquals(900, fluidAt(pool, Direction.UP).fill(potion(ModPotions.HASTE, 900), IFluidHandler.FluidAction.EXECUTE));
        MixedPotionComposition speed = MixedPotionComposition.of(List.of(new Entry("minecraft:speed", 0, 3600)), 250).orElseThrow();
        // The bottle is spawned as an item entity at the pool's centre, as if it had been thrown
        // in.
        ItemEntity bottle = new ItemEntity(LEVEL, pool.getX() + 0.5, pool.getY() + 0.5, pool.getZ() + 0.5,
                MixedPotionBottling.bottle(BottleType.REGULAR, speed, 250).orElseThrow());
        LEVEL.addFreshEntity(bottle);
        // Ten ticks give the entity time to fall into the pool and be handled there.
        HOST.tick(10);
        assertEquals(900, fluidAt(pool, Direction.UP).getFluidInTank(0).getAmount(), "250 mB do not fit in the 100 left");
        assertTrue(MixedPotionBottleData.has(bottle.getItem()), "so the bottle is not poured");
    }
}
