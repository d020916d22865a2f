/*
 * Checks the mod's registration and its NeoForge-facing items inside the running server.
 * Reflection gathers the public static DeferredHolder fields of the registry classes, plus the
 * nozzle map, to check ids and binding. Bottled mixed potions are thrown and a detonator sets off
 * remote rounds, and vials are filled through the item fluid capability and drunk. The vein miner
 * and tunnel bore effects are driven through real block breaks, with an event-bus listener reading
 * the area-breaking flag during each break. Tests share one level and player, reset before each
 * test, and work at separate coordinates.
 */
package com.quaberex.createpotionalchemy;

import com.quaberex.createpotionalchemy.neoforge.CreatePotionAlchemyNeoForge;
import com.quaberex.createpotionalchemy.neoforge.ModBlocks;
import com.quaberex.createpotionalchemy.neoforge.ModCreativeTabs;
import com.quaberex.createpotionalchemy.neoforge.ModDataComponents;
import com.quaberex.createpotionalchemy.neoforge.ModEffects;
import com.quaberex.createpotionalchemy.neoforge.ModEntities;
import com.quaberex.createpotionalchemy.neoforge.ModItems;
import com.quaberex.createpotionalchemy.neoforge.ModMenus;
import com.quaberex.createpotionalchemy.neoforge.MixedPotionProjectile;
import com.quaberex.createpotionalchemy.neoforge.NeoForgeFluidStackAdapter;
import com.quaberex.createpotionalchemy.potion.BottleType;
import com.quaberex.createpotionalchemy.potion.MixedPotionBottleData;
import com.quaberex.createpotionalchemy.potion.MixedPotionBottling;
import com.quaberex.createpotionalchemy.potion.MixedPotionComposition;
import com.quaberex.createpotionalchemy.potion.MixedPotionComposition.Entry;
import com.quaberex.createpotionalchemy.potion.MixedPotionData;
import com.quaberex.createpotionalchemy.potion.MixedPotionInstantEffects;
import com.quaberex.createpotionalchemy.potion.PotionTrigger;
import com.quaberex.createpotionalchemy.potion.TriggerBlockData;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.AreaEffectCloud;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.ThrownPotion;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.fluids.capability.IFluidHandlerItem;
import net.neoforged.neoforge.registries.DeferredHolder;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import standin.StandInServer;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

/** The core (neoforge/ top level) as the start registers it: registries, potion items, vials and area breaking. */
class CoreRegistrationTest {
    private static final StandInServer HOST = StandInServer.get();
    private static final ServerLevel LEVEL = HOST.server.overworld();

    /**
     * Clears the shared player so that speed or night vision from one test cannot satisfy another
     * test's hasEffect check, and so that VEIN_MINER or TUNNEL_BORE does not carry over into later
     * breaks.
     */
    @BeforeEach
    void resetPlayer() {
        HOST.player.removeAllEffects();
        HOST.player.getInventory().clearContent();
        HOST.player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
    }

    /**
     * A one-entry composition; mb is passed on unchanged to MixedPotionComposition.of.
     */
    private static MixedPotionComposition potion(String effect, int mb) {
        return MixedPotionComposition.of(List.of(new Entry(effect, 0, 3600)), mb).orElseThrow();
    }

    /**
     * Wraps a potion payload as a mixed-potion FluidStack of mb, the form the vial capability is
     * filled with.
     */
    private static FluidStack mixedFluid(CompoundTag payload, int mb) {
        return NeoForgeFluidStackAdapter.mixedPotionStack(mb, MixedPotionData.wrap(payload));
    }

    /**
     * Returns every entity of the class in the whole level, including any left by earlier tests.
     */
    private static List<Entity> entitiesOf(Class<?> type) {
        return LEVEL.getAllEntities().stream().filter(type::isInstance).toList();
    }

