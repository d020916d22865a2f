/*
 * Drives the potion tools end to end on a shared server. boot fetches one server, overworld and
 * player for every test, and emptyHands clears the inventory before each test so that counts start
 * from nothing. Block tests lay a stone floor at y 99 in their own x column (5000 to 5300) and
 * place the tool on top at y 100. They then act through rightClick, which replays the game's
 * block-then-item order, or through the server's game mode. Flask tests instead click stacks onto
 * inventory slot 9 with stackOnto and read the results with carried and firstCarried, which both
 * skip that slot.
 */
package com.quaberex.createpotionalchemy;

import com.quaberex.createpotionalchemy.neoforge.BottleVariants;
import com.quaberex.createpotionalchemy.neoforge.CompatFluidsNeoForge;
import com.quaberex.createpotionalchemy.neoforge.CreatePotionFluidAccess;
import com.quaberex.createpotionalchemy.neoforge.GlassBlowerBlockEntity;
import com.quaberex.createpotionalchemy.neoforge.GlassBlowerMenu;
import com.quaberex.createpotionalchemy.neoforge.MixingFlaskItem;
import com.quaberex.createpotionalchemy.neoforge.ModBlocks;
import com.quaberex.createpotionalchemy.neoforge.ModItems;
import com.quaberex.createpotionalchemy.neoforge.PlacedBottlesBlock;
import com.quaberex.createpotionalchemy.neoforge.PlacedBottlesBlockEntity;
import com.quaberex.createpotionalchemy.neoforge.PlacedFlaskBlockEntity;
import com.quaberex.createpotionalchemy.neoforge.StainedGlass;
import com.quaberex.createpotionalchemy.neoforge.VialRackBlockEntity;
import com.quaberex.createpotionalchemy.potion.BottleType;
import com.quaberex.createpotionalchemy.potion.MixedPotionBottling;
import com.quaberex.createpotionalchemy.potion.MixedPotionComposition;
import com.quaberex.createpotionalchemy.potion.MixedPotionComposition.Entry;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.SlotAccess;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.ClickAction;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import standin.StandInServer;

import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** Issue 4, potion tools: the mixing flask, the glass blower, the vial rack, placed bottles and the placed flask. */
class PotionToolJobsTest {
    /**
     * These are static because the static boot method fills them once and every test then shares
     * them. Nothing resets the world between tests, so each block test uses its own x column to
     * keep its blocks and drops apart.
     */
    static StandInServer host;
    static ServerLevel level;
    static ServerPlayer player;

    @BeforeAll
    static void boot() {
        host = StandInServer.get();
        level = host.server.overworld();
        player = host.player;
    }

    @BeforeEach
    void emptyHands() {
        // This also empties the main hand, so a flask or vial left by one test can't inflate the
        // carried counts of the next.
        player.getInventory().clearContent();
    }

    static ItemStack speedPotion() {
        // One speed entry over 250 mB, bottled as a regular 250 mB potion; four of these fill a
        // flask to 1000 mB in the first test.
        MixedPotionComposition speed = MixedPotionComposition.of(List.of(new Entry("minecraft:speed", 0, 3600)), 250).orElseThrow();
        return MixedPotionBottling.bottle(BottleType.REGULAR, speed, 250).orElseThrow();
    }

    /** Right-clicks {@code onCursor} onto {@code inSlot} in the player's inventory slot 9, as the inventory screen does. */
    static boolean stackOnto(ItemStack inSlot, ItemStack onCursor) {
        // The stack goes into slot 9 before the click so that the Slot wraps the very object the
        // test holds. The item changes that object in place, which lets callers read the flask
        // through their own reference afterwards.
        player.getInventory().setItem(9, inSlot);
        // A one-element array lets the anonymous SlotAccess swap the cursor stack. The swapped
        // value is never read after the call, so assertions look for handed-back vessels in the
        // inventory instead.
        ItemStack[] cursor = {onCursor};
        SlotAccess access = new SlotAccess() {
            public ItemStack get() { return cursor[0]; }
            public boolean set(ItemStack stack) { cursor[0] = stack; return true; }
        };
        // SECONDARY is a right-click. The boolean says whether the slot's item took over the
        // click; false means it declined, as for a full flask or a stick.
        return inSlot.getItem().overrideOtherStackedOnMe(inSlot, onCursor, new Slot(player.getInventory(), 9, 0, 0),
                ClickAction.SECONDARY, player, access);
    }

