package com.quaberex.createpotionalchemy;

import com.quaberex.createpotionalchemy.neoforge.CompatFluidsNeoForge;
import com.quaberex.createpotionalchemy.neoforge.ModEffects;
import com.quaberex.createpotionalchemy.neoforge.OilCoating;
import com.quaberex.createpotionalchemy.neoforge.PotionAbilities;
import com.quaberex.createpotionalchemy.neoforge.PotionDiscovery;
import com.quaberex.createpotionalchemy.neoforge.PotionSourceBlockEntity;
import com.quaberex.createpotionalchemy.neoforge.RecruitedAllays;
import com.quaberex.createpotionalchemy.neoforge.SoulWispManager;
import com.quaberex.createpotionalchemy.neoforge.TriggerRuntime;
import com.quaberex.createpotionalchemy.potion.BottleType;
import com.quaberex.createpotionalchemy.potion.MixedPotionComposition;
import com.quaberex.createpotionalchemy.potion.MixedPotionData;
import com.quaberex.createpotionalchemy.potion.PotionTrigger;
import com.quaberex.createpotionalchemy.potion.TriggerBlockData;
import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.allay.Allay;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.entity.npc.VillagerTrades;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.village.VillagerTradesEvent;
import net.neoforged.neoforge.event.village.WandererTradesEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;
import standin.StandInServer;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** The core's game-event handlers and hooks, reached through the start's wiring on the launcher's server. */
class GameEventsTest {
    private static final StandInServer HOST = StandInServer.get();
    private static final ServerLevel LEVEL = HOST.server.overworld();

    private static <T extends Mob> T spawn(EntityType<T> type, double x, double y, double z) {
        T mob = type.create(LEVEL);
        mob.setPos(x, y, z);
        LEVEL.addFreshEntity(mob);
        return mob;
    }

    @Test
    void attributeAndTickingEffectsWorkOnTheEntityTick() {
        Mob giant = spawn(EntityType.PIG, 1000, 64, 0);
        giant.addEffect(new MobEffectInstance(ModEffects.GROW, 5, 0));
        assertEquals(1.35, giant.getAttributeValue(Attributes.SCALE), 1e-6);
        HOST.tick(6);
        assertFalse(giant.hasEffect(ModEffects.GROW), "ran out on the entity tick");
        assertEquals(1.0, giant.getAttributeValue(Attributes.SCALE), 1e-6);

        Mob bleeder = spawn(EntityType.PIG, 1010, 64, 0);
        bleeder.addEffect(new MobEffectInstance(ModEffects.BLEEDING, 200, 4));
        float before = bleeder.getHealth();
        HOST.tick(40);
        assertTrue(bleeder.getHealth() < before, "bleeding hurts over time");
    }

    @Test
    void abilityKeyFiresTheHeldEffectsAbility() {
        var player = HOST.player;
        player.teleportTo(2000, 64, 0);
        player.addEffect(new MobEffectInstance(ModEffects.ANCHOR_RECALL, 400, 0));
        HOST.tick(1);
        player.teleportTo(2000, 64, 50);
        PacketDistributor.sendToServer(new PotionAbilities.UsePayload());
        assertEquals(0.0, player.getZ(), 1e-6, "recalled to the anchor");
        assertFalse(player.hasEffect(ModEffects.ANCHOR_RECALL));

        player.setYRot(0);
        player.setXRot(0);
        player.addEffect(new MobEffectInstance(ModEffects.BLINK, 400, 0));
        PacketDistributor.sendToServer(new PotionAbilities.UsePayload());
        assertTrue(player.getZ() > 5.0, "blinked forward along the view, was at 0, now " + player.getZ());
    }

