/*
 * Drives the mod's placed blocks through the entry points the game itself uses. Block items are
 * placed with useOn, blocks are clicked through useItemOn with the empty-hand fallback, blocks are
 * broken through the player's game mode, and time passes through HOST.tick. Every test shares one
 * server level and one player, so each test works at its own far-apart X coordinate, and
 * resetPlayer clears effects, inventory and hand before each one. Assertions then read block
 * states, block entity contents, dropped item entities and the player's inventory to check
 * catalysts, vials, fuel, poured potion, item data kept through breaking, two-block placement, oil
 * films and gas clouds.
 */
package com.quaberex.createpotionalchemy;

import com.quaberex.createpotionalchemy.neoforge.CatalystChamberBlock;
import com.quaberex.createpotionalchemy.neoforge.CatalystChamberBlockEntity;
import com.quaberex.createpotionalchemy.neoforge.CentrifugeBlock;
import com.quaberex.createpotionalchemy.neoforge.ColoredFroglightBlockEntity;
import com.quaberex.createpotionalchemy.neoforge.GelBlockEntity;
import com.quaberex.createpotionalchemy.neoforge.GelData;
import com.quaberex.createpotionalchemy.neoforge.GlassBlowerBlock;
import com.quaberex.createpotionalchemy.neoforge.GlassBlowerBlockEntity;
import com.quaberex.createpotionalchemy.neoforge.LingeringGasManager;
import com.quaberex.createpotionalchemy.neoforge.MixingCauldronBlockEntity;
import com.quaberex.createpotionalchemy.neoforge.ModBlocks;
import com.quaberex.createpotionalchemy.neoforge.ModDataComponents;
import com.quaberex.createpotionalchemy.neoforge.ModItems;
import com.quaberex.createpotionalchemy.neoforge.NeoForgeFluidStackAdapter;
import com.quaberex.createpotionalchemy.neoforge.OilSlickBlock;
import com.quaberex.createpotionalchemy.neoforge.OilSlickBlockEntity;
import com.quaberex.createpotionalchemy.neoforge.VialRackBlock;
import com.quaberex.createpotionalchemy.neoforge.VialRackBlockEntity;
import com.quaberex.createpotionalchemy.potion.BottleType;
import com.quaberex.createpotionalchemy.potion.MixedPotionBottling;
import com.quaberex.createpotionalchemy.potion.MixedPotionComposition;
import com.quaberex.createpotionalchemy.potion.MixedPotionComposition.Entry;
import com.quaberex.createpotionalchemy.potion.MixedPotionData;
import com.quaberex.createpotionalchemy.potion.PotionTrigger;
import com.quaberex.createpotionalchemy.potion.TriggerBlockData;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import standin.StandInServer;

import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** The core's placed blocks, oil slicks and gas clouds, through the registered blocks and items. */
class CoreBlocksTest {
    /**
     * One server and one level serve every test in the class, and blocks or entities left by one
     * test stay for the next, which is why each test picks coordinates of its own.
     */
    private static final StandInServer HOST = StandInServer.get();
    private static final ServerLevel LEVEL = HOST.server.overworld();
    private static final InteractionHand HAND = InteractionHand.MAIN_HAND;

    /**
     * Runs before each test because the player is static and shared: without it, regeneration or
     * night vision from one test, or items handed back into the inventory, would leak into the
     * next test's hasEffect and inventoryCount checks.
     */
    @BeforeEach
    void resetPlayer() {
        HOST.player.removeAllEffects();
        HOST.player.getInventory().clearContent();
        HOST.player.setItemInHand(HAND, ItemStack.EMPTY);
    }

    /**
     * Builds a composition with a single entry for the given effect; orElseThrow makes the test
     * fail at once if MixedPotionComposition.of rejects the input, instead of carrying an empty
     * value forward.
     */
    private static MixedPotionComposition potion(String effect) {
        return MixedPotionComposition.of(List.of(new Entry(effect, 0, 3600)), 1000).orElseThrow();
    }

