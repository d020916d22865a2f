/*
 * Runs the mod's potion weapons and placeables end to end on the shared server's overworld: guns
 * and their sibling items fed from a worn backtank, backtanks placed and broken as blocks, nozzles
 * firing from tanks, landmines and tripmines, and weapon oils. Firing goes through
 * PacketDistributor.sendToServer with a FirePayload, as a client would send it. Results are read
 * back as spawned entities (rounds, streams, clouds), block states and fluid amounts. The player,
 * level and host are shared by every test, so each test re-arms the player and works at its own x
 * coordinate; this keeps box queries near the player from counting rounds or drops left by earlier
 * tests.
 */
package com.quaberex.createpotionalchemy;

import com.quaberex.createpotionalchemy.neoforge.CreatePotionFluidAccess;
import com.quaberex.createpotionalchemy.neoforge.MixedPotionProjectile;
import com.quaberex.createpotionalchemy.neoforge.ModBlocks;
import com.quaberex.createpotionalchemy.neoforge.LandmineBlock;
import com.quaberex.createpotionalchemy.neoforge.LandmineBlockEntity;
import com.quaberex.createpotionalchemy.neoforge.LingeringGasManager;
import com.quaberex.createpotionalchemy.neoforge.ModDataComponents;
import com.quaberex.createpotionalchemy.neoforge.PotionGunItem;
import com.quaberex.createpotionalchemy.neoforge.NozzleBlockEntity;
import com.quaberex.createpotionalchemy.neoforge.OilCoating;
import com.quaberex.createpotionalchemy.neoforge.PotionBacktankBlockEntity;
import com.quaberex.createpotionalchemy.neoforge.PotionStreamEntity;
import com.quaberex.createpotionalchemy.neoforge.SprayBeam;
import com.quaberex.createpotionalchemy.neoforge.SprayType;
import com.quaberex.createpotionalchemy.neoforge.ModItems;
import com.quaberex.createpotionalchemy.neoforge.ModPotions;
import com.quaberex.createpotionalchemy.neoforge.PotionBacktankItem;
import com.quaberex.createpotionalchemy.neoforge.PotionGunFire;
import com.quaberex.createpotionalchemy.potion.BottleType;
import com.quaberex.createpotionalchemy.potion.MixedPotionBottleData;
import com.quaberex.createpotionalchemy.potion.MixedPotionBottling;
import com.quaberex.createpotionalchemy.potion.MixedPotionComposition;
import com.quaberex.createpotionalchemy.potion.MixedPotionComposition.Entry;
import com.simibubi.create.content.fluids.potion.PotionFluid;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.AreaEffectCloud;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.SlotAccess;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.ClickAction;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.TripWireBlock;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.StandInServer;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** Issue 4, weapons: the potion gun and its siblings, the backtank, nozzles, mines and oils. */
class WeaponJobsTest {
    static StandInServer host;
    static ServerLevel level;
    static ServerPlayer player;

    @BeforeAll
    static void boot() {
        // The server is fetched once; the tests then reuse its overworld and its player, so state
        // such as held items and equipment carries over unless a test replaces it.
        host = StandInServer.get();
        level = host.server.overworld();
        player = host.player;
    }

    static ItemStack speedPotion(BottleType type) {
        // One speed effect at 3600 ticks is bottled in full as 250 mB, the unit amount that the
        // tanks and mines below count in.
        MixedPotionComposition speed = MixedPotionComposition.of(List.of(new Entry("minecraft:speed", 0, 3600)), 250).orElseThrow();
        return MixedPotionBottling.bottle(type, speed, 250).orElseThrow();
    }

    /** Right-clicks {@code onCursor} onto {@code inSlot} in the player's inventory slot 9, as the inventory screen does. */
    static boolean stackOnto(ItemStack inSlot, ItemStack onCursor) {
        // The item is put in inventory slot 9 first because the override can replace the slot's
        // contents; the gun-to-sniper swap is read back from this slot.
        player.getInventory().setItem(9, inSlot);
        // A one-element array lets the anonymous SlotAccess reassign the cursor stack, since a
        // captured local cannot be reassigned from inside it.
        ItemStack[] cursor = {onCursor};
        SlotAccess access = new SlotAccess() {
            public ItemStack get() { return cursor[0]; }
            public boolean set(ItemStack stack) { cursor[0] = stack; return true; }
        };
        // ClickAction.SECONDARY is the right-click case; the returned flag tells whether the
        // slotted item took the cursor stack.
        return inSlot.getItem().overrideOtherStackedOnMe(inSlot, onCursor, new Slot(player.getInventory(), 9, 0, 0),
                ClickAction.SECONDARY, player, access);
    }