    @Test
    void everyCoreEntryIsRegisteredUnderTheModId() throws IllegalAccessException {
        // Counts the checked holders per registry key, so the end of the test can show that each
        // expected registry was actually reached.
        Map<ResourceLocation, Integer> perRegistry = new LinkedHashMap<>();
        // Nozzle holders are kept in a map rather than in fields, so they are added before the
        // field scan.
        List<DeferredHolder<?, ?>> holders = new ArrayList<>(ModBlocks.NOZZLES.values());
        for (Class<?> owner : List.of(ModBlocks.class, ModItems.class, ModEntities.class, ModMenus.class,
                ModDataComponents.class, ModCreativeTabs.class)) {
            // getFields returns public fields only; the static check runs first because
            // field.get(null) on an instance field would throw.
            for (Field field : owner.getFields()) {
                if (Modifier.isStatic(field.getModifiers()) && field.get(null) instanceof DeferredHolder<?, ?> holder) {
                    holders.add(holder);
                }
            }
        }
        for (DeferredHolder<?, ?> holder : holders) {
            // Each holder's id must use the mod id as its namespace, and the holder must be bound,
            // meaning its registry holds the entry.
            assertEquals(CreatePotionAlchemy.MOD_ID, holder.getId().getNamespace(), holder.toString());
            assertTrue(holder.isBound(), holder + " is not in its registry");
            perRegistry.merge(holder.getKey().registry(), 1, Integer::sum);
        }
        // Without this check an empty scan would pass the loop above with nothing checked; each of
        // the seven registries listed needs at least one holder.
        for (Registry<?> registry : List.of(BuiltInRegistries.BLOCK, BuiltInRegistries.ITEM, BuiltInRegistries.BLOCK_ENTITY_TYPE,
                BuiltInRegistries.ENTITY_TYPE, BuiltInRegistries.MENU, BuiltInRegistries.DATA_COMPONENT_TYPE,
                BuiltInRegistries.byKey(Registries.CREATIVE_MODE_TAB))) {
            ResourceLocation key = registry.key().location();
            assertTrue(perRegistry.getOrDefault(key, 0) > 0, "no holder checked in " + key);
        }
        // Each nozzle kind must also have an item registered under the mod id with the name given
        // by nozzleName.
        ModBlocks.NOZZLES.keySet().forEach(kind -> assertTrue(BuiltInRegistries.ITEM.containsKey(
                ResourceLocation.fromNamespaceAndPath(CreatePotionAlchemy.MOD_ID, ModBlocks.nozzleName(kind))),
                "nozzle item " + kind));
    }