    /** How many of {@code item} the player carries, slot 9 (the clicked slot) left out. */
    static int carried(Item item) {
        int n = 0;
        // Slot 9 is skipped because it holds the stack being clicked, such as the flask, which
        // would otherwise count itself.
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            ItemStack s = player.getInventory().getItem(i);
            if (i != 9 && s.is(item)) n += s.getCount();
        }
        return n;
    }

    static ItemStack firstCarried(Item item) {
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            // Returns the live inventory stack, not a copy, so callers copy it before using it as
            // a cursor (the bucket and vial below) to leave the inventory stack untouched.
            if (i != 9 && player.getInventory().getItem(i).is(item)) return player.getInventory().getItem(i);
        }
        return ItemStack.EMPTY;
    }

    /** A right-click on the top of {@code pos} with the main hand, in the game's order: the block with the item, the block, then the item. */
    static void rightClick(BlockPos pos) {
        ItemStack held = player.getMainHandItem();
        // The hit point is the centre of the top face: the block centre plus 0.5 up, facing UP, so
        // placed items land on pos.above().
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(pos).add(0, 0.5, 0), Direction.UP, pos, false);
        BlockState state = level.getBlockState(pos);
        // SUCCESS or CONSUME ends the click. PASS_TO_DEFAULT_BLOCK_INTERACTION tries an
        // empty-handed use of the block next. Any other result, or a PASS from that use, falls
        // through to the item.
        ItemInteractionResult result = state.useItemOn(held, level, player, InteractionHand.MAIN_HAND, hit);
        if (result == ItemInteractionResult.SUCCESS || result == ItemInteractionResult.CONSUME) return;
        if (result == ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION
                && state.useWithoutItem(level, player, hit) != net.minecraft.world.InteractionResult.PASS) return;
        // The item's own use is how a held block item such as the glass blower or vial rack gets
        // placed on top of the clicked block.
        if (!held.isEmpty()) held.getItem().useOn(new UseOnContext(player, InteractionHand.MAIN_HAND, hit));
    }

    static BlockPos floor(int x) {
        // Stone at y 99 gives the block tests a floor. Flag 3 notifies neighbours and sends the
        // change to clients.
        BlockPos ground = new BlockPos(x, 99, 0);
        level.setBlock(ground, Blocks.STONE.defaultBlockState(), 3);
        return ground;
    }

    static List<ItemEntity> dropsAt(BlockPos pos) {
        // Inflating the block's box by 1 searches the 3x3x3 cube around pos for dropped items.
        return level.getEntitiesOfClass(ItemEntity.class, new AABB(pos).inflate(1));
    }

    @Test
    void flaskTradesWithBottlesVialsAndBucketsAndIsDrunkByTheDose() {
        ItemStack flask = new ItemStack(ModItems.MIXING_FLASK.get());
        // Four 250 mB bottles make 4 × 250 = 1000 mB, and a fifth is refused, so 1000 mB is the
        // flask's limit.
        for (int i = 0; i < 4; i++) assertTrue(stackOnto(flask, speedPotion()), "bottle " + i + " pours in");
        assertEquals(1000, MixingFlaskItem.contents(flask).getAmount());
        assertEquals(4, carried(Items.GLASS_BOTTLE), "each poured bottle comes back empty");
        assertFalse(stackOnto(flask, speedPotion()), "a full flask takes no more");

        ItemStack bucket = new ItemStack(Items.BUCKET);
        // An empty bucket drains all 1000 mB. The filled potion bucket turns up elsewhere in the
        // inventory, and pouring a copy of it back restores 1000.
        assertTrue(stackOnto(flask, bucket));
        assertTrue(MixingFlaskItem.contents(flask).isEmpty(), "a bucket takes the whole 1000 mB");
        ItemStack potionBucket = firstCarried(CompatFluidsNeoForge.mixedPotionBucket());
        assertFalse(potionBucket.isEmpty());
        assertTrue(stackOnto(flask, potionBucket.copy()));
        assertEquals(1000, MixingFlaskItem.contents(flask).getAmount(), "and pours it back");

        // An empty vial, marked with a variant and stained 0x3366CC, draws 25 mB: 1000 − 25 = 975.
        // Pouring the filled vial back returns the flask to 1000, and the vial handed back keeps
        // both marks.
        assertTrue(stackOnto(flask, StainedGlass.stain(BottleVariants.mark(new ItemStack(ModItems.VIAL.get()), "variant_1"), 0x3366CC)));
        assertEquals(975, MixingFlaskItem.contents(flask).getAmount());
        ItemStack vial = firstCarried(ModItems.POTION_VIAL.get());
        assertFalse(vial.isEmpty(), "an empty vial draws 25 mB");
        assertTrue(stackOnto(flask, vial.copy()));
        assertEquals(1000, MixingFlaskItem.contents(flask).getAmount(), "a potion vial pours 25 mB in");
        ItemStack emptied = firstCarried(ModItems.VIAL.get());
        assertEquals("variant_1", BottleVariants.of(emptied), "the vial comes back empty with its variant");
        assertEquals(0x3366CC, StainedGlass.of(emptied), "and its glass");

        // An empty glass bottle draws 250 mB: 1000 − 250 = 750. It comes back as a potion carrying
        // potion contents.
        assertTrue(stackOnto(flask, new ItemStack(Items.GLASS_BOTTLE)));
        assertEquals(750, MixingFlaskItem.contents(flask).getAmount(), "an empty bottle draws 250 mB");
        assertTrue(firstCarried(Items.POTION).has(DataComponents.POTION_CONTENTS));

        // The flask object still sits in slot 9. Clearing that slot before putting the flask in
        // the hand keeps one stack from being in two slots at once.
        player.getInventory().setItem(9, ItemStack.EMPTY);
        player.setItemInHand(InteractionHand.MAIN_HAND, flask);
        flask.getItem().use(level, player, InteractionHand.MAIN_HAND);
        // Advances the server so that the drink started by use can finish before the effect and
        // amount are checked.
        host.tick(33);
        assertTrue(player.hasEffect(MobEffects.MOVEMENT_SPEED), "drinking applies the brew");
        // This reads from the main hand rather than the flask variable, since finishing a use may
        // put a new stack in the hand; 750 − 250 = 500.
        assertEquals(500, MixingFlaskItem.contents(player.getMainHandItem()).getAmount(), "a drink takes 250 mB");
    }

    @Test
    void glassBlowerOpensItsMenuAndBlowsBottlesVialsOrAFlask() {
        BlockPos ground = floor(5000);
        ItemStack item = new ItemStack(ModItems.GLASS_BLOWER.get());
        player.setItemInHand(InteractionHand.MAIN_HAND, item);
        // Places the blower on the floor through the item's useOn, so its block entity sits at
        // ground.above().
        rightClick(ground);
        BlockPos at = ground.above();
        GlassBlowerBlockEntity kiln = (GlassBlowerBlockEntity) level.getBlockEntity(at);
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        // With an empty hand the click reaches the block itself, which opens the menu on the
        // player.
        rightClick(at);
        GlassBlowerMenu menu = assertInstanceOf(GlassBlowerMenu.class, player.containerMenu, "using the blower opens its menu");

        // Three glass and one coal go in. After WORK_TICKS + 1 ticks, one glass has become two
        // bottles and the coal is gone, leaving two glass.
        menu.slots.get(GlassBlowerBlockEntity.SLOT_INPUT).set(new ItemStack(Blocks.GLASS.asItem(), 3));
        menu.slots.get(GlassBlowerBlockEntity.SLOT_FUEL).set(new ItemStack(Items.COAL));
        host.tick(GlassBlowerBlockEntity.WORK_TICKS + 1);
        ItemStack out = kiln.getItem(GlassBlowerBlockEntity.SLOT_RESULT);
        assertTrue(out.is(Items.GLASS_BOTTLE));
        assertEquals(2, out.getCount(), "one glass blows two bottles");
        assertTrue(kiln.getItem(GlassBlowerBlockEntity.SLOT_FUEL).isEmpty(), "the coal was burnt");

        // The result slot is emptied before each new charge so the next product has room. Button 1
        // picks vials (20 from one glass) and button 2 picks the flask.
        menu.slots.get(GlassBlowerBlockEntity.SLOT_RESULT).set(ItemStack.EMPTY);
        assertTrue(menu.clickMenuButton(player, 1));
        host.tick(GlassBlowerBlockEntity.WORK_TICKS + 1);
        out = kiln.getItem(GlassBlowerBlockEntity.SLOT_RESULT);
        assertTrue(out.is(ModItems.VIAL.get()));
        assertEquals(20, out.getCount());

        menu.slots.get(GlassBlowerBlockEntity.SLOT_RESULT).set(ItemStack.EMPTY);
        assertTrue(menu.clickMenuButton(player, 2));
        host.tick(GlassBlowerBlockEntity.WORK_TICKS + 1);
        assertTrue(kiln.getItem(GlassBlowerBlockEntity.SLOT_RESULT).is(ModItems.MIXING_FLASK.get()));
        // Three glass at one per charge (bottles, vials, flask) leaves the input empty, so button
        // 3 is refused.
        assertTrue(kiln.getItem(GlassBlowerBlockEntity.SLOT_INPUT).isEmpty(), "one glass a charge");
        assertFalse(menu.clickMenuButton(player, 3), "no glass, no choices");
    }

    @Test
    void shiftClickingAPlainItemInTheGlassBlowerMenuMovesItWithoutCopyingIt() {
        BlockPos ground = floor(5050);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.GLASS_BLOWER.get()));
        rightClick(ground);
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        rightClick(ground.above());
        GlassBlowerMenu menu = assertInstanceOf(GlassBlowerMenu.class, player.containerMenu);
        player.getInventory().setItem(9, new ItemStack(Items.FLINT, 32)); // first main-inventory slot
        // Index SLOTS is the first menu slot after the blower's own slots, the player slot holding
        // the flint. carried skips slot 9, so a count of 32 means the whole stack landed exactly
        // once somewhere else.
        menu.quickMoveStack(player, GlassBlowerBlockEntity.SLOTS);
        assertTrue(player.getInventory().getItem(9).isEmpty(), "moved out");
        assertEquals(32, carried(Items.FLINT), "moved, not duplicated");
    }

    @Test
    void vialRackTakesVialsGivesTheLastBackAndDropsThemWhenBroken() {
        BlockPos ground = floor(5100);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.VIAL_RACK.get()));
        rightClick(ground);
        BlockPos at = ground.above();
        VialRackBlockEntity rack = assertInstanceOf(VialRackBlockEntity.class, level.getBlockEntity(at));

        ItemStack vials = new ItemStack(ModItems.VIAL.get(), 3);
        player.setItemInHand(InteractionHand.MAIN_HAND, vials);
        // Each click with the held stack puts one vial in, so two clicks take 3 down to 1. A stick
        // is then turned away.
        rightClick(at);
        rightClick(at);
        assertEquals(1, vials.getCount(), "two vials went in");
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.STICK));
        rightClick(at);
        assertEquals(1, vials.getCount(), "only vials go in");

        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        // An empty hand removes one of the two vials, leaving one in the rack to drop when the
        // block is destroyed.
        rightClick(at);
        assertEquals(1, carried(ModItems.VIAL.get()), "an empty hand takes one out");

        player.gameMode.destroyBlock(at);
        assertEquals(1, dropsAt(at).stream().filter(e -> e.getItem().is(ModItems.VIAL.get())).mapToInt(e -> e.getItem().getCount()).sum(),
                "the vial left in the rack drops");
    }

    @Test
    void placedBottlesComeOutAndDropWhenBroken() {
        BlockPos ground = floor(5200);
        BlockPos at = ground.above();
        // Sneak-using a bottle on the floor sets it down; using it again on the shelf adds to it.
        ItemStack bottles = new ItemStack(Items.GLASS_BOTTLE, 3);
        // While sneaking, the first use on the floor sets a glass bottle down at ground.above(),
        // and the second use, aimed at that block, adds another.
        player.setShiftKeyDown(true);
        player.setItemInHand(InteractionHand.MAIN_HAND, bottles);
        player.gameMode.useItemOn(player, level, bottles, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(ground), Direction.UP, ground, false));
        player.gameMode.useItemOn(player, level, bottles, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(at), Direction.UP, at, false));
        player.setShiftKeyDown(false);
        // place adds a vial from a separate stack, so the shelf holds 2 bottles + 1 vial = 3 while
        // the bottle stack drops from 3 to 1.
        assertTrue(PlacedBottlesBlock.place(level, at, new ItemStack(ModItems.VIAL.get()), player, InteractionHand.MAIN_HAND));
        assertEquals(1, bottles.getCount());
        PlacedBottlesBlockEntity shelf = (PlacedBottlesBlockEntity) level.getBlockEntity(at);
        assertEquals(3, shelf.count());
        // Five blocks up there is only air below, so nothing is placed.
        assertFalse(PlacedBottlesBlock.place(level, ground.offset(0, 5, 0), bottles, player, InteractionHand.MAIN_HAND), "bottles need a floor");

        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        // An empty hand takes one item out (3 → 2). Destroying the block then leaves air and drops
        // the two that remain.
        rightClick(at);
        assertEquals(2, shelf.count(), "an empty hand takes one out");

        player.gameMode.destroyBlock(at);
        assertTrue(level.getBlockState(at).isAir());
        assertFalse(dropsAt(at).isEmpty(), "the bottles left drop");
    }

    @Test
    void placedFlaskTakesPipedPotionAndGivesTheFlaskBack() {
        BlockPos ground = floor(5300);
        BlockPos at = ground.above();
        // Sneak-using a flask on the floor sets it down on top.
        ItemStack flasks = new ItemStack(ModItems.MIXING_FLASK.get(), 2);
        player.setShiftKeyDown(true);
        player.setItemInHand(InteractionHand.MAIN_HAND, flasks);
        // Sneaking sets one of the two flasks down on top of the floor, and its block entity holds
        // that single flask.
        player.gameMode.useItemOn(player, level, flasks, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(ground), Direction.UP, ground, false));
        player.setShiftKeyDown(false);
        assertEquals(1, flasks.getCount(), "one flask is set down");
        PlacedFlaskBlockEntity placed = (PlacedFlaskBlockEntity) level.getBlockEntity(at);
        assertEquals(1, placed.flask().getCount());
        // The fluid handler is fetched from the placed block's down side, as a pipe below would
        // reach it. The speed potion becomes 250 mB of mixed fluid, and all of it is accepted.
        IFluidHandler pipe = level.getCapability(Capabilities.FluidHandler.BLOCK, at, Direction.DOWN);
        var potion = CreatePotionFluidAccess.potionItemToMixedFluid(speedPotion(), 250).orElseThrow();
        assertEquals(250, pipe.fill(potion, IFluidHandler.FluidAction.EXECUTE), "a pipe fills the flask");

        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        // Taking the flask with an empty hand removes the block and hands back the flask still
        // holding 250 mB.
        rightClick(at);
        assertTrue(level.getBlockState(at).isAir(), "taking the flask clears the block");
        assertEquals(250, MixingFlaskItem.contents(firstCarried(ModItems.MIXING_FLASK.get())).getAmount(), "the flask comes back with its potion");

        // A new placed flask is set up directly with an empty flask, so the break drop can be
        // counted without sneak-placing again.
        level.setBlock(at, ModBlocks.PLACED_FLASK.get().defaultBlockState(), 3);
        ((PlacedFlaskBlockEntity) level.getBlockEntity(at)).setFlask(new ItemStack(ModItems.MIXING_FLASK.get()));
        player.gameMode.destroyBlock(at);
        assertEquals(1, dropsAt(at).stream().filter(e -> e.getItem().is(ModItems.MIXING_FLASK.get())).count(), "breaking drops the flask");
    }

    @Test
    void flaskWillNotBucketLessThan1000NorServeASplashBrewToDrink() {
        ItemStack flask = new ItemStack(ModItems.MIXING_FLASK.get());
        assertTrue(stackOnto(flask, speedPotion()));
        ItemStack bucket = new ItemStack(Items.BUCKET);
        // 250 mB is under the 1000 mB a bucket needs, so the click is refused and the bucket stack
        // keeps its count of 1.
        assertFalse(stackOnto(flask, bucket), "250 mB is no bucket");
        assertEquals(1, bucket.getCount());
        assertFalse(stackOnto(flask, new ItemStack(Items.STICK)), "a stick is no vessel");

        MixedPotionComposition slow = MixedPotionComposition.of(List.of(new Entry("minecraft:slowness", 0, 3600)), 250).orElseThrow();
        ItemStack splashFlask = new ItemStack(ModItems.MIXING_FLASK.get());
        // The flask accepts a splash bottle of slowness like any other. Only drinking it is
        // refused, so use starts no item use and the 250 mB stay.
        assertTrue(stackOnto(splashFlask, MixedPotionBottling.bottle(BottleType.SPLASH, slow, 250).orElseThrow()));
        player.getInventory().setItem(9, ItemStack.EMPTY);
        player.setItemInHand(InteractionHand.MAIN_HAND, splashFlask);
        splashFlask.getItem().use(level, player, InteractionHand.MAIN_HAND);
        assertFalse(player.isUsingItem(), "a splash brew is not for drinking");
        assertEquals(250, MixingFlaskItem.contents(splashFlask).getAmount());
    }
}
