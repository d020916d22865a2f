/*
 * Tests allay couriers end to end on one host that runs both the client and the server. Each test
 * places courier posts with the player's item, sets them up by sending the same numbered post
 * actions the screen sends through CourierNetwork, and assigns a recruited allay. It then ticks
 * the server and reads back the route state, the post slots, and any dropped items. Every test
 * shares HOST, its overworld and its player, so each one builds at its own distant coordinates to
 * keep routes, drops and tanks apart. A post has to be placed before any action or assignment can
 * address its position.
 */
package com.quaberex.createpotionalchemy;

import com.quaberex.createpotionalchemy.courier.CourierJob;
import com.quaberex.createpotionalchemy.courier.CourierMenu;
import com.quaberex.createpotionalchemy.courier.CourierPostBlockEntity;
import com.quaberex.createpotionalchemy.courier.route.CourierFlightMath;
import com.quaberex.createpotionalchemy.courier.route.CourierRoute;
import com.quaberex.createpotionalchemy.courier.route.CourierRouteManager;
import com.quaberex.createpotionalchemy.courier.route.CourierState;
import com.quaberex.createpotionalchemy.neoforge.CreatePotionAlchemyConfig;
import com.quaberex.createpotionalchemy.neoforge.ModItems;
import com.quaberex.createpotionalchemy.neoforge.ModMenus;
import com.quaberex.createpotionalchemy.neoforge.RecruitedAllays;
import com.quaberex.createpotionalchemy.neoforge.courier.CourierNetwork;
import com.quaberex.createpotionalchemy.neoforge.courier.CourierRosterSelectScreen;
import com.quaberex.createpotionalchemy.neoforge.courier.CourierScreen;
import com.simibubi.create.AllBlocks;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.allay.Allay;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.InstrumentItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import standin.StandInServer;

import java.util.List;
import java.util.UUID;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Allay couriers on the launcher's client + server, through the registered post, its menu and the courier payloads.
 * Routes stay over 128 blocks from the player: a courier in view is drawn through the AllayHoldPoseAccessor mixin,
 * which has no runtime here.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
@BootsAs(Dist.CLIENT)
class CourierTest {
    /**
     * The host is booted as a client, so Minecraft.getInstance() screens and the server world live
     * in one process. The field is static, so every test shares one world and one player.
     */
    private static final StandInServer HOST = StandInServer.get(Dist.CLIENT);
    /**
     * Every block and entity in these tests goes into this one overworld.
     */
    private static final ServerLevel LEVEL = HOST.server.overworld();

    // The screen's post actions (CourierNetwork.handlePostAction ids).
    private static final int UNASSIGN = 0, ADVANCE_REGARDLESS = 2, CYCLE_JOB = 5, COND_ON_SIGNAL = 7, CYCLE_COMPARISON = 8, THRESHOLD = 9,
            CYCLE_DEPOSIT = 10, CYCLE_DEPOSIT_OPTION = 13, DEPOSIT_AMOUNT = 14, CYCLE_TAKE = 15, CYCLE_TAKE_OPTION = 16, TAKE_AMOUNT = 17;