    static void aim(double x, double y, double z) {
        player.setPos(x, y, z);
        player.setYRot(0); // facing +Z
        // Zero pitch keeps the aim level, so rounds fly straight along +Z.
        player.setXRot(0);
    }

    @Test
    void wornBacktankFeedsTheGunWhoseRoundDosesTheTarget() {
        ItemStack tank = new ItemStack(ModItems.POTION_BACKTANK.get());
        // Each right-click pours one 250 mB potion into the tank, so two give the 500 mB checked
        // next.
        assertTrue(stackOnto(tank, speedPotion(BottleType.REGULAR)));
        assertTrue(stackOnto(tank, speedPotion(BottleType.REGULAR)));
        assertEquals(500, PotionBacktankItem.fluidOf(tank).getAmount());
        player.setItemSlot(EquipmentSlot.CHEST, tank);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.POTION_GUN.get()));
        aim(1000.5, 100, 0.5);
        LivingEntity target = EntityType.ZOMBIE.create(level);
        // The zombie stands six blocks ahead along +Z, slightly lower than the player, in the path
        // of a level shot.
        target.setPos(1000.5, 100 - 0.2, 6.5);
        level.addFreshEntity(target);

        PacketDistributor.sendToServer(new PotionGunFire.FirePayload(true));
        // The box is taken straight after firing, while the new round is still within four blocks
        // of the player.
        List<MixedPotionProjectile> rounds = level.getEntitiesOfClass(MixedPotionProjectile.class, player.getBoundingBox().inflate(4));
        assertEquals(1, rounds.size());
        assertEquals("minecraft:speed", MixedPotionBottleData.readComposition(rounds.get(0).getItem()).orElseThrow().entries().get(0).effectId());
        assertTrue(PotionBacktankItem.fluidOf(tank).getAmount() < 500, "the backtank fed the gun");
        // Ten ticks let the round cross the six blocks; it must then be gone and have applied
        // speed to the zombie.
        host.tick(10);
        assertTrue(rounds.get(0).isRemoved());
        assertTrue(target.hasEffect(MobEffects.MOVEMENT_SPEED));

        // A tank of Create's potion fluid is titled as the potion item of the fluid's bottle type
        List<Component> tooltip = new ArrayList<>();
        // The tank is refilled with Create's own potion fluid in a splash bottle type, and the
        // first tooltip line, its title, names it as the matching splash potion item.
        PotionBacktankItem.setFluid(tank, PotionFluid.of(500, new PotionContents(ModPotions.HASTE), PotionFluid.BottleType.SPLASH));
        PotionBacktankItem.appendContentsTooltip(tank, PotionBacktankBlockEntity.CAPACITY, tooltip);
        assertEquals("Splash Potion of Haste", tooltip.get(0).getString());
    }

    /** A worn backtank holding 4000 mB of the speed potion; the hand holds a fresh {@code gun}. */
    static ItemStack arm(Item gun, double x) {
        ItemStack tank = new ItemStack(ModItems.POTION_BACKTANK.get());
        // The 250 mB speed bottle is turned into 4000 mB of the mod's mixed fluid, so the tank
        // will not run dry within a test.
        PotionBacktankItem.setFluid(tank, CreatePotionFluidAccess.potionItemToMixedFluid(speedPotion(BottleType.REGULAR), 4000).orElseThrow());
        player.setItemSlot(EquipmentSlot.CHEST, tank);
        ItemStack held = new ItemStack(gun);
        player.setItemInHand(InteractionHand.MAIN_HAND, held);
        aim(x, 100, 0.5);
        return held;
    }

    /** Arms the gun with mB of lingering speed, looking down at a stone floor four below at x; returns the floor. */
    static BlockPos armOverFloor(Item gun, int x, int mb) {
        // The floor sits at y 96 under a player at y 100, four blocks down.
        BlockPos floor = new BlockPos(x, 96, 0);
        level.setBlock(floor, Blocks.STONE.defaultBlockState(), 3);
        arm(gun, x + 0.5);
        // The fluid arm put in the tank is replaced with lingering speed of the given volume, so
        // impacts on the floor are shaped as lingering.
        PotionBacktankItem.setFluid(player.getItemBySlot(EquipmentSlot.CHEST),
                CreatePotionFluidAccess.potionItemToMixedFluid(speedPotion(BottleType.LINGERING), mb).orElseThrow());
        player.setXRot(90); // looking down
        return floor;
    }

    static List<MixedPotionProjectile> roundsNearPlayer() {
        return level.getEntitiesOfClass(MixedPotionProjectile.class, player.getBoundingBox().inflate(4));
    }

    @Test
    void eachSiblingWeaponFiresItsOwnSpray() {
        // Each sibling is armed 100 blocks apart along x, so the four-block search around the
        // player counts only the rounds of the weapon just fired.
        arm(ModItems.POTION_SNIPER.get(), 2000.5);
        PacketDistributor.sendToServer(new PotionGunFire.FirePayload(true));
        List<MixedPotionProjectile> dart = roundsNearPlayer();
        assertEquals(1, dart.size());
        assertEquals(MixedPotionProjectile.MODE_DART, dart.get(0).getMode());

        ItemStack shotgun = arm(ModItems.POTION_SHOTGUN.get(), 2100.5);
        PacketDistributor.sendToServer(new PotionGunFire.FirePayload(true)); // left barrel
        // One fire payload discharges only the left barrel, and it sends out five rounds.
        assertEquals(5, roundsNearPlayer().size());
        // With one barrel still loaded, the shotgun has no RELOAD_READY component yet.
        assertNull(shotgun.get(ModDataComponents.RELOAD_READY.get()), "one barrel left");
        shotgun.getItem().use(level, player, InteractionHand.MAIN_HAND); // right barrel
        // The right barrel adds five more, and the first five are still close enough to be
        // counted, giving 10.
        assertEquals(10, roundsNearPlayer().size());
        assertTrue(((PotionGunItem) shotgun.getItem()).reloading(level, shotgun), "both spent: reloading");

        arm(ModItems.POTION_ROCKET.get(), 2200.5);
        PacketDistributor.sendToServer(new PotionGunFire.FirePayload(true));
        List<MixedPotionProjectile> rocket = roundsNearPlayer();
        assertEquals(1, rocket.size());
        // The rocket's projectile records which spray type it is, and that must be ROCKET.
        assertEquals(SprayType.ROCKET.ordinal(), rocket.get(0).getSprayTypeOrdinal());

        arm(ModItems.POTION_SPRAYER.get(), 2300.5);
        PacketDistributor.sendToServer(new PotionGunFire.FirePayload(true));
        List<PotionStreamEntity> stream = level.getEntitiesOfClass(PotionStreamEntity.class, player.getBoundingBox().inflate(4));
        assertEquals(1, stream.size());
        // The sprayer spawns one stream entity whose speed must match the STREAM parameters for a
        // regular bottle, within 1e-4.
        assertEquals(SprayBeam.paramsFor(SprayType.STREAM, BottleType.REGULAR).speed(), stream.get(0).speed(), 1e-4);

        arm(ModItems.POTION_HOSE.get(), 2400.5);
        PacketDistributor.sendToServer(new PotionGunFire.FirePayload(true));
        List<PotionStreamEntity> hose = level.getEntitiesOfClass(PotionStreamEntity.class, player.getBoundingBox().inflate(4));
        assertEquals(1, hose.size());
        // The hose also spawns a stream, told apart from the sprayer's by its half-width, which
        // matches the FIREHOSE parameters.
        assertEquals(SprayBeam.paramsFor(SprayType.FIREHOSE, BottleType.REGULAR).halfWidth(), hose.get(0).halfWidth(), 1e-4);

        arm(ModItems.POTION_THROWER.get(), 2500.5);
        LivingEntity target = EntityType.ZOMBIE.create(level);
        // The zombie stands five blocks ahead, inside the thrower's cone.
        target.setPos(2500.5, 100 - 0.2, 5.5);
        level.addFreshEntity(target);
        PacketDistributor.sendToServer(new PotionGunFire.FirePayload(true));
        assertTrue(roundsNearPlayer().isEmpty(), "the thrower fires no rounds");
        // With no rounds to fly, the dose is applied as the shot is handled, with no ticks in
        // between.
        assertTrue(target.hasEffect(MobEffects.MOVEMENT_SPEED), "its cone doses what it covers");
    }

    @Test
    void aBodyHeldInTheSprayersStreamIsSoakedAtTheStreamInterval() {
        arm(ModItems.POTION_SPRAYER.get(), 2600.5);
        LivingEntity target = EntityType.ZOMBIE.create(level);
        // The zombie stands three blocks ahead, inside the sprayer's stream.
        target.setPos(2600.5, 100 - 0.2, 3.5);
        level.addFreshEntity(target);
        int held = 0;
        // One fire payload and one tick per step, up to 60 steps, stopping as soon as the zombie
        // has speed; held ends as the number of steps taken.
        for (; held < 60 && !target.hasEffect(MobEffects.MOVEMENT_SPEED); held++) {
            PacketDistributor.sendToServer(new PotionGunFire.FirePayload(true));
            host.tick(1);
        }
        assertTrue(target.hasEffect(MobEffects.MOVEMENT_SPEED), "soaked while held in the stream");
        // Fewer than twenty steps would mean a single wetting or too few wettings had soaked the
        // target.
        assertTrue(held >= 20, "not before twenty wettings: " + held);
    }

    @Test
    void droppingANozzleOnTheGunMakesTheSiblingAndTheSameNozzleTakesItBack() {
        ItemStack gun = new ItemStack(ModItems.POTION_GUN.get());
        // Two nozzles are offered, so the single one that fits can be told apart from the stack.
        ItemStack nozzles = new ItemStack(ModBlocks.NOZZLES.get(SprayType.SLUG).get(), 2);
        assertTrue(stackOnto(gun, nozzles));
        // Fitting the slug nozzle replaces the gun in slot 9 with a sniper.
        ItemStack sniper = player.getInventory().getItem(9);
        assertTrue(sniper.is(ModItems.POTION_SNIPER.get()));
        assertEquals(1, nozzles.getCount(), "one nozzle fitted");

        // Putting the same slug nozzle onto the sniper turns it back into the plain gun.
        assertTrue(stackOnto(sniper, nozzles));
        assertTrue(player.getInventory().getItem(9).is(ModItems.POTION_GUN.get()), "the same nozzle takes it back down");
        // An item that is not a nozzle is refused, and the override returns false.
        assertFalse(stackOnto(player.getInventory().getItem(9), new ItemStack(Items.STICK)));
    }

    /** Uses the held item on the top face of {@code ground}, as a right-click on a block does. */
    static void useOnTop(ItemStack held, BlockPos ground) {
        player.setItemInHand(InteractionHand.MAIN_HAND, held);
        // The hit lands at the centre of the block's top face, facing UP, so whatever is placed
        // goes into the block above ground.
        held.getItem().useOn(new UseOnContext(player, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(ground).add(0, 0.5, 0), Direction.UP, ground, false)));
    }

    @Test
    void placedBacktankKeepsItsFluidAndGivesItBackWhenBroken() {
        BlockPos ground = new BlockPos(3000, 99, 0);
        level.setBlock(ground, Blocks.STONE.defaultBlockState(), 3);
        ItemStack tank = new ItemStack(ModItems.POTION_BACKTANK.get());
        stackOnto(tank, speedPotion(BottleType.REGULAR));
        // The tank with 250 mB in it is placed as a block on the stone.
        useOnTop(tank, ground);
        BlockPos at = ground.above();
        PotionBacktankBlockEntity placed = (PotionBacktankBlockEntity) level.getBlockEntity(at);
        assertEquals(250, placed.fluid().getAmount());
        assertTrue(tank.isEmpty(), "the item was placed");
        // The fluid capability is asked for from the block's bottom face, where a pipe below would
        // connect.
        var pipe = level.getCapability(Capabilities.FluidHandler.BLOCK, at, Direction.DOWN);
        assertEquals(100, pipe.drain(100, IFluidHandler.FluidAction.EXECUTE).getAmount(), "a pipe draws from it");

        // Breaking the block through the player's game mode follows the survival path, so the drop
        // comes from the block's own handling.
        player.gameMode.destroyBlock(at);
        assertTrue(level.getBlockState(at).isAir());
        List<ItemEntity> drops = level.getEntitiesOfClass(ItemEntity.class, new AABB(at).inflate(1));
        assertEquals(1, drops.size(), "one backtank, not a second one from a loot table");
        ItemStack back = drops.get(0).getItem();
        assertTrue(back.is(ModItems.POTION_BACKTANK.get()));
        // 250 mB placed minus the 100 mB the pipe drew leaves 150 mB in the dropped item.
        assertEquals(150, PotionBacktankItem.fluidOf(back).getAmount());
    }

    @Test
    void blastedBacktankDropsItselfWithItsFluid() {
        // a blast with no source, and one whose source is a player (as Volatile or Highly Flammable set off on a player)
        for (int x : new int[]{3100, 3120}) {
            BlockPos ground = new BlockPos(x, 99, 0);
            level.setBlock(ground, Blocks.STONE.defaultBlockState(), 3);
            ItemStack tank = new ItemStack(ModItems.POTION_BACKTANK.get());
            stackOnto(tank, speedPotion(BottleType.REGULAR));
            useOnTop(tank, ground);
            BlockPos at = ground.above();
            // x 3100 uses no source and x 3120 uses the player; a 1.5 blast of BLOCK interaction
            // is enough to clear the tank.
            level.explode(x == 3100 ? null : player, at.getX() + 0.5, at.getY() + 0.5, at.getZ() + 0.5, 1.5F, Level.ExplosionInteraction.BLOCK);
            assertTrue(level.getBlockState(at).isAir(), "blown up");
            // Only backtank items within two blocks are kept, since the blast can drop other items
            // as well.
            List<ItemStack> back = level.getEntitiesOfClass(ItemEntity.class, new AABB(at).inflate(2)).stream()
                    .map(ItemEntity::getItem).filter(s -> s.is(ModItems.POTION_BACKTANK.get())).toList();
            assertEquals(1, back.size(), "the backtank drops (blast at " + x + ")");
            // The dropped tank still holds the full 250 mB, so a blast does not lose the fluid.
            assertEquals(250, PotionBacktankItem.fluidOf(back.get(0)).getAmount());
        }
    }

    @Test
    void nozzleOnATankFiresItsSprayShotByShotUntilRedstoneHaltsIt() {
        BlockPos ground = new BlockPos(9000, 99, 0);
        level.setBlock(ground, Blocks.STONE.defaultBlockState(), 3);
        ItemStack tank = new ItemStack(ModItems.POTION_BACKTANK.get());
        PotionBacktankItem.setFluid(tank, CreatePotionFluidAccess.potionItemToMixedFluid(speedPotion(BottleType.REGULAR), 4000).orElseThrow());
        useOnTop(tank, ground);
        BlockPos tankPos = ground.above();
        // The slug nozzle is placed on top of the tank, and it draws from the tank below it.
        useOnTop(new ItemStack(ModBlocks.NOZZLES.get(SprayType.SLUG).get()), tankPos);
        BlockPos nozzle = tankPos.above();
        assertInstanceOf(NozzleBlockEntity.class, level.getBlockEntity(nozzle));
        PotionBacktankBlockEntity source = (PotionBacktankBlockEntity) level.getBlockEntity(tankPos);

        host.tick(125); // a slug nozzle charges 120 ticks a shot
        // The box reaches 400 blocks up and down, so the shot is found however far it has flown
        // vertically.
        List<MixedPotionProjectile> shots = level.getEntitiesOfClass(MixedPotionProjectile.class, new AABB(nozzle).inflate(2, 400, 2));
        assertEquals(1, shots.size(), "one shot per charge");
        assertEquals(SprayType.SLUG.ordinal(), shots.get(0).getSprayTypeOrdinal());
        int left = source.fluid().getAmount();
        // The tank amount after one shot is kept, to check later that nothing more is drawn.
        assertTrue(left < 4000, "the shot drew from the tank");

        // A redstone block beside the nozzle powers it.
        level.setBlock(nozzle.east(), Blocks.REDSTONE_BLOCK.defaultBlockState(), 3);
        // 130 ticks is more than one 120-tick charge, so an unpowered nozzle would have fired and
        // drawn fluid again.
        host.tick(130);
        assertEquals(left, source.fluid().getAmount(), "a powered nozzle holds fire");
    }

    @Test
    void landmineGoesOffUnderfootAndTripmineByItsWire() {
        BlockPos ground = new BlockPos(3200, 99, 0);
        // Four stone blocks in a row along x: the landmine goes on the first, the tripmine on the
        // third and the tripwire on the fourth.
        for (int x = 0; x < 4; x++) level.setBlock(ground.offset(x, 0, 0), Blocks.STONE.defaultBlockState(), 3);
        ItemStack mine = new ItemStack(ModItems.LANDMINE_POTION.get());
        assertTrue(stackOnto(mine, speedPotion(BottleType.REGULAR)));
        // A mine holds only one 250 mB charge, so a second potion is refused.
        assertFalse(stackOnto(mine, speedPotion(BottleType.REGULAR)), "a mine takes one 250 mB charge");
        useOnTop(mine, ground);
        BlockPos at = ground.above();
        assertEquals(250, ((LandmineBlockEntity) level.getBlockEntity(at)).fluid().getAmount());

        LivingEntity walker = EntityType.ZOMBIE.create(level);
        // The zombie is put inside the mine's block space, standing on it.
        walker.setPos(at.getX() + 0.5, at.getY(), at.getZ() + 0.5);
        level.addFreshEntity(walker);
        host.tick(1);
        assertTrue(level.getBlockState(at).isAir(), "stepped on, it went off");
        assertTrue(walker.hasEffect(MobEffects.MOVEMENT_SPEED), "and sprayed its potion");

        ItemStack trip = new ItemStack(ModItems.TRIPMINE_POTION.get());
        ItemStack gas = speedPotion(BottleType.GAS);
        assertTrue(stackOnto(trip, gas));
        BlockPos wire = ground.offset(3, 0, 0).above();
        level.setBlock(wire, Blocks.TRIPWIRE.defaultBlockState(), 3);
        // The tripmine sits beside the tripwire, one block west of it.
        useOnTop(trip, ground.offset(2, 0, 0));
        BlockPos tripAt = ground.offset(2, 0, 0).above();
        LivingEntity stroller = EntityType.ZOMBIE.create(level);
        stroller.setPos(tripAt.getX() + 0.5, tripAt.getY(), tripAt.getZ() + 0.5);
        level.addFreshEntity(stroller);
        // Four ticks of the zombie standing on the tripmine itself must not set it off.
        host.tick(4);
        assertFalse(level.getBlockState(tripAt).isAir(), "walking over a tripmine is safe");

        stroller.setPos(wire.getX() + 0.5, wire.getY(), wire.getZ() + 0.5); // walks into the wire
        host.tick(1);
        assertTrue(level.getBlockState(tripAt).isAir(), "the wire set it off");
        // The charge was a gas bottle, so it leaves an active gas cloud around the mine.
        assertTrue(LingeringGasManager.touchesActiveCloud(level, new AABB(tripAt).inflate(1)), "a gas charge seeds gas");
        assertTrue(level.getBlockState(wire).getValue(TripWireBlock.POWERED), "powered while the walker is in it");
        stroller.setPos(wire.getX() + 3.5, wire.getY(), wire.getZ() + 0.5);
        // Vanilla tripwire rechecks its occupant on a 10-tick scheduled tick, so 11 ticks after
        // the zombie leaves covers one recheck.
        host.tick(11);
        assertFalse(level.getBlockState(wire).getValue(TripWireBlock.POWERED), "and unpowered once it has left");

        ItemStack wired = new ItemStack(ModItems.TRIPMINE_POTION.get());
        assertTrue(stackOnto(wired, speedPotion(BottleType.REGULAR)));
        // The first landmine's spot is empty again, so the new tripmine goes there.
        useOnTop(wired, ground);
        level.setBlock(at.north(), Blocks.REDSTONE_BLOCK.defaultBlockState(), 3);
        // The neighbour update when the block is set is enough; it goes off with no tick in
        // between.
        assertTrue(level.getBlockState(at).isAir(), "a redstone block beside it set it off");
    }

    @Test
    void aShovelBuriesALandmineOnSoftGroundOnly() {
        BlockPos dirt = new BlockPos(3250, 99, 0);
        level.setBlock(dirt, Blocks.DIRT.defaultBlockState(), 3);
        level.setBlock(dirt.east(), Blocks.STONE.defaultBlockState(), 3);
        useOnTop(new ItemStack(ModItems.LANDMINE_POTION.get()), dirt);
        useOnTop(new ItemStack(ModItems.LANDMINE_POTION.get()), dirt.east());
        for (BlockPos mine : List.of(dirt.above(), dirt.east().above())) {
            player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.IRON_SHOVEL));
            // The right-click goes through the game mode's useItemOn, the server's
            // block-interaction path, so a block's own shovel handling runs.
            player.gameMode.useItemOn(player, level, player.getMainHandItem(), InteractionHand.MAIN_HAND,
                    new BlockHitResult(Vec3.atCenterOf(mine), Direction.UP, mine, false));
        }
        // Only the mine on dirt becomes BURIED; the one on stone is left as it was.
        assertTrue(level.getBlockState(dirt.above()).getValue(LandmineBlock.BURIED), "dirt is buriable");
        assertFalse(level.getBlockState(dirt.east().above()).getValue(LandmineBlock.BURIED), "stone is not");
    }

    @Test
    void shippedProfilesShapeEachImpactByItsBottle() {
        // a lingering round fired at the floor leaves a cloud where it lands
        BlockPos floor = armOverFloor(ModItems.POTION_GUN.get(), 3400, 1000);
        PacketDistributor.sendToServer(new PotionGunFire.FirePayload(true));
        host.tick(10);
        assertFalse(level.getEntitiesOfClass(AreaEffectCloud.class, new AABB(floor).inflate(3)).isEmpty(), "a lingering cloud");

        // an oil mine going off lays its slab: a disc of films on the floor around it
        BlockPos ground = new BlockPos(3410, 99, 0);
        // A 3x3 stone pad around the mine gives each horizontal neighbour a floor to take a film.
        for (BlockPos cell : BlockPos.betweenClosed(ground.offset(-1, 0, -1), ground.offset(1, 0, 1)))
            level.setBlock(cell, Blocks.STONE.defaultBlockState(), 3);
        ItemStack mine = new ItemStack(ModItems.LANDMINE_POTION.get());
        // An oil-bottled charge makes the mine's blast an oil one.
        assertTrue(stackOnto(mine, speedPotion(BottleType.OIL)));
        useOnTop(mine, ground);
        LivingEntity walker = EntityType.ZOMBIE.create(level);
        // The zombie is put in the mine's own block, one above the ground, so it counts as
        // stepping on it.
        walker.setPos(ground.getX() + 0.5, ground.getY() + 1, ground.getZ() + 0.5);
        level.addFreshEntity(walker);
        host.tick(1);
        for (Direction side : Direction.Plane.HORIZONTAL)
            assertTrue(level.getBlockState(ground.above().relative(side)).is(ModBlocks.OIL_SLICK.get()), "a film " + side);
    }

    @Test
    void aThrowerHeldOnTheFloorLeavesALingeringCloudEvenWhenItsPulsesFallOnOddTicks() {
        BlockPos floor = armOverFloor(ModItems.POTION_THROWER.get(), 3450, 4000);
        // Pulses fall on every second tick here, so starting on an odd tick makes them all odd.
        if (level.getGameTime() % 2 == 0) host.tick(1); // the first pulse, and so every pulse, on an odd tick
        // Forty ticks with the trigger held, one fire payload per tick.
        for (int t = 0; t < 40; t++) {
            PacketDistributor.sendToServer(new PotionGunFire.FirePayload(true));
            host.tick(1);
        }
        assertFalse(level.getEntitiesOfClass(AreaEffectCloud.class, new AABB(floor).inflate(3)).isEmpty(), "a bottle deposited");
    }

    @Test
    void oilCoatsAWeaponWhoseHitDosesTheTargetAndSpendsACharge() {
        MixedPotionComposition speed = MixedPotionComposition.of(List.of(new Entry("minecraft:speed", 0, 3600)), 250).orElseThrow();
        ItemStack oil = MixedPotionBottling.bottle(BottleType.OIL, speed, 250).orElseThrow();
        assertTrue(oil.is(ModItems.OIL_POTION.get()));
        ItemStack sword = new ItemStack(Items.IRON_SWORD);
        // The oil goes in the off hand and the weapon to be coated in the main hand, and using the
        // oil coats whatever the main hand holds.
        player.setItemInHand(InteractionHand.OFF_HAND, oil);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.STICK));
        oil.getItem().use(level, player, InteractionHand.OFF_HAND);
        // A stick cannot be coated, so the jar is not used up.
        assertEquals(1, oil.getCount(), "a stick takes no oil");
        player.setItemInHand(InteractionHand.MAIN_HAND, sword);
        oil.getItem().use(level, player, InteractionHand.OFF_HAND);
        assertTrue(OilCoating.isCoated(sword));
        assertTrue(oil.isEmpty(), "the jar was used up");
        // The charge count is read before the hit so the drop of one can be checked.
        int charges = OilCoating.charges(sword);

        aim(3300.5, 100, 0.5);
        LivingEntity target = EntityType.ZOMBIE.create(level);
        target.setPos(3300.5, 100, 1.5);
        level.addFreshEntity(target);
        // A player-attack damage source with the coated sword in the player's main hand stands for
        // the sword's hit.
        target.hurt(level.damageSources().playerAttack(player), 4); // the sword's hit
        assertTrue(target.hasEffect(MobEffects.MOVEMENT_SPEED));
        assertEquals(charges - 1, OilCoating.charges(sword));
    }

    @Test
    void gunDryClicksWhenEmptyWaitsOutItsReloadAndNeverMixesTheBacktankIn() {
        // With no backtank worn and nothing in the gun, firing gives only a dry click.
        player.setItemSlot(EquipmentSlot.CHEST, ItemStack.EMPTY);
        ItemStack gun = new ItemStack(ModItems.POTION_GUN.get());
        player.setItemInHand(InteractionHand.MAIN_HAND, gun);
        aim(3400.5, 100, 0.5);
        PacketDistributor.sendToServer(new PotionGunFire.FirePayload(true));
        assertTrue(roundsNearPlayer().isEmpty(), "nothing loaded: a dry click");

        MixedPotionComposition jump = MixedPotionComposition.of(List.of(new Entry("minecraft:jump_boost", 0, 3600)), 250).orElseThrow();
        ItemStack jumpPotion = MixedPotionBottling.bottle(BottleType.REGULAR, jump, 250).orElseThrow();
        // The gun carries its own fluid in the same way a tank item does, here 500 mB of jump.
        PotionBacktankItem.setFluid(gun, CreatePotionFluidAccess.potionItemToMixedFluid(jumpPotion, 500).orElseThrow());
        ItemStack tank = new ItemStack(ModItems.POTION_BACKTANK.get());
        // A full 4000 mB speed tank is worn as well, to show that it is left alone.
        PotionBacktankItem.setFluid(tank, CreatePotionFluidAccess.potionItemToMixedFluid(speedPotion(BottleType.REGULAR), 4000).orElseThrow());
        player.setItemSlot(EquipmentSlot.CHEST, tank);

        PacketDistributor.sendToServer(new PotionGunFire.FirePayload(true));
        int afterOne = PotionBacktankItem.fluidOf(gun).getAmount();
        assertTrue(afterOne < 500);
        // With a different potion already in the gun, the shot draws only from the gun, and the
        // tank stays at 4000 mB.
        assertEquals(4000, PotionBacktankItem.fluidOf(tank).getAmount(), "another potion in the gun: the backtank is not mixed in");
        assertEquals("minecraft:jump_boost", MixedPotionBottleData.readComposition(roundsNearPlayer().get(0).getItem()).orElseThrow().entries().get(0).effectId());

        PacketDistributor.sendToServer(new PotionGunFire.FirePayload(true));
        // Firing again at once is refused while the gun reloads, so its fluid does not change.
        assertEquals(afterOne, PotionBacktankItem.fluidOf(gun).getAmount(), "still reloading: no second shot");
        // Ticking exactly the gun's cooldown is enough for it to be ready again.
        host.tick(((PotionGunItem) gun.getItem()).cooldownTicks());
        PacketDistributor.sendToServer(new PotionGunFire.FirePayload(true));
        assertTrue(PotionBacktankItem.fluidOf(gun).getAmount() < afterOne, "reloaded: it fires again");
    }
}