    @Test
    void mixedPotionBottledAsGasStickyAndRemoteIsThrownAndTheDetonatorSetsTheRemoteOneOff() {
        MixedPotionComposition speed = potion("minecraft:speed", 1000);
        // Bottling the same speed composition as three bottle types yields three different items,
        // checked just below.
        ItemStack gas = MixedPotionBottling.bottle(BottleType.GAS, speed, 250).orElseThrow();
        ItemStack sticky = MixedPotionBottling.bottle(BottleType.STICKY, speed, 250).orElseThrow();
        ItemStack remote = MixedPotionBottling.bottle(BottleType.REMOTE, speed, 250).orElseThrow();
        assertTrue(gas.is(ModItems.GAS_POTION.get()));
        assertTrue(sticky.is(ModItems.STICKY_POTION.get()));
        assertTrue(remote.is(ModItems.REMOTE_POTION.get()));

        // The player stands at X 2000.5, away from other tests, and throws all three bottles from
        // there.
        HOST.player.setPos(2000.5, 100, 0.5);
        for (ItemStack bottle : List.of(gas, sticky, remote)) {
            HOST.player.setItemInHand(InteractionHand.MAIN_HAND, bottle);
            bottle.getItem().use(LEVEL, HOST.player, InteractionHand.MAIN_HAND);
            assertTrue(bottle.isEmpty(), "one bottle thrown");
        }
        // The gas bottle becomes a vanilla ThrownPotion that still carries the GAS_POTION item;
        // getLast takes the last match in the list.
        ThrownPotion thrownGas = (ThrownPotion) entitiesOf(ThrownPotion.class).getLast();
        assertTrue(thrownGas.getItem().is(ModItems.GAS_POTION.get()));
        // Sticky and remote bottles become MixedPotionProjectile entities, told apart by getMode
        // and isRemote.
        List<MixedPotionProjectile> rounds = entitiesOf(MixedPotionProjectile.class).stream()
                .map(MixedPotionProjectile.class::cast).toList();
        MixedPotionProjectile stuck = rounds.stream().filter(r -> r.getMode() == MixedPotionProjectile.MODE_STICKY).findFirst().orElseThrow();
        MixedPotionProjectile armed = rounds.stream().filter(MixedPotionProjectile::isRemote).findFirst().orElseThrow();
        assertSame(HOST.player, armed.getOwner());
        // Throwing alone does not dose the thrower.
        assertFalse(HOST.player.hasEffect(MobEffects.MOVEMENT_SPEED));

        // A second remote round, owned by a zombie and placed ten blocks away, checks that the
        // detonator sets off only the user's own rounds.
        MixedPotionProjectile othersRound = new MixedPotionProjectile(LEVEL, 2010.5, 100, 0.5);
        othersRound.setMode(MixedPotionProjectile.MODE_REMOTE);
        othersRound.setOwner(EntityType.ZOMBIE.create(LEVEL));
        LEVEL.addFreshEntity(othersRound);

        ItemStack detonator = new ItemStack(ModItems.REMOTE_DETONATOR.get());
        HOST.player.setItemInHand(InteractionHand.MAIN_HAND, detonator);
        // No tick runs between throwing and detonating, so the player's remote round is still
        // where it was spawned; its splash reaches the player, giving speed, and leaves an
        // AreaEffectCloud.
        detonator.getItem().use(LEVEL, HOST.player, InteractionHand.MAIN_HAND);
        assertTrue(armed.isRemoved(), "the remote round went off");
        assertFalse(stuck.isRemoved(), "a sticky round is not the detonator's");
        assertFalse(othersRound.isRemoved(), "nor is someone else's remote round");
        assertTrue(HOST.player.hasEffect(MobEffects.MOVEMENT_SPEED), "the splash doses whoever stands by");
        assertFalse(entitiesOf(AreaEffectCloud.class).isEmpty(), "and leaves a lingering cloud");
    }

    @Test
    void anEmptyVialTakes25MilliBucketsAndDrinkingItGivesBackAnEmptyVial() {
        ItemStack vial = new ItemStack(ModItems.VIAL.get());
        IFluidHandlerItem handler = vial.getCapability(Capabilities.FluidHandler.ITEM);
        FluidStack body = mixedFluid(MixedPotionData.createPayload(BottleType.REGULAR, potion("minecraft:night_vision", 1000)), 1000);
        // The vial takes one 25 dose out of the 1000 offered.
        assertEquals(25, handler.fill(body, IFluidHandler.FluidAction.EXECUTE));
        // getContainer now returns the filled item, a POTION_VIAL, in place of the empty vial.
        ItemStack filled = handler.getContainer();
        assertTrue(filled.is(ModItems.POTION_VIAL.get()));
        // Effect amounts plus water must add up to exactly the 25 taken in.
        assertEquals(25, MixedPotionBottleData.read(filled).stream().mapToInt(Entry::amountMb).sum()
                + MixedPotionBottleData.readWaterMb(filled));

        // Drinking applies night vision and returns a single empty vial.
        ItemStack left = filled.getItem().finishUsingItem(filled, LEVEL, HOST.player);
        assertTrue(HOST.player.hasEffect(MobEffects.NIGHT_VISION));
        assertTrue(left.is(ModItems.VIAL.get()) && left.getCount() == 1, "an empty vial comes back");
    }