    /**
     * Aims at the centre of pos on its top face. The test cells are air, which vanilla placement
     * treats as replaceable, so placing with this hit puts the block into pos itself rather than
     * into the cell above.
     */
    private static BlockHitResult hit(BlockPos pos) {
        return new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false);
    }

    /** Places the block item at pos, as the player using it on that cell. */
    private static InteractionResult place(ItemStack stack, BlockPos pos) {
        // UseOnContext reads the item from the player's hand, so the stack has to be put there
        // first; placement then shrinks this same stack object, which lets callers check its count
        // afterwards.
        HOST.player.setItemInHand(HAND, stack);
        return stack.getItem().useOn(new UseOnContext(HOST.player, HAND, hit(pos)));
    }

    /** Uses the held stack on the block, falling back to the empty-hand use as the game does. */
    private static void click(BlockPos pos, ItemStack held) {
        // Setting the hand discards whatever was held before, so items a block hands back are
        // counted with inventoryCount rather than read from the hand.
        HOST.player.setItemInHand(HAND, held);
        BlockState state = LEVEL.getBlockState(pos);
        // Only PASS_TO_DEFAULT_BLOCK_INTERACTION falls through to the empty-hand use; any other
        // result, acceptance or refusal, ends the click, so a refused item is not also treated as
        // an empty-hand click.
        if (state.useItemOn(held, LEVEL, HOST.player, HAND, hit(pos)) == ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION) {
            state.useWithoutItem(LEVEL, HOST.player, hit(pos));
        }
    }

    /**
     * Collects item entities in the cell grown by one block each way, a 3x3x3 box; since test
     * positions are far apart, drops from other tests are not picked up.
     */
    private static List<ItemStack> dropsAt(BlockPos pos) {
        return LEVEL.getEntitiesOfClass(ItemEntity.class, new AABB(pos).inflate(1.0)).stream().map(ItemEntity::getItem).toList();
    }

    /**
     * Sums the counts of every stack of item over all inventory slots, the hand slot included, so
     * a returned item is found in whichever slot it was inserted into.
     */
    private static int inventoryCount(Item item) {
        int n = 0;
        for (int i = 0; i < HOST.player.getInventory().getContainerSize(); i++) {
            ItemStack s = HOST.player.getInventory().getItem(i);
            if (s.is(item)) n += s.getCount();
        }
        return n;
    }

    /**
     * Spawns the zombie centred on the cell horizontally with its feet at the cell's bottom, so it
     * stands on whatever block is below.
     */
    private static Monster zombieAt(BlockPos pos) {
        Monster zombie = EntityType.ZOMBIE.create(LEVEL);
        zombie.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
        LEVEL.addFreshEntity(zombie);
        return zombie;
    }

    @Test
    void catalystChamberVialRackGlassBlowerAndCauldronTakeWhatTheyAreGiven() {
        // The four blocks are set three cells apart along X, so each has its own cell and
        // surroundings.
        BlockPos chamberAt = new BlockPos(5000, 64, 0);
        place(new ItemStack(ModItems.CATALYST_CHAMBER.get()), chamberAt);
        ItemStack flint = new ItemStack(Items.FLINT);
        // The asserted empty stack shows that the click moved the held flint stack itself into the
        // chamber.
        click(chamberAt, flint);
        assertTrue(flint.isEmpty(), "the catalyst went in");
        // The fluid handler is taken from the top side. LIT is checked only after this fill; the
        // last test shows that a catalyst with no fluid leaves the chamber unlit.
        var tank = LEVEL.getCapability(Capabilities.FluidHandler.BLOCK, chamberAt, Direction.UP);
        tank.fill(NeoForgeFluidStackAdapter.mixedPotionStack(250, MixedPotionData.wrap(
                MixedPotionData.createPayload(BottleType.REGULAR, potion("minecraft:speed")))), IFluidHandler.FluidAction.EXECUTE);
        CatalystChamberBlockEntity chamber = (CatalystChamberBlockEntity) LEVEL.getBlockEntity(chamberAt);
        // With flint as catalyst, the stored fluid's custom data now carries a seal whose trigger
        // is STRIKE.
        assertEquals(PotionTrigger.STRIKE, TriggerBlockData.readSeal(NeoForgeFluidStackAdapter.customData(chamber.storedFluid()))
                .orElseThrow().trigger(), "the potion passing through is sealed behind the catalyst's trigger");
        assertTrue(LEVEL.getBlockState(chamberAt).getValue(CatalystChamberBlock.LIT));
        // The held flint stack is empty by now, so this is an empty-hand use, and the one flint
        // counted next is the one the chamber hands back.
        click(chamberAt, ItemStack.EMPTY);
        assertEquals(1, inventoryCount(Items.FLINT), "an empty hand takes the catalyst back");

        BlockPos rackAt = chamberAt.offset(3, 0, 0);
        place(new ItemStack(ModItems.VIAL_RACK.get()), rackAt);
        // A stack of two vials: one goes into slot 0 and one stays in hand.
        click(rackAt, new ItemStack(ModItems.VIAL.get(), 2));
        VialRackBlockEntity rack = (VialRackBlockEntity) LEVEL.getBlockEntity(rackAt);
        assertTrue(rack.vial(0).is(ModItems.VIAL.get()));
        assertEquals(1, HOST.player.getItemInHand(HAND).getCount(), "one vial per use");
        // Clicking with an empty hand replaces the leftover vial in hand, so the single vial
        // counted afterwards is the one taken from the rack; a lastFilled of -1 means no slot
        // holds a vial.
        click(rackAt, ItemStack.EMPTY);
        assertEquals(-1, rack.lastFilled());
        assertEquals(1, inventoryCount(ModItems.VIAL.get()));

        BlockPos blowerAt = chamberAt.offset(6, 0, 0);
        place(new ItemStack(ModItems.GLASS_BLOWER.get()), blowerAt);
        GlassBlowerBlockEntity kiln = (GlassBlowerBlockEntity) LEVEL.getBlockEntity(blowerAt);
        // The slots are filled directly instead of by clicks; after one tick the blower has burned
        // one of its two coal, leaving 1, and shows LIT.
        kiln.setItem(GlassBlowerBlockEntity.SLOT_INPUT, new ItemStack(Items.TINTED_GLASS));
        kiln.setItem(GlassBlowerBlockEntity.SLOT_FUEL, new ItemStack(Items.COAL, 2));
        HOST.tick(1);
        assertTrue(LEVEL.getBlockState(blowerAt).getValue(GlassBlowerBlock.LIT), "lit by its fuel");
        assertEquals(1, kiln.getItem(GlassBlowerBlockEntity.SLOT_FUEL).getCount());

        BlockPos cauldronAt = chamberAt.offset(9, 0, 0);
        place(new ItemStack(ModItems.MIXING_CAULDRON.get()), cauldronAt);
        ItemStack bottle = MixedPotionBottling.bottle(BottleType.REGULAR, potion("minecraft:jump_boost"), 250).orElseThrow();
        // Pouring a 250 bottle empties the bottle item and leaves exactly 250 in the cauldron's
        // contents, so the whole bottle moves across.
        click(cauldronAt, bottle);
        assertTrue(bottle.isEmpty(), "the potion was poured");
        assertEquals(250, ((MixingCauldronBlockEntity) LEVEL.getBlockEntity(cauldronAt)).contents().getAmount());
    }

    @Test
    void gelBlockAndFroglightKeepTheirItemDataWhenPlacedAndBroken() {
        BlockPos gelAt = new BlockPos(5100, 64, 0);
        // Two entries with different fourth values; GelData is compared by equality after placing
        // and after breaking, so a change to either entry on the way through fails the test.
        GelData gel = GelData.fromEntries(List.of(new Entry("minecraft:speed", 0, 3600, 300), new Entry("minecraft:jump_boost", 0, 3600, 700)));
        ItemStack gelItem = new ItemStack(ModItems.GEL_BLOCK.get());
        gelItem.set(ModDataComponents.GEL_DATA.get(), gel);
        // Placing copies the item's GEL_DATA component into the block entity.
        place(gelItem, gelAt);
        assertEquals(gel, ((GelBlockEntity) LEVEL.getBlockEntity(gelAt)).data());
        // destroyBlock returns true when the block was broken; its drop is then looked for around
        // the cell.
        assertTrue(HOST.player.gameMode.destroyBlock(gelAt));
        List<ItemStack> gelDrops = dropsAt(gelAt);
        // Exactly one drop carrying the same data, so breaking neither loses the data nor yields a
        // second item.
        assertEquals(1, gelDrops.size(), "the block itself, once");
        assertEquals(gel, gelDrops.get(0).get(ModDataComponents.GEL_DATA.get()));

        BlockPos lampAt = gelAt.offset(4, 0, 0);
        ItemStack lamp = new ItemStack(ModItems.COLORED_FROGLIGHT.get());
        // An ARGB colour int that has to come back unchanged from the block entity and from the
        // dropped item.
        lamp.set(ModDataComponents.FROGLIGHT_COLOR.get(), 0xFF22AA33);
        place(lamp, lampAt);
        assertEquals(0xFF22AA33, ((ColoredFroglightBlockEntity) LEVEL.getBlockEntity(lampAt)).colorArgb());
        HOST.player.gameMode.destroyBlock(lampAt);
        List<ItemStack> lampDrops = dropsAt(lampAt);
        assertEquals(1, lampDrops.size());
        assertEquals(0xFF22AA33, lampDrops.get(0).get(ModDataComponents.FROGLIGHT_COLOR.get()));
    }

    @Test
    void centrifugeHalvesArePlacedAndBrokenTogether() {
        BlockPos lower = new BlockPos(5200, 64, 0);
        BlockPos upper = lower.above();
        // Placing at lower also fills the cell above with the UPPER half.
        place(new ItemStack(ModItems.CENTRIFUGE.get()), lower);
        assertEquals(DoubleBlockHalf.LOWER, LEVEL.getBlockState(lower).getValue(CentrifugeBlock.HALF));
        assertEquals(DoubleBlockHalf.UPPER, LEVEL.getBlockState(upper).getValue(CentrifugeBlock.HALF));
        HOST.player.gameMode.destroyBlock(lower);
        assertTrue(LEVEL.getBlockState(upper).isAir(), "breaking the lower half takes the upper");

        // Reuses lower, which is air again after the first break took both halves.
        place(new ItemStack(ModItems.CENTRIFUGE.get()), lower);
        HOST.player.gameMode.destroyBlock(upper);
        assertTrue(LEVEL.getBlockState(lower).isAir(), "breaking the upper half takes the lower");

        // no room above: nothing is placed and the item is kept
        LEVEL.setBlockAndUpdate(upper, Blocks.STONE.defaultBlockState());
        ItemStack item = new ItemStack(ModItems.CENTRIFUGE.get());
        // FAIL is returned and the stack count stays 1, so a failed placement consumes nothing.
        assertEquals(InteractionResult.FAIL, place(item, lower));
        assertTrue(LEVEL.getBlockState(lower).isAir());
        assertEquals(1, item.getCount());
    }

    @Test
    void anOilSlickDosesWhatWalksIntoItAndIsUsedUp() {
        BlockPos floor = new BlockPos(5300, 64, 0);
        BlockPos slick = floor.above();
        // Stone under the slick cell carries the film; stone under the west cell gives the zombie
        // ground to stand on before it walks in.
        LEVEL.setBlockAndUpdate(floor, Blocks.STONE.defaultBlockState());
        LEVEL.setBlockAndUpdate(floor.west(), Blocks.STONE.defaultBlockState());
        ItemStack oil = MixedPotionBottling.bottle(BottleType.OIL, potion("minecraft:regeneration"), 250).orElseThrow();
        // film is called directly with an oil bottle; the next assertion shows it lays an
        // OIL_SLICK block in the slick cell.
        OilSlickBlock.film(LEVEL, slick, oil);
        assertTrue(LEVEL.getBlockState(slick).is(ModBlocks.OIL_SLICK.get()));

        // The zombie starts one cell west of the film, and a tick there leaves it undosed, so the
        // film acts only on what is in its own cell.
        Monster walker = zombieAt(slick.west());
        HOST.tick(1);
        assertFalse(walker.hasEffect(MobEffects.REGENERATION), "not yet in the film");
        // Moving one block east along X puts the zombie into the slick cell; the next tick both
        // doses it and removes the film.
        walker.move(MoverType.SELF, new Vec3(1, 0, 0));
        HOST.tick(1);
        assertTrue(walker.hasEffect(MobEffects.REGENERATION));
        assertTrue(LEVEL.getBlockState(slick).isAir(), "the film is used up");
    }

    @Test
    void aLingeringGasCloudSpreadsWithinItsBudgetAndDosesWhoStandsInIt() {
        BlockPos anchor = new BlockPos(5400, 100, 0);
        Monster standing = zombieAt(anchor);
        // A budget of 10 at an open anchor high up at Y 100, away from the blocks placed by other
        // tests.
        LingeringGasManager.seed(LEVEL, anchor, potion("minecraft:night_vision"), 0xFF00FF00, 10, 200);
        // Twenty ticks let the cloud spread before its cells are counted.
        HOST.tick(20);
        int cells = 0;
        // Scans a 9x9x9 cube, four cells each way around the anchor, 729 cells. Each cell box is
        // deflated by 0.25 so it does not reach the faces it shares with neighbouring cells.
        for (BlockPos p : BlockPos.betweenClosed(anchor.offset(-4, -4, -4), anchor.offset(4, 4, 4))) {
            if (LingeringGasManager.touchesActiveCloud(LEVEL, new AABB(p).deflate(0.25))) cells++;
        }
        // Ten cells out of 729 scanned, so a spread past the budget would show up as a higher
        // count.
        assertEquals(10, cells, "the cloud fills exactly its budget");
        assertTrue(standing.hasEffect(MobEffects.NIGHT_VISION), "dosed once a second");
    }

    @Test
    void oilFilmNeedsADryCellOverASturdyFloorAndRecoatsAnExistingFilm() {
        ItemStack oil = MixedPotionBottling.bottle(BottleType.OIL, potion("minecraft:regeneration"), 250).orElseThrow();
        // Nothing is placed under overAir, so the film has no floor.
        BlockPos overAir = new BlockPos(5500, 64, 0);
        OilSlickBlock.film(LEVEL, overAir, oil);
        assertTrue(LEVEL.getBlockState(overAir).isAir(), "no floor, no film");

        BlockPos wet = overAir.offset(2, 0, 0);
        LEVEL.setBlockAndUpdate(wet.below(), Blocks.STONE.defaultBlockState());
        // Stone floor but water in the cell itself: the cell is not dry, and the water stays.
        LEVEL.setBlockAndUpdate(wet, Blocks.WATER.defaultBlockState());
        OilSlickBlock.film(LEVEL, wet, oil);
        assertTrue(LEVEL.getBlockState(wet).is(Blocks.WATER), "a film does not float on water");

        BlockPos dry = overAir.offset(4, 0, 0);
        LEVEL.setBlockAndUpdate(dry.below(), Blocks.STONE.defaultBlockState());
        // An empty stack lays nothing, even over a floor.
        OilSlickBlock.film(LEVEL, dry, ItemStack.EMPTY);
        assertTrue(LEVEL.getBlockState(dry).isAir(), "an empty bottle lays nothing");
        OilSlickBlock.film(LEVEL, dry, oil);
        // Filming the same cell a second time with speed oil replaces the regeneration entries
        // instead of adding to them, leaving speed alone.
        OilSlickBlock.film(LEVEL, dry, MixedPotionBottling.bottle(BottleType.OIL, potion("minecraft:speed"), 250).orElseThrow());
        var entries = ((OilSlickBlockEntity) LEVEL.getBlockEntity(dry)).getEntries();
        assertEquals(List.of("minecraft:speed"), entries.stream().map(Entry::effectId).toList(), "recoated with the new oil");

        // Removing the floor through setBlockAndUpdate sends a neighbour update, and the film is
        // gone at once, with no tick in between.
        LEVEL.setBlockAndUpdate(dry.below(), Blocks.AIR.defaultBlockState());
        assertTrue(LEVEL.getBlockState(dry).isAir(), "a film that loses its floor is gone");
    }

    @Test
    void gasSeedsNothingWithoutACompositionOrAnOpenCellAndMovesOffAClosedAnchor() {
        BlockPos base = new BlockPos(5600, 100, 0);
        // A null composition must seed nothing.
        LingeringGasManager.seed(LEVEL, base, null, 0xFFFFFFFF, 10, 200);

        BlockPos buried = base.offset(10, 0, 0);
        LEVEL.setBlockAndUpdate(buried, Blocks.STONE.defaultBlockState());
        // Stone in the anchor and in all six face neighbours leaves no open cell for the cloud to
        // move into.
        for (Direction d : Direction.values()) LEVEL.setBlockAndUpdate(buried.relative(d), Blocks.STONE.defaultBlockState());
        LingeringGasManager.seed(LEVEL, buried, potion("minecraft:speed"), 0xFFFFFFFF, 10, 200);

        BlockPos capped = base.offset(20, 0, 0);
        LEVEL.setBlockAndUpdate(capped, Blocks.STONE.defaultBlockState());
        // Only the anchor itself is stone, with a budget of 1, so the single cell has to go to an
        // open neighbour.
        LingeringGasManager.seed(LEVEL, capped, potion("minecraft:speed"), 0xFFFFFFFF, 1, 200);
        HOST.tick(1);

        // Each check box is grown by 2 around its anchor, covering the neighbours a cloud could
        // have moved into.
        assertFalse(LingeringGasManager.touchesActiveCloud(LEVEL, new AABB(base).inflate(2)), "no composition, no cloud");
        assertFalse(LingeringGasManager.touchesActiveCloud(LEVEL, new AABB(buried).inflate(2)), "no open cell, no cloud");
        // The cloud ends up in the open cell above the capped anchor and not in the stone anchor
        // itself.
        assertTrue(LingeringGasManager.touchesActiveCloud(LEVEL, new AABB(capped.above()).deflate(0.25)), "the open cell above takes it");
        assertFalse(LingeringGasManager.touchesActiveCloud(LEVEL, new AABB(capped).deflate(0.25)));
    }

    @Test
    void rackAndChamberRefuseWhatDoesNotBelong() {
        BlockPos rackAt = new BlockPos(5700, 64, 0);
        place(new ItemStack(ModItems.VIAL_RACK.get()), rackAt);
        VialRackBlockEntity rack = (VialRackBlockEntity) LEVEL.getBlockEntity(rackAt);
        ItemStack stick = new ItemStack(Items.STICK);
        // A stick is refused: its count stays 1 and no rack slot is filled.
        click(rackAt, stick);
        assertEquals(1, stick.getCount(), "only vials fit the holes");
        assertEquals(-1, rack.lastFilled());
        // One vial more than the rack has slots. SLOTS + 1 clicks fill every slot and the last
        // click is refused, leaving 1 in hand, and a firstFree of -1 means no slot is free.
        ItemStack vials = new ItemStack(ModItems.VIAL.get(), VialRackBlock.SLOTS + 1);
        for (int i = 0; i <= VialRackBlock.SLOTS; i++) click(rackAt, vials);
        assertEquals(1, vials.getCount(), "a full rack takes no more");
        assertEquals(-1, rack.firstFree());

        BlockPos chamberAt = rackAt.offset(3, 0, 0);
        place(new ItemStack(ModItems.CATALYST_CHAMBER.get()), chamberAt);
        CatalystChamberBlockEntity chamber = (CatalystChamberBlockEntity) LEVEL.getBlockEntity(chamberAt);
        click(chamberAt, stick);
        assertEquals(1, stick.getCount(), "not a catalyst");
        click(chamberAt, new ItemStack(Items.FLINT));
        ItemStack redstone = new ItemStack(Items.REDSTONE);
        // With flint already in, redstone is refused, so the chamber keeps the first catalyst kind
        // and holds only one.
        click(chamberAt, redstone);
        assertEquals(1, redstone.getCount(), "one catalyst kind at a time");
        assertTrue(chamber.items().getStackInSlot(CatalystChamberBlockEntity.SLOT_CATALYST).is(Items.FLINT));
        // No fluid was filled here, so the chamber stays unlit even with its catalyst.
        assertFalse(LEVEL.getBlockState(chamberAt).getValue(CatalystChamberBlock.LIT), "no fluid, not armed");
    }
}