    private static ItemStack sealedPotion(PotionTrigger trigger) {
        MixedPotionComposition speed = MixedPotionComposition.of(
                List.of(new MixedPotionComposition.Entry("minecraft:speed", 0, 3600)), 250).orElseThrow();
        CompoundTag sealed = TriggerBlockData.seal(MixedPotionData.createPayload(BottleType.REGULAR, speed), trigger, 1, false, 0);
        CompoundTag custom = new CompoundTag();
        custom.put(TriggerRuntime.STACK_KEY, MixedPotionData.wrap(sealed));
        custom.putInt(TriggerRuntime.STACK_MB_KEY, 250);
        ItemStack stack = new ItemStack(Items.POTION);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(custom));
        return stack;
    }

    @Test
    void aTriggerIsArmedByDrinkingFiresOnAHitAndSurvivesSaveAndLoad() {
        Mob zombie = spawn(EntityType.ZOMBIE, 3000, 64, 0);
        // PotionItemMixin (finishUsingItem) calls this when the potion is drunk; the stand-in PotionItem lacks its target
        TriggerRuntime.armFromDrink(sealedPotion(PotionTrigger.WOUND), zombie);
        HOST.tick(2);
        assertFalse(zombie.hasEffect(MobEffects.MOVEMENT_SPEED), "armed, not yet fired");
        zombie.hurt(zombie.damageSources().generic(), 1.0F);
        assertTrue(zombie.hasEffect(MobEffects.MOVEMENT_SPEED), "fired by the hit");

        Mob saved = spawn(EntityType.ZOMBIE, 3010, 64, 0);
        TriggerRuntime.armFromDrink(sealedPotion(PotionTrigger.WOUND), saved);
        CompoundTag tag = new CompoundTag();
        assertTrue(saved.save(tag));
        saved.remove(Entity.RemovalReason.UNLOADED_TO_CHUNK);
        Mob loaded = EntityType.ZOMBIE.create(LEVEL);
        loaded.load(tag);
        LEVEL.addFreshEntity(loaded);
        HOST.tick(2);
        assertFalse(loaded.hasEffect(MobEffects.MOVEMENT_SPEED));
        loaded.hurt(loaded.damageSources().generic(), 1.0F);
        assertTrue(loaded.hasEffect(MobEffects.MOVEMENT_SPEED), "the armed trigger came back with the entity");
    }

    @Test
    void reloadingDataLoadsTheReactionTableThatNamesAMatchingMix() {
        HOST.reloadData();
        MixedPotionComposition springstep = MixedPotionComposition.of(List.of(
                new MixedPotionComposition.Entry("minecraft:speed", 0, 3600),
                new MixedPotionComposition.Entry("minecraft:jump_boost", 0, 3600)), 500).orElseThrow();
        assertEquals("Springstep", springstep.displayName(BottleType.REGULAR));
        assertEquals("Splash Springstep", springstep.displayName(BottleType.SPLASH));
        MixedPotionComposition lopsided = MixedPotionComposition.of(List.of(
                new MixedPotionComposition.Entry("minecraft:speed", 0, 3600, 300),
                new MixedPotionComposition.Entry("minecraft:jump_boost", 0, 3600, 100)), 400).orElseThrow();
        assertNotEquals("Springstep", lopsided.displayName(BottleType.REGULAR), "another ratio is no match");
    }

    @Test
    void anEffectGainedMarksItsPotionSeenForTheWitness() {
        var player = HOST.player;
        player.teleportTo(5000, 64, 0);
        ResourceLocation erode = ResourceLocation.fromNamespaceAndPath(CreatePotionAlchemy.MOD_ID, "erode");
        assertEquals(PotionDiscovery.UNDISCOVERED, PotionDiscovery.state(player, erode));
        Mob far = spawn(EntityType.PIG, 5200, 64, 0);
        far.addEffect(new MobEffectInstance(ModEffects.ERODE, 100, 0));
        assertEquals(PotionDiscovery.UNDISCOVERED, PotionDiscovery.state(player, erode), "nobody saw it");
        Mob near = spawn(EntityType.PIG, 5002, 64, 0);
        near.addEffect(new MobEffectInstance(ModEffects.ERODE, 100, 0));
        assertEquals(PotionDiscovery.SEEN, PotionDiscovery.state(player, erode));
    }

    @Test
    void temporaryBlocksAndSoulWispsExpireOnTheServerTick() {
        Mob flare = spawn(EntityType.PIG, 6000, 64, 0);
        flare.addEffect(new MobEffectInstance(ModEffects.SOLAR_FLARE, 6, 0));
        BlockPos at = flare.blockPosition();
        HOST.tick(6);
        assertTrue(LEVEL.getBlockState(at).is(Blocks.LIGHT), "solar flare lit its spot for a while");
        HOST.tick(40);
        assertTrue(LEVEL.getBlockState(at).isAir(), "the light block expired");

        Mob target = spawn(EntityType.PIG, 6100, 64, 0);
        float health = target.getHealth();
        SoulWispManager.spawn(LEVEL, HOST.player, target, new Vec3(6100, 64, 5), 3.0F);
        HOST.tick(20);
        assertEquals(health - 3.0F, target.getHealth(), 1e-4, "the wisp flew to its target and hit it");
        assertTrue(target.isOnFire());
    }

    private static Int2ObjectMap<List<VillagerTrades.ItemListing>> tradesByLevel() {
        Int2ObjectMap<List<VillagerTrades.ItemListing>> trades = new Int2ObjectOpenHashMap<>();
        for (int level = 1; level <= 5; level++) trades.put(level, new ArrayList<>());
        return trades;
    }

    @Test
    void clericFletcherAndWandererOffersExistAtTheirLevels() {
        // NeoForge posts these when it builds the trade tables (server start, tag reload)
        var fletcher = NeoForge.EVENT_BUS.post(new VillagerTradesEvent(tradesByLevel(), VillagerProfession.FLETCHER)).getTrades();
        var cleric = NeoForge.EVENT_BUS.post(new VillagerTradesEvent(tradesByLevel(), VillagerProfession.CLERIC)).getTrades();
        var wanderer = NeoForge.EVENT_BUS.post(new WandererTradesEvent(new ArrayList<>(), new ArrayList<>()));
        RandomSource random = RandomSource.create(5);
        assertEquals(List.of(0, 2, 1, 1, 1), List.of(1, 2, 3, 4, 5).stream().map(l -> fletcher.get(l).size()).toList());
        MerchantOffer arrows = fletcher.get(2).get(0).getOffer(null, random);
        assertTrue(arrows.getResult().is(Items.TIPPED_ARROW));
        assertEquals(5, arrows.getResult().getCount());
        assertEquals(List.of(0, 1, 1, 1, 1), List.of(1, 2, 3, 4, 5).stream().map(l -> cleric.get(l).size()).toList());
        MerchantOffer potion = cleric.get(5).get(0).getOffer(null, random);
        assertTrue(potion.getResult().is(Items.POTION));
        assertEquals(CreatePotionAlchemy.MOD_ID, potion.getResult().get(DataComponents.POTION_CONTENTS).potion().orElseThrow()
                .unwrapKey().orElseThrow().location().getNamespace());
        assertEquals(2, wanderer.getGenericTrades().size());
        assertEquals(1, wanderer.getRareTrades().size());
    }

    /** A closed pool (walls, floor and roof, as the light potion would rise) of mixed speed potion, one block deep. */
    private static List<PotionSourceBlockEntity> pool(BlockPos... cells) {
        List<PotionSourceBlockEntity> out = new ArrayList<>();
        CompoundTag payload = MixedPotionData.wrap(MixedPotionData.createPayload(BottleType.REGULAR,
                MixedPotionComposition.of(List.of(new MixedPotionComposition.Entry("minecraft:speed", 0, 3600)), 1000).orElseThrow()));
        for (BlockPos cell : cells) {
            for (BlockPos around : BlockPos.betweenClosed(cell.offset(-1, -1, -1), cell.offset(1, 1, 1))) {
                if (LEVEL.getBlockState(around).isAir()) LEVEL.setBlockAndUpdate(around.immutable(), Blocks.STONE.defaultBlockState());
            }
        }
        for (BlockPos cell : cells) LEVEL.setBlockAndUpdate(cell, CompatFluidsNeoForge.mixedPotionBlock().defaultBlockState());
        for (BlockPos cell : cells) {
            PotionSourceBlockEntity carrier = (PotionSourceBlockEntity) LEVEL.getBlockEntity(cell);
            carrier.setPayload(payload);
            out.add(carrier);
        }
        return out;
    }

    private static ItemEntity drop(BlockPos cell, ItemStack stack) {
        ItemEntity item = new ItemEntity(LEVEL, cell.getX() + 0.5, cell.getY() + 0.2, cell.getZ() + 0.5, stack);
        LEVEL.addFreshEntity(item);
        return item;
    }

    @Test
    void aPotionPoolDosesWhatStandsInItAndCatalystsSealIt() {
        BlockPos still = new BlockPos(8000, 64, 0);
        List<PotionSourceBlockEntity> lake = pool(still, still.east());
        Mob bather = spawn(EntityType.PIG, 8000.5, 64, 0.5);
        HOST.tick(20);
        assertTrue(bather.hasEffect(MobEffects.MOVEMENT_SPEED), "dosed by the lake");
        bather.discard();

        // a catalyst item lying in the fluid seals the whole body with its trigger (FluidCatalysis)
        ItemEntity bone = drop(still.east(), new ItemStack(Items.BONE));
        HOST.tick(10);
        assertTrue(bone.isRemoved(), "used up by the brew");
        for (PotionSourceBlockEntity cell : lake) {
            assertEquals(PotionTrigger.KILL, TriggerBlockData.readSeal(MixedPotionData.unwrap(cell.getPayload())).orElseThrow().trigger());
        }
        ItemEntity stick = drop(still, new ItemStack(Items.STICK));
        HOST.tick(10);
        assertFalse(stick.isRemoved(), "no catalyst, no reaction");

        // in a heated (agitated) pool the catalyst spreads as a wave on the level tick (PoolCatalysis)
        BlockPos hot = new BlockPos(8100, 64, 0);
        List<PotionSourceBlockEntity> heated = pool(hot, hot.east(), hot.east().east());
        LEVEL.setBlockAndUpdate(hot.north(), Blocks.MAGMA_BLOCK.defaultBlockState());
        drop(hot, new ItemStack(Items.FLINT));
        HOST.tick(3);
        for (PotionSourceBlockEntity cell : heated) {
            assertEquals(PotionTrigger.STRIKE, TriggerBlockData.readSeal(MixedPotionData.unwrap(cell.getPayload())).orElseThrow().trigger());
        }
    }

    @Test
    void oiledGearActsOnHitsBlocksAndTheAbilityToggle() {
        List<MixedPotionComposition.Entry> chilly = MixedPotionComposition.of(
                List.of(new MixedPotionComposition.Entry("create_potioneering:chilly", 0, 600)), 250).orElseThrow().entries();
        Mob attacker = spawn(EntityType.ZOMBIE, 9000, 64, 0);
        ItemStack sword = new ItemStack(Items.IRON_SWORD);
        OilCoating.coat(sword, chilly, 0x88CCFF, 2);
        attacker.setItemSlot(EquipmentSlot.MAINHAND, sword);
        Mob struck = spawn(EntityType.PIG, 9001, 64, 0);
        struck.hurt(LEVEL.damageSources().mobAttack(attacker), 1.0F);
        assertTrue(struck.hasEffect(ModEffects.CHILLY), "the oiled blade doses what it hits");
        assertEquals(1, OilCoating.charges(sword));

        Mob wearer = spawn(EntityType.ZOMBIE, 9050, 64, 0);
        ItemStack plate = new ItemStack(Items.IRON_CHESTPLATE);
        OilCoating.coat(plate, chilly, 0x88CCFF, 3);
        wearer.setItemSlot(EquipmentSlot.CHEST, plate);
        wearer.hurt(LEVEL.damageSources().generic(), 1.0F);
        assertTrue(wearer.hasEffect(ModEffects.CHILLY), "oiled armour activates when its wearer is hit");
        assertEquals(2, OilCoating.charges(plate));

        var player = HOST.player;
        player.removeAllEffects();
        player.teleportTo(9100, 64, 0);
        player.setYRot(0);
        player.setYHeadRot(0);
        ItemStack shield = new ItemStack(Items.SHIELD);
        OilCoating.coat(shield, chilly, 0x88CCFF, 2);
        player.setItemInHand(InteractionHand.MAIN_HAND, shield);
        shield.getItem().use(LEVEL, player, InteractionHand.MAIN_HAND);
        Mob infront = spawn(EntityType.ZOMBIE, 9100, 64, 2);
        float health = player.getHealth();
        assertFalse(player.hurt(LEVEL.damageSources().mobAttack(infront), 4.0F), "blocked");
        assertEquals(health, player.getHealth());
        assertTrue(infront.hasEffect(ModEffects.CHILLY), "the oiled shield doses the attacker it blocks");
        assertEquals(1, OilCoating.charges(shield));
        player.stopUsingItem();
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);

        // with no ability effect held, the ability key toggles the worn oiled armour
        ItemStack worn = new ItemStack(Items.IRON_CHESTPLATE);
        OilCoating.coat(worn, chilly, 0x88CCFF, 3);
        player.setItemSlot(EquipmentSlot.CHEST, worn);
        player.removeAllEffects();
        PacketDistributor.sendToServer(new PotionAbilities.UsePayload());
        assertTrue(player.hasEffect(ModEffects.CHILLY), "toggled on with a burst");
        int oil = OilCoating.oilTicks(worn);
        HOST.tick(5);
        assertEquals(oil - 5, OilCoating.oilTicks(worn), "the field oil wears down while on");
        PacketDistributor.sendToServer(new PotionAbilities.UsePayload());
        HOST.tick(5);
        assertEquals(oil - 5, OilCoating.oilTicks(worn), "toggled off");
        player.setItemSlot(EquipmentSlot.CHEST, ItemStack.EMPTY);
    }

    @Test
    void rightClickingANoteBlockRecruitsTheDancingAllaysNearby() {
        var player = HOST.player;
        player.teleportTo(4000, 64, 0);
        BlockPos note = new BlockPos(4000, 64, 3);
        LEVEL.setBlockAndUpdate(note, Blocks.NOTE_BLOCK.defaultBlockState());
        Allay dancer = spawn(EntityType.ALLAY, 4002, 66, 3);
        dancer.setDancing(true);
        Allay idle = spawn(EntityType.ALLAY, 4002, 66, 5);
        player.gameMode.useItemOn(player, LEVEL, ItemStack.EMPTY, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(note), Direction.UP, note, false));
        HOST.tick(61);
        assertTrue(dancer.isRemoved());
        assertTrue(RecruitedAllays.isRecruited(player, dancer.getUUID()), "joined the player's roster");
        assertFalse(idle.isRemoved(), "an allay that was not dancing stays");
        assertFalse(RecruitedAllays.isRecruited(player, idle.getUUID()));
    }
}