    @Test
    void veinMinerBreaksTheConnectedOreWhileFlaggingOnlyTheExtraBreaks() {
        BlockPos origin = new BlockPos(3000, 10, 0);
        // Four iron ores joined face to face: origin, one east, two east, and the cell above that.
        List<BlockPos> vein = List.of(origin, origin.east(), origin.offset(2, 0, 0), origin.offset(2, 1, 0));
        vein.forEach(p -> LEVEL.setBlockAndUpdate(p, Blocks.IRON_ORE.defaultBlockState()));
        BlockPos other = origin.below();
        // Gold ore touches the origin from below but is a different block.
        LEVEL.setBlockAndUpdate(other, Blocks.GOLD_ORE.defaultBlockState());
        BlockPos apart = origin.offset(-2, 0, 0);
        // Two cells west with air at one west in between, so it shares no face with the vein.
        LEVEL.setBlockAndUpdate(apart, Blocks.IRON_ORE.defaultBlockState());
        Map<BlockPos, Boolean> seen = new LinkedHashMap<>();
        // Records, for each break event at X 2990 or more, whether the mod flags it as an area
        // break at that moment.
        NeoForge.EVENT_BUS.addListener(BlockEvent.BreakEvent.class, e -> {
            if (e.getPos().getX() >= 2990) seen.put(e.getPos(), CreatePotionAlchemyNeoForge.isAoeBreaking());
        });

        HOST.player.addEffect(new MobEffectInstance(ModEffects.VEIN_MINER, 200));
        // A single destroyBlock on origin while VEIN_MINER is active.
        assertTrue(HOST.player.gameMode.destroyBlock(origin));

        vein.forEach(p -> assertTrue(LEVEL.getBlockState(p).isAir(), "vein block " + p));
        assertTrue(LEVEL.getBlockState(other).is(Blocks.GOLD_ORE), "another kind stays");
        assertTrue(LEVEL.getBlockState(apart).is(Blocks.IRON_ORE), "unconnected ore stays");
        // Four events, one per vein block, so neither the gold ore nor the apart ore got a break
        // event.
        assertEquals(vein.size(), seen.size());
        assertFalse(seen.get(origin), "the player's own break is not an area break");
        vein.subList(1, vein.size()).forEach(p -> assertTrue(seen.get(p), "extra break " + p));
        // The flag is off again once the whole break is over.
        assertFalse(CreatePotionAlchemyNeoForge.isAoeBreaking());

        // Without the effect one break is one block.
        HOST.player.removeAllEffects();
        // A fresh ore west of apart makes the two connected, yet breaking apart with no effect
        // active leaves it standing.
        LEVEL.setBlockAndUpdate(apart.west(), Blocks.IRON_ORE.defaultBlockState());
        HOST.player.gameMode.destroyBlock(apart);
        assertTrue(LEVEL.getBlockState(apart.west()).is(Blocks.IRON_ORE));
    }

    @Test
    void aSealedDormantVialKeepsNoInstantEffects() {
        CompoundTag plain = MixedPotionData.createPayload(BottleType.REGULAR, potion("minecraft:instant_health", 1000));
        // The same instant-health payload, sealed behind a STRIKE trigger.
        CompoundTag sealed = TriggerBlockData.seal(plain, PotionTrigger.STRIKE, 1, false, 0);
        IFluidHandlerItem handler = new ItemStack(ModItems.VIAL.get()).getCapability(Capabilities.FluidHandler.ITEM);
        // The sealed fluid still fills a whole 25 dose; only the instant list is left out of the
        // filled vial.
        assertEquals(25, handler.fill(mixedFluid(sealed, 1000), IFluidHandler.FluidAction.EXECUTE));
        assertTrue(MixedPotionInstantEffects.read(handler.getContainer()).isEmpty(), "instant list dropped while dormant");

        // the unsealed potion does keep it
        IFluidHandlerItem open = new ItemStack(ModItems.VIAL.get()).getCapability(Capabilities.FluidHandler.ITEM);
        open.fill(mixedFluid(plain, 1000), IFluidHandler.FluidAction.EXECUTE);
        assertFalse(MixedPotionInstantEffects.read(open.getContainer()).isEmpty());
    }