    /** The player places the item's block on a stone floor at {@code floor}; returns the placed position. */
    private static BlockPos place(ItemLike item, BlockPos floor) {
        // The floor is made solid first so the placement has a face to hit. The hit is on the
        // floor's UP face, so the block lands one higher, which is the position returned.
        LEVEL.setBlockAndUpdate(floor, Blocks.STONE.defaultBlockState());
        // UseOnContext reads its stack from the player's hand, so the item has to be held there.
        // The second new ItemStack is only a way to reach the Item.
        HOST.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item));
        new ItemStack(item).getItem().useOn(new UseOnContext(HOST.player, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(floor), Direction.UP, floor, false)));
        // Placement success is not checked; a failed placement shows up later as a null or
        // mis-cast block entity at this position.
        return floor.above();
    }

    /**
     * Throws ClassCastException if something other than a courier post stands at the position.
     */
    private static CourierPostBlockEntity post(BlockPos pos) {
        return (CourierPostBlockEntity) LEVEL.getBlockEntity(pos);
    }

    /**
     * A fresh random id per call keeps every test's allay distinct on the shared roster. No allay
     * entity is spawned; the roster only holds the id and the name.
     */
    private static UUID recruited(String name) {
        UUID id = UUID.randomUUID();
        RecruitedAllays.recruit(HOST.player, id, name);
        return id;
    }

    /** A delivery post: job Delivery with the given deposit and take modes (0 off, 1 items, 2 fluid). */
    private static BlockPos deliveryPost(BlockPos floor, int deposit, int take) {
        // The post is placed on a stone floor, so it sits at floor.above().
        BlockPos pos = place(ModItems.COURIER_POST.get(), floor);
        // A fresh post starts with the job Nothing, so one cycle is enough. The tests read results
        // straight after each send, so an action reaches the post without a tick.
        CourierNetwork.sendPostAction(pos, CYCLE_JOB, 0); // Nothing -> Delivery
        // Each cycle steps the mode 0 off, 1 items, 2 fluid. For example, deliveryPost(floor, 0,
        // 1) sends a single CYCLE_TAKE, so the post takes items and deposits nothing.
        for (int i = 0; i < deposit; i++) CourierNetwork.sendPostAction(pos, CYCLE_DEPOSIT, 0);
        for (int i = 0; i < take; i++) CourierNetwork.sendPostAction(pos, CYCLE_TAKE, 0);
        return pos;
    }

    private static CourierRoute route(UUID allay) {
        // Returns null once the allay has no route left, as the removal test checks.
        return CourierRouteManager.get(HOST.server).getRoute(allay);
    }

    private static List<ItemEntity> itemsAround(BlockPos pos) {
        // Grows the one-block box by 3 on every side, giving a 7x7x7 search that catches stacks
        // dropped at or near the post.
        return LEVEL.getEntitiesOfClass(ItemEntity.class, new AABB(pos).inflate(3));
    }

    @Test
    void musicRecruitsDancingAllaysIntoTheRoster() {
        // The dancer stands 2 blocks east of the player and the idle allay 2 blocks west, so both
        // are equally close and only the dancing flag tells them apart.
        Vec3 at = HOST.player.position();
        Allay dancer = new Allay(EntityType.ALLAY, LEVEL);
        dancer.setPos(at.x + 2, at.y, at.z);
        dancer.setDancing(true);
        Allay idle = new Allay(EntityType.ALLAY, LEVEL);
        idle.setPos(at.x - 2, at.y, at.z);
        LEVEL.addFreshEntity(dancer);
        LEVEL.addFreshEntity(idle);

        // A freshly built, unregistered InstrumentItem is enough here; the recruiting handler only
        // needs an instrument in the main hand.
        HOST.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(new InstrumentItem(new Item.Properties())));
        // The RightClickItem event is posted straight to the bus instead of using the item.
        NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(HOST.player, InteractionHand.MAIN_HAND));
        // After 30 ticks the allay is still on its way in; by 70 ticks in total it has joined the
        // roster and been removed from the world.
        HOST.tick(30);
        assertFalse(RecruitedAllays.isRecruited(HOST.player, dancer.getUUID()), "still spiralling half way");
        HOST.tick(40);
        assertTrue(RecruitedAllays.list(HOST.player).contains(dancer.getUUID()), "the dancing allay joins the roster");
        assertTrue(dancer.isRemoved(), "and leaves the world");
        assertFalse(RecruitedAllays.isRecruited(HOST.player, idle.getUUID()), "an allay that does not dance stays wild");
        assertFalse(idle.isRemoved());
    }

    @Test
    @Order(1) // first, so that its allay is the only one on the roster
    void usingAPostOpensTheCourierMenuWithItsSendAndReceiveSlotsAndItsScreenAssignsAnAllay() {
        // Running first means this is the only allay on the roster, so the first tile clicked
        // below can only be it.
        UUID allay = recruited("Solo");
        BlockPos pos = place(ModItems.COURIER_POST.get(), new BlockPos(300, 63, 300));
        // The hand is emptied so the block's use-without-item path opens the menu.
        HOST.player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        LEVEL.getBlockState(pos).useWithoutItem(LEVEL, HOST.player,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));

        CourierMenu menu = assertInstanceOf(CourierMenu.class, HOST.player.containerMenu);
        assertSame(ModMenus.COURIER_MENU.get(), menu.getType());
        assertEquals(pos, menu.getPos());
        CourierScreen screen = assertInstanceOf(CourierScreen.class, Minecraft.getInstance().screen, "the client shows the courier screen");
        assertEquals(pos, screen.getMenu().getPos());
        // Clicks are offsets from the GUI origin; button 0 is the left mouse button.
        screen.mouseClicked(screen.getGuiLeft() + 20, screen.getGuiTop() + 80, 0); // the Job button
        assertEquals(CourierJob.DELIVERY, post(pos).getJob(), "the screen's Job button reaches the server's post");
        screen.mouseClicked(screen.getGuiLeft() + 20, screen.getGuiTop() + 58, 0); // Assignment
        Screen roster = assertInstanceOf(CourierRosterSelectScreen.class, Minecraft.getInstance().screen);
        // The offsets follow the roster screen's own panel layout, in which Math.max keeps the
        // panel top at 4 or lower down. They have to change if that layout changes.
        roster.mouseClicked((roster.width - 221) / 2 + 12 + 15, Math.max(4, (roster.height - 238) / 2) + 42 + 15, 0); // first tile
        assertEquals(allay, post(pos).getAssignedAllayId(), "the roster list reached the screen and its tile assigns the allay");
        // The client screen is closed so the rest of the test works the menu directly.
        Minecraft.getInstance().setScreen(null);
        // Inventory slot 9 is the first main-inventory slot after the nine hotbar slots.
        HOST.player.getInventory().setItem(9, new ItemStack(Items.COBBLESTONE, 5));
        // Menu slots 0 and 1 belong to the post, so menu index 2 is the first player-inventory
        // slot.
        menu.quickMoveStack(HOST.player, 2); // shift-click the first inventory slot
        assertEquals(5, post(pos).getItem(CourierPostBlockEntity.SENDING_SLOT).getCount(), "it goes into the post's send slot");
        assertFalse(menu.slots.get(1).mayPlace(new ItemStack(Items.COBBLESTONE)), "the receive slot only gives out");
        assertSame(post(pos), menu.slots.get(1).container);
    }

    @Test
    void anAssignedAllayCarriesTheSendSlotToTheNextPostsReceiveSlot() {
        // The first post takes items and the second deposits them. Assignment order sets the route
        // order, so the first post is point 1 and the second is point 2.
        UUID allay = recruited("Pip");
        BlockPos from = deliveryPost(new BlockPos(400, 63, 400), 0, 1);
        BlockPos to = deliveryPost(new BlockPos(410, 63, 400), 1, 0);
        CourierNetwork.sendAssign(from, allay);
        CourierNetwork.sendAssign(to, allay);
        CourierRoute route = route(allay);
        assertNotNull(route, "assigning made a route");
        assertEquals(2, route.pointCount());
        assertEquals(2, post(to).getRoutePoint());

        // The full stack of 64 meets the default take rule, which waits for a full stack, as the
        // next test shows.
        post(from).setItem(CourierPostBlockEntity.SENDING_SLOT, new ItemStack(Items.COBBLESTONE, 64));
        HOST.tick(5);
        assertEquals(CourierState.FLYING_TO_NEXT_POST, route.getState());
        assertEquals(64, route.getCargo().getCount(), "the courier took the stack");
        // Index 0 is read as the send slot.
        assertTrue(post(from).getItem(0).isEmpty());
        // After 5 + 15 = 20 ticks, or 1 second, the 10-block hop at 8 blocks/s needs 1.25 s, about
        // 25 ticks. The receive slot is therefore still empty.
        HOST.tick(15);
        assertTrue(post(to).getItem(CourierPostBlockEntity.RECEIVING_SLOT).isEmpty(), "a 10-block hop at 8 blocks/s takes over a second");
        // The extra 200 ticks leave ample time for arrival and deposit.
        HOST.tick(200);
        ItemStack arrived = post(to).getItem(CourierPostBlockEntity.RECEIVING_SLOT);
        assertTrue(arrived.is(Items.COBBLESTONE) && arrived.getCount() == 64, "delivered: " + arrived);
        assertFalse(route.hasCargo());
    }

    @Test
    void thePostSettingsDecideWhatTheCourierDoesAndAFullDestinationMakesItWait() {
        UUID allay = recruited("Dot");
        BlockPos from = deliveryPost(new BlockPos(500, 63, 500), 0, 1);
        // The destination starts with deposit off, so nothing may be carried to it yet.
        BlockPos to = deliveryPost(new BlockPos(510, 63, 500), 0, 0);
        CourierNetwork.sendAssign(from, allay);
        CourierNetwork.sendAssign(to, allay);
        CourierRoute route = route(allay);
        post(from).setItem(CourierPostBlockEntity.SENDING_SLOT, new ItemStack(Items.COBBLESTONE, 10));

        // Only 10 cobblestone are in the slot, and the default take option waits for a full stack,
        // so nothing moves.
        HOST.tick(10);
        assertEquals(10, post(from).getItem(0).getCount(), "take waits for a full stack");
        CourierNetwork.sendPostAction(from, CYCLE_TAKE_OPTION, 0);
        // The take option is switched to a fixed amount of 4. It still waits because the
        // destination's deposit is off.
        CourierNetwork.sendPostAction(from, TAKE_AMOUNT, 4);
        HOST.tick(10);
        assertEquals(10, post(from).getItem(0).getCount(), "the destination deposits nothing");
        CourierNetwork.sendPostAction(to, CYCLE_DEPOSIT, 0);
        // The job cycle is stepped once, away from Delivery.
        CourierNetwork.sendPostAction(from, CYCLE_JOB, 0); // Delivery -> Use block
        HOST.tick(10);
        assertEquals(10, post(from).getItem(0).getCount(), "a post whose job is not Delivery gives nothing");
        // One step plus these four is five steps in all, which lands back on Delivery.
        for (int i = 0; i < 4; i++) CourierNetwork.sendPostAction(from, CYCLE_JOB, 0); // back round to Delivery
        // With no redstone at the post, "signal above 1" cannot hold.
        CourierNetwork.sendPostAction(from, COND_ON_SIGNAL, 1); // needs a signal above 0; there is none
        HOST.tick(10);
        assertEquals(10, post(from).getItem(0).getCount(), "the redstone condition holds the courier");
        CourierNetwork.sendPostAction(from, CYCLE_COMPARISON, 0); // above -> below
        // Flipping to "below" with a threshold of 1 lets the zero signal pass. The courier then
        // takes 4 of the 10, which leaves 6.
        CourierNetwork.sendPostAction(from, THRESHOLD, 1); // below 1: no signal passes
        HOST.tick(5);
        assertEquals(6, post(from).getItem(0).getCount(), "the take amount caps what is picked up");
        assertEquals(CourierState.FLYING_TO_NEXT_POST, route.getState());

        // A full stack of a different item leaves no room for the cobblestone.
        post(to).setItem(CourierPostBlockEntity.RECEIVING_SLOT, new ItemStack(Items.DIRT, 64));
        HOST.tick(100);
        assertEquals(CourierState.WAIT_DESTINATION_FULL, route.getState(), "a full receive slot makes it wait");
        assertEquals(4, route.getCargo().getCount(), "holding its cargo");
        post(to).setItem(CourierPostBlockEntity.RECEIVING_SLOT, ItemStack.EMPTY);
        // The wait state is polled, so 70 ticks after the slot is cleared are enough for the 4 to
        // land.
        HOST.tick(70);
        assertEquals(4, post(to).getItem(CourierPostBlockEntity.RECEIVING_SLOT).getCount(), "delivered once there is room");
    }

    @Test
    void cargoForAPostThatStoppedTakingItemsIsBroughtBackAndDroppedAtItsSender() {
        UUID allay = recruited("Boomerang");
        BlockPos from = deliveryPost(new BlockPos(900, 63, 900), 0, 1);
        BlockPos to = deliveryPost(new BlockPos(910, 63, 900), 1, 0);
        CourierNetwork.sendAssign(from, allay);
        CourierNetwork.sendAssign(to, allay);
        CourierRoute route = route(allay);
        post(from).setItem(CourierPostBlockEntity.SENDING_SLOT, new ItemStack(Items.COBBLESTONE, 64));
        HOST.tick(5);
        assertEquals(64, route.getCargo().getCount());
        // The destination now deposits fluid, so the items in flight have nowhere to go.
        CourierNetwork.sendPostAction(to, CYCLE_DEPOSIT, 0); // items -> fluid: no inbox for items now
        // The 200 ticks cover the flight there and the return to the sending post, where the stack
        // is dropped.
        HOST.tick(200);
        assertTrue(post(to).getItem(CourierPostBlockEntity.RECEIVING_SLOT).isEmpty(), "nothing delivered");
        assertFalse(route.hasCargo());
        assertTrue(itemsAround(from).stream().anyMatch(e -> e.getItem().is(Items.COBBLESTONE) && e.getItem().getCount() == 64),
                "the stack was carried back and dropped at the sender");
        assertEquals(1, route.getCurrentPoint(), "the courier is back at its first post");
    }

    @Test
    void removingAPostShortensTheRouteDropsStrandedCargoAndFinallyFreesTheAllay() {
        UUID allay = recruited("Bee");
        // Three posts 10 blocks apart take the points 1, 2 and 3 in assignment order.
        BlockPos first = deliveryPost(new BlockPos(600, 63, 600), 0, 1);
        BlockPos second = deliveryPost(new BlockPos(610, 63, 600), 1, 0);
        BlockPos third = deliveryPost(new BlockPos(620, 63, 600), 1, 0);
        for (BlockPos p : List.of(first, second, third)) CourierNetwork.sendAssign(p, allay);
        CourierRoute route = route(allay);
        assertEquals(3, route.pointCount());
        post(first).setItem(CourierPostBlockEntity.SENDING_SLOT, new ItemStack(Items.COBBLESTONE, 64));
        // The second post has take off, so its 3 dirt stay in its send slot until the block is
        // broken.
        post(second).setItem(CourierPostBlockEntity.SENDING_SLOT, new ItemStack(Items.DIRT, 3));
        HOST.tick(5);
        assertEquals(64, route.getCargo().getCount(), "in flight to the second post");

        // The second argument makes the broken block drop its contents.
        LEVEL.destroyBlock(second, true);
        // Removing point 2 shifts point 3 down to 2, so the route stays gapless.
        assertEquals(2, route.pointCount(), "the route closes over the gap");
        assertEquals(2, post(third).getRoutePoint(), "the third post moves up");
        // The cargo bound for the removed post is dropped at the post it left, not carried on.
        assertFalse(route.hasCargo());
        List<ItemStack> dropped = itemsAround(first).stream().map(ItemEntity::getItem).toList();
        assertTrue(dropped.stream().anyMatch(s -> s.is(Items.COBBLESTONE) && s.getCount() == 64),
                "the stranded cargo falls at the post it left: " + dropped);
        assertTrue(itemsAround(second).stream().anyMatch(e -> e.getItem().is(Items.DIRT)), "the broken post spills its slots");

        // UNASSIGN removes the third post from the route, which leaves only the first post.
        CourierNetwork.sendPostAction(third, UNASSIGN, 0);
        assertFalse(post(third).hasAssignment());
        assertEquals(1, route.pointCount());
        // Breaking the last remaining post deletes the route, so the lookup then returns null.
        LEVEL.destroyBlock(first, true);
        assertNull(route(allay), "the last post gone, the allay is free of its route");
        CourierNetwork.sendAssign(third, allay);
        assertEquals(1, route(allay).pointCount(), "and can start a new one");
    }

    @Test
    void whatTheDepositLimitLeavesInTheCourierIsNotLostOnItsNextHop() {
        UUID allay = recruited("Crumb");
        BlockPos from = deliveryPost(new BlockPos(1100, 63, 1100), 0, 1);
        BlockPos to = deliveryPost(new BlockPos(1110, 63, 1100), 1, 0);
        // The destination deposits a set amount instead of a full stack, and the amount is set to
        // 4.
        CourierNetwork.sendPostAction(to, CYCLE_DEPOSIT_OPTION, 0); // full stack -> amount
        CourierNetwork.sendPostAction(to, DEPOSIT_AMOUNT, 4);
        // With advance-regardless set, the courier moves on even though it still holds 60 items.
        CourierNetwork.sendPostAction(to, ADVANCE_REGARDLESS, 1);
        CourierNetwork.sendAssign(from, allay);
        CourierNetwork.sendAssign(to, allay);
        CourierRoute route = route(allay);
        post(from).setItem(CourierPostBlockEntity.SENDING_SLOT, new ItemStack(Items.COBBLESTONE, 64));
        // The 400 ticks allow several hops, so the 60 may still be carried or may have been
        // dropped.
        HOST.tick(400);
        assertEquals(4, post(to).getItem(CourierPostBlockEntity.RECEIVING_SLOT).getCount(), "the limit caps the delivery");
        int dropped = 0;
        for (BlockPos p : List.of(from, to))
            for (ItemEntity e : itemsAround(p)) if (e.getItem().is(Items.COBBLESTONE)) dropped += e.getItem().getCount();
        // 64 - 4 = 60. Either place counts, so only a loss of items fails the check.
        assertEquals(60, dropped + route.getCargo().getCount(), "the other 60 are still carried or dropped");
    }

    @Test
    void aPostAskedToJoinAFullRouteStaysOnItsOwn() {
        UUID full = recruited("Full");
        UUID own = recruited("Own");
        List<BlockPos> posts = new java.util.ArrayList<>();
        // Five posts 5 blocks apart, x 1200 to 1220, all stay within one hop of each other.
        for (int i = 0; i < 5; i++) posts.add(deliveryPost(new BlockPos(1200 + 5 * i, 63, 1200), 0, 0));
        for (BlockPos p : posts) CourierNetwork.sendAssign(p, full);
        // This route has reached the cap of five posts that the assertion below relies on.
        assertEquals(5, route(full).pointCount());
        BlockPos mover = deliveryPost(new BlockPos(1210, 63, 1205), 0, 0);
        BlockPos partner = deliveryPost(new BlockPos(1215, 63, 1205), 0, 0);
        CourierNetwork.sendAssign(mover, own);
        CourierNetwork.sendAssign(partner, own);
        // The full route refuses the post, and the post keeps its existing assignment to the other
        // allay.
        CourierNetwork.sendAssign(mover, full);
        assertEquals(own, post(mover).getAssignedAllayId(), "a full route takes no sixth post");
        assertEquals(2, route(own).pointCount(), "and the post keeps its place on its own route");
    }

    @Test
    void fluidIsTakenFromATankBesideOnePostAndPouredIntoATankBesideTheNext() {
        UUID allay = recruited("Drop");
        BlockPos from = deliveryPost(new BlockPos(700, 63, 700), 0, 2);
        BlockPos to = deliveryPost(new BlockPos(710, 63, 700), 2, 0);
        // Each tank is placed one block south of its post, so it stands right beside it.
        BlockPos source = place(AllBlocks.FLUID_TANK.get(), new BlockPos(700, 63, 701));
        BlockPos sink = place(AllBlocks.FLUID_TANK.get(), new BlockPos(710, 63, 701));
        // The null side asks for the block's handler without picking a face.
        IFluidHandler sourceTank = LEVEL.getCapability(Capabilities.FluidHandler.BLOCK, source, null);
        IFluidHandler sinkTank = LEVEL.getCapability(Capabilities.FluidHandler.BLOCK, sink, null);
        // The source tank starts with 3000 mB, so one taken bucket leaves 2000.
        sourceTank.fill(new FluidStack(Fluids.WATER, 3000), IFluidHandler.FluidAction.EXECUTE);
        CourierNetwork.sendAssign(from, allay);
        CourierNetwork.sendAssign(to, allay);
        CourierRoute route = route(allay);

        // The courier fills at most one bucket, 1000 mB, per pickup, and that same 1000 is poured
        // at the far post.
        HOST.tick(5);
        assertEquals(2000, sourceTank.getFluidInTank(0).getAmount(), "the flask fills with a bucket");
        assertFalse(route.getFluidCargo().isEmpty());
        HOST.tick(100);
        FluidStack poured = sinkTank.getFluidInTank(0);
        assertTrue(poured.getFluid() == Fluids.WATER && poured.getAmount() == 1000, "poured: " + poured);
        assertTrue(route.getFluidCargo().isEmpty());
    }

    @Test
    void aPostBeyondTheConfiguredHopIsRefused() {
        // The hop limit is read from the mod's first config, using the
        // courier.courierMaxHopDistance key.
        ModConfigSpec.DoubleValue hop = (ModConfigSpec.DoubleValue) HOST.mods.get(CreatePotionAlchemy.MOD_ID).getConfigs().get(0)
                .spec().getValues().get("courier.courierMaxHopDistance");
        UUID allay = recruited("Far");
        BlockPos home = deliveryPost(new BlockPos(800, 63, 800), 0, 0);
        BlockPos near = deliveryPost(new BlockPos(815, 63, 800), 0, 0);
        // This post is 40 blocks east of home, and the near one is 15 blocks east.
        BlockPos far = deliveryPost(new BlockPos(840, 63, 800), 0, 0);
        // The config is shared by every test, so the finally block restores the default even if an
        // assertion fails.
        hop.set(20.0D);
        try {
            CourierNetwork.sendAssign(home, allay);
            // 40 blocks exceeds the limit of 20, so the post is refused and stays unassigned.
            CourierNetwork.sendAssign(far, allay);
            assertEquals(1, route(allay).pointCount(), "40 blocks is past the configured 20");
            assertFalse(post(far).hasAssignment());
            CourierNetwork.sendAssign(near, allay);
            assertEquals(2, route(allay).pointCount(), "15 blocks is within reach");
        } finally {
            hop.set(CreatePotionAlchemyConfig.DEFAULT_COURIER_MAX_HOP_DISTANCE);
        }
    }

    @Test
    void theCourierFliesAroundAWallBetweenItsPosts() {
        UUID allay = recruited("Hedge");
        BlockPos from = deliveryPost(new BlockPos(1000, 63, 1000), 0, 1);
        BlockPos to = deliveryPost(new BlockPos(1012, 63, 1000), 1, 0);
        // The stone floor spans x 995 to 1017 and z 990 to 1010 at y 63.
        for (int x = 995; x <= 1017; x++)
            for (int z = 990; z <= 1010; z++) {
                // Because && binds tighter than ||, only the two post floors at (1000, 1000) and
                // (1012, 1000) are skipped, since they already hold posts.
                if (z != 1000 || x != 1000 && x != 1012) LEVEL.setBlockAndUpdate(new BlockPos(x, 63, z), Blocks.STONE.defaultBlockState());
                // At x = 1006 a stone wall rises from y 64 to 72 across the full z range. It
                // stands midway between the posts, which sit at y 64.
                if (x == 1006) for (int y = 64; y <= 72; y++) LEVEL.setBlockAndUpdate(new BlockPos(x, y, z), Blocks.STONE.defaultBlockState());
            }
        CourierNetwork.sendAssign(from, allay);
        CourierNetwork.sendAssign(to, allay);
        CourierRoute route = route(allay);
        post(from).setItem(CourierPostBlockEntity.SENDING_SLOT, new ItemStack(Items.COBBLESTONE, 64));
        HOST.tick(5);
        assertEquals(CourierState.FLYING_TO_NEXT_POST, route.getState());
        // The hop path is planned when the flight starts, so it can be sampled before the courier
        // moves.
        List<Vec3> path = route.getHopPath();
        // The spline is sampled at 201 evenly spaced points from 0 to 1, and each sample must fall
        // in an air block.
        for (int i = 0; i <= 200; i++) {
            Vec3 at = CourierFlightMath.splinePosition(path, i / 200.0);
            assertTrue(LEVEL.getBlockState(BlockPos.containing(at)).isAir(), "the flight passes through a block at " + at);
        }
        // The detour is longer than the straight 12 blocks, so 300 ticks are allowed for delivery.
        HOST.tick(300);
        assertEquals(64, post(to).getItem(CourierPostBlockEntity.RECEIVING_SLOT).getCount());
    }
}