    @Test
    void aVesselTakesOnlyAWholeDoseOfMixedPotionIntoASingleVessel() {
        FluidStack body = mixedFluid(MixedPotionData.createPayload(BottleType.REGULAR, potion("minecraft:speed", 1000)), 1000);
        ItemStack one = new ItemStack(ModItems.VIAL.get());
        IFluidHandlerItem handler = one.getCapability(Capabilities.FluidHandler.ITEM);
        // 24 is one short of the 25 dose, so nothing is taken: a vial takes a whole dose or none.
        assertEquals(0, handler.fill(body.copyWithAmount(24), IFluidHandler.FluidAction.EXECUTE), "less than a dose");
        // Plain water is not a mixed potion and is refused.
        assertEquals(0, handler.fill(new FluidStack(Fluids.WATER, 1000), IFluidHandler.FluidAction.EXECUTE), "not a mixed potion");
        // The refused fills leave the original stack object as the container.
        assertSame(one, handler.getContainer());
        IFluidHandlerItem two = new ItemStack(ModItems.VIAL.get(), 2).getCapability(Capabilities.FluidHandler.ITEM);
        // A stack of two vials takes nothing, since only a single vessel is filled.
        assertEquals(0, two.fill(body, IFluidHandler.FluidAction.EXECUTE), "only a single vessel is filled");
        // SIMULATE reports the 25 it would take, yet the container stays the same object.
        assertEquals(25, handler.fill(body, IFluidHandler.FluidAction.SIMULATE));
        assertSame(one, handler.getContainer(), "simulating fills nothing");
    }

    @Test
    void veinMinerStopsAtItsLimitAndTunnelBoreTakesTheFaceButNotUnbreakableBlocks() {
        BlockPos start = new BlockPos(3100, 10, 0);
        // 70 ores in one row along X, more than the vein miner will break.
        for (int i = 0; i < 70; i++) LEVEL.setBlockAndUpdate(start.offset(i, 0, 0), Blocks.IRON_ORE.defaultBlockState());
        HOST.player.addEffect(new MobEffectInstance(ModEffects.VEIN_MINER, 200));
        HOST.player.gameMode.destroyBlock(start);
        int left = 0;
        for (int i = 0; i < 70; i++) if (!LEVEL.getBlockState(start.offset(i, 0, 0)).isAir()) left++;
        // At most 64 broken out of 70 leaves 70 - 64 = 6 standing.
        assertEquals(70 - 64, left, "64 blocks at most, the broken one included");
        HOST.player.removeAllEffects();

        BlockPos face = new BlockPos(3300, 10, 0);
        // A 3x3 stone face in the X-Y plane, centred on face.
        for (int a = -1; a <= 1; a++) for (int b = -1; b <= 1; b++) LEVEL.setBlockAndUpdate(face.offset(a, b, 0), Blocks.STONE.defaultBlockState());
        // The top corner at +1,+1 is a light block, which survival breaking cannot remove.
        LEVEL.setBlockAndUpdate(face.offset(1, 1, 0), Blocks.LIGHT.defaultBlockState());
        // A stone one cell south sits behind the centre, along the view direction.
        LEVEL.setBlockAndUpdate(face.south(), Blocks.STONE.defaultBlockState());
        HOST.player.setYRot(0.0F); // looking south, along Z
        HOST.player.setXRot(0.0F);
        HOST.player.addEffect(new MobEffectInstance(ModEffects.TUNNEL_BORE, 200));
        // Breaking the centre with TUNNEL_BORE clears the rest of the 3x3 face except the light
        // block, and leaves the block behind, so the bore is one block deep.
        HOST.player.gameMode.destroyBlock(face);
        for (int a = -1; a <= 1; a++) for (int b = -1; b <= 1; b++) {
            if (a == 1 && b == 1) continue;
            assertTrue(LEVEL.getBlockState(face.offset(a, b, 0)).isAir(), "face block " + a + "," + b);
        }
        assertTrue(LEVEL.getBlockState(face.offset(1, 1, 0)).is(Blocks.LIGHT), "an unbreakable block stays");
        assertTrue(LEVEL.getBlockState(face.south()).is(Blocks.STONE), "the block behind stays");
    }
}
