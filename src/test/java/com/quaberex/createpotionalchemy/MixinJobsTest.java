package com.quaberex.createpotionalchemy;

import com.quaberex.createpotionalchemy.neoforge.BlockContactEffects;
import com.quaberex.createpotionalchemy.neoforge.CompatFluidsNeoForge;
import com.quaberex.createpotionalchemy.neoforge.CreatePotionFluidAccess;
import com.quaberex.createpotionalchemy.neoforge.GasAirCurrents;
import com.quaberex.createpotionalchemy.neoforge.GasMotes;
import com.quaberex.createpotionalchemy.neoforge.LingeringGasManager;
import com.quaberex.createpotionalchemy.neoforge.MixedPotionBottleEmptying;
import com.quaberex.createpotionalchemy.neoforge.MixedPotionItemTooltip;
import com.quaberex.createpotionalchemy.neoforge.ModEffects;
import com.quaberex.createpotionalchemy.neoforge.ModItems;
import com.quaberex.createpotionalchemy.neoforge.NeoForgeFluidStackAdapter;
import com.quaberex.createpotionalchemy.neoforge.OilCoating;
import com.quaberex.createpotionalchemy.neoforge.Reorient;
import com.quaberex.createpotionalchemy.neoforge.SprayImpact;
import com.quaberex.createpotionalchemy.neoforge.TriggerRuntime;
import com.quaberex.createpotionalchemy.potion.BottleType;
import com.quaberex.createpotionalchemy.potion.ImpactEffect;
import com.quaberex.createpotionalchemy.potion.MixedPotionBottleData;
import com.quaberex.createpotionalchemy.potion.MixedPotionBottling;
import com.quaberex.createpotionalchemy.potion.MixedPotionComposition;
import com.quaberex.createpotionalchemy.potion.MixedPotionComposition.Entry;
import com.quaberex.createpotionalchemy.potion.MixedPotionData;
import com.quaberex.createpotionalchemy.potion.MixedPotionInstantEffects;
import com.quaberex.createpotionalchemy.potion.PotionTrigger;
import com.quaberex.createpotionalchemy.potion.SprayStage;
import com.quaberex.createpotionalchemy.potion.TriggerBlockData;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.projectile.ThrownPotion;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.fluids.FluidStack;
import org.junit.jupiter.api.Test;
import standin.StandInServer;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The jobs the mixins do, checked (where a stand-in lacks the mixin's target) by calling the project code each mixin calls,
 * with the arguments the mixin passes, on the launcher's server.
 */
class MixinJobsTest {
    private static final StandInServer HOST = StandInServer.get();
    private static final ServerLevel LEVEL = HOST.server.overworld();

    private static <T extends Mob> T spawn(EntityType<T> type, double x, double y, double z) {
        T mob = type.create(LEVEL);
        mob.setPos(x, y, z);
        LEVEL.addFreshEntity(mob);
        return mob;
    }

    private static MixedPotionComposition mix(Entry... entries) {
        return MixedPotionComposition.of(List.of(entries), 250 * entries.length).orElseThrow();
    }

    private static ItemStack bottle(BottleType type, MixedPotionComposition composition) {
        return MixedPotionBottling.bottle(type, composition, 250).orElseThrow();
    }

    private static ItemStack sealed(ItemStack stack, PotionTrigger trigger) {
        CompoundTag seal = TriggerBlockData.seal(MixedPotionData.createPayload(BottleType.REGULAR,
                mix(new Entry("minecraft:speed", 0, 3600))), trigger, 1, false, 0);
        CompoundTag custom = new CompoundTag();
        custom.put(TriggerRuntime.STACK_KEY, MixedPotionData.wrap(seal));
        custom.putInt(TriggerRuntime.STACK_MB_KEY, 250);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(custom));
        return stack;
    }

    @Test
    void drinkingAndHandlingAMixedBottle() {
        ItemStack brew = bottle(BottleType.REGULAR, mix(new Entry("minecraft:instant_health", 0, 1),
                new Entry("minecraft:speed", 0, 3600)));
        // PotionItemMixin.finishUsingItem: each instant entry applied to the drinker (no player: null, null, 1.0)
        Mob drinker = spawn(EntityType.PIG, 40000, 64, 0);
        drinker.setHealth(2.0F);
        for (MixedPotionInstantEffects.InstantEntry e : MixedPotionInstantEffects.read(brew))
            MixedPotionInstantEffects.apply(e, null, null, drinker, 1.0);
        assertTrue(drinker.getHealth() > 2.0F, "the instant health share heals the drinker");

        // PotionItemMixin.appendHoverText: the mixed tooltip takes over vanilla's lines
        List<Component> tooltip = new ArrayList<>();
        assertTrue(MixedPotionItemTooltip.append(brew, tooltip));
        assertFalse(tooltip.isEmpty());
        assertFalse(MixedPotionItemTooltip.append(PotionContents.createItemStack(Items.POTION, Potions.LUCK), new ArrayList<>()));

        // PatentedNameMixin: the hover name is the composition's name for the bottle's shape
        ItemStack splash = bottle(BottleType.SPLASH, mix(new Entry("minecraft:speed", 0, 3600)));
        assertEquals(splash.get(DataComponents.CUSTOM_NAME).getString(), MixedPotionBottleData.readComposition(splash)
                .orElseThrow().displayName(BottleType.SPLASH, MixedPotionBottleData.readGasType(splash)));

        // GenericItemEmptyingMixin: a drain or spout empties the bottle into 250 mB of mixed potion
        var emptied = MixedPotionBottleEmptying.empty(brew, false).orElseThrow();
        assertTrue(CompatFluidsNeoForge.isMixedPotionFluid(emptied.getFirst().getFluid()));
        assertEquals(250, emptied.getFirst().getAmount());
        assertTrue(emptied.getSecond().is(Items.GLASS_BOTTLE));
        assertTrue(MixedPotionBottleEmptying.empty(new ItemStack(Items.POTION), false).isEmpty());

        // LivingEntityClearTriggersMixin: removing all effects (milk) clears what drinking armed
        Mob milked = spawn(EntityType.ZOMBIE, 40010, 64, 0);
        TriggerRuntime.armFromDrink(sealed(new ItemStack(Items.POTION), PotionTrigger.WOUND), milked);
        milked.removeAllEffects();
        TriggerRuntime.clearArmed(milked);
        milked.hurt(milked.damageSources().generic(), 1.0F);
        assertFalse(milked.hasEffect(MobEffects.MOVEMENT_SPEED), "the cleared trigger no longer fires");
    }

    @Test
    void thrownMixedPotionsSplashArmAndBloomIntoGas() {
        // ThrownPotionMixin: a dormant splash bottle arms its trigger on everything within reach
        ThrownPotion splash = new ThrownPotion(LEVEL, 41000, 64, 0);
        splash.setItem(sealed(new ItemStack(Items.SPLASH_POTION), PotionTrigger.WOUND));
        Mob near = spawn(EntityType.ZOMBIE, 41002, 64, 0);
        Mob far = spawn(EntityType.ZOMBIE, 41010, 64, 0);
        TriggerRuntime.armSplash(splash);
        near.hurt(near.damageSources().generic(), 1.0F);
        far.hurt(far.damageSources().generic(), 1.0F);
        assertTrue(near.hasEffect(MobEffects.MOVEMENT_SPEED), "armed by the splash, fired by the hit");
        assertFalse(far.hasEffect(MobEffects.MOVEMENT_SPEED), "out of reach");

        // AreaEffectCloudMixin: a dormant cloud arms what stands in it; the field lapses once it stops
        Mob inCloud = spawn(EntityType.ZOMBIE, 41100, 64, 0);
        TriggerRuntime.armFromField(inCloud, MixedPotionData.wrap(TriggerBlockData.seal(MixedPotionData.createPayload(
                BottleType.REGULAR, mix(new Entry("minecraft:speed", 0, 3600))), PotionTrigger.WOUND, 1, false, 0)), 250);
        inCloud.hurt(inCloud.damageSources().generic(), 1.0F);
        assertTrue(inCloud.hasEffect(MobEffects.MOVEMENT_SPEED));
        HOST.tick(70);
        assertFalse(inCloud.hasEffect(MobEffects.MOVEMENT_SPEED), "out of the cloud, what the field gave lapses");

        // ThrownPotionMixin block entries: a Chilly splash landing on still water freezes it
        BlockPos pond = new BlockPos(41302, 63, 0);
        LEVEL.setBlockAndUpdate(pond.below(), Blocks.STONE.defaultBlockState());
        LEVEL.setBlockAndUpdate(pond, Blocks.WATER.defaultBlockState());
        List<Entry> blocks = List.of(new Entry(ModEffects.CHILLY.getId().toString(), 0, 0, 0));
        assertTrue(BlockContactEffects.hasBlockEffect(blocks));
        assertFalse(BlockContactEffects.hasBlockEffect(List.of(new Entry("minecraft:speed", 0, 0, 0))));
        BlockContactEffects.applyDisc(LEVEL, new BlockPos(41300, 64, 0), 4, blocks, LEVEL.getRandom(), 1f);
        assertTrue(LEVEL.getBlockState(pond).is(Blocks.FROSTED_ICE), "the splash froze the pond");
        BlockPos fire = new BlockPos(41310, 64, 0);
        LEVEL.setBlockAndUpdate(fire.below(), Blocks.STONE.defaultBlockState());
        LEVEL.setBlockAndUpdate(fire, Blocks.FIRE.defaultBlockState());
        BlockContactEffects.applyDisc(LEVEL, fire, 1, List.of(new Entry("minecraft:fire_resistance", 0, 0, 0)), LEVEL.getRandom(), 1f);
        assertTrue(LEVEL.getBlockState(fire).isAir(), "fire resistance put out the fire on the floor");

        // ThrownPotionMixin bloomGasCloud: a gas bottle seeds a cloud that doses whoever stands in it
        ItemStack gas = bottle(BottleType.GAS, mix(new Entry("minecraft:jump_boost", 0, 3600)));
        assertTrue(gas.is(ModItems.GAS_POTION.get()));
        Mob inGas = spawn(EntityType.PIG, 41201.5, 64, 0.5);
        MixedPotionComposition composition = MixedPotionComposition.of(MixedPotionBottleData.read(gas), 250,
                MixedPotionBottleData.readWaterMb(gas)).orElseThrow();
        LingeringGasManager.seed(LEVEL, new BlockPos(41200, 64, 0), composition, 0xFF000000 | composition.color(), 1000,
                200, MixedPotionBottleData.readGasType(gas));
        HOST.tick(40);
        assertTrue(inGas.hasEffect(MobEffects.JUMP), "dosed by the gas");
    }

    @Test
    void fanCurrentsCarryGasAndBlockChangesWakeTheCloud() {
        // AirCurrentMixin: a fan at x=42000 pushing east reports its box each tick; a gas mote in it drifts downstream
        BlockPos fan = new BlockPos(42000, 64, 0);
        AABB reach = new AABB(42000, 64, 0, 42012, 65, 1);
        MixedPotionComposition speed = mix(new Entry("minecraft:speed", 0, 3600));
        Mob downstream = spawn(EntityType.PIG, 42006.5, 64, 0.5);
        Mob stillAir = spawn(EntityType.PIG, 42106.5, 64, 0.5);
        GasMotes.spawn(LEVEL, speed, 0xFFFFFFFF, 42000.5, 64.5, 0.5, 0, 0, 0);
        GasMotes.spawn(LEVEL, speed, 0xFFFFFFFF, 42100.5, 64.5, 0.5, 0, 0, 0);
        for (int i = 0; i < 40; i++) {
            GasAirCurrents.report(LEVEL, fan, reach, Direction.EAST, 128f, false, 0);
            HOST.tick(1);
        }
        assertTrue(downstream.hasEffect(MobEffects.MOVEMENT_SPEED), "the fan blew the gas onto it");
        assertFalse(stillAir.hasEffect(MobEffects.MOVEMENT_SPEED), "without a fan the gas stays put");
        assertEquals(Direction.EAST, GasAirCurrents.currentAt(LEVEL, 42006.5, 64.5, 0.5).flow());
        HOST.tick(3);
        assertNull(GasAirCurrents.currentAt(LEVEL, 42006.5, 64.5, 0.5), "a fan that stops reporting stops blowing");

        // GasWakeOnBlockChangeMixin: a block set into a settled cloud's cell leaves the cloud only once woken
        BlockPos vent = new BlockPos(42200, 64, 0);
        LingeringGasManager.seed(LEVEL, vent, speed, 0xFFFFFFFF, 8, 400);
        HOST.tick(10);
        BlockPos cell = vent.east();
        AABB cellBox = new AABB(cell).deflate(0.1);
        assertTrue(LingeringGasManager.touchesActiveCloud(LEVEL, cellBox));
        LEVEL.setBlockAndUpdate(cell, Blocks.STONE.defaultBlockState());
        HOST.tick(2);
        assertTrue(LingeringGasManager.touchesActiveCloud(LEVEL, cellBox), "not yet told of the change");
        LingeringGasManager.wake(LEVEL, cell);
        HOST.tick(1);
        assertFalse(LingeringGasManager.touchesActiveCloud(LEVEL, cellBox), "the woken cloud left the closed cell");
    }

    @Test
    void sprayedMixesOiledGearAndInversionReadByTheirMixins() {
        // cdg ChemicalSprayerProjectileEntityMixin: 250 mB of the sprayed mix is bottled and applied at the hit
        FluidStack sprayed = NeoForgeFluidStackAdapter.mixedPotionStack(1000, MixedPotionData.wrap(
                MixedPotionData.createPayload(BottleType.REGULAR, mix(new Entry("minecraft:speed", 0, 3600)))));
        MixedPotionComposition hit = CreatePotionFluidAccess.resolve(sprayed, 250).orElseThrow().composition();
        ItemStack dose = MixedPotionBottling.bottle(BottleType.REGULAR, hit, 250).orElseThrow();
        Mob target = spawn(EntityType.PIG, 44000, 64, 0);
        SprayImpact.apply(LEVEL, target.position().add(0, target.getBbHeight() * 0.5, 0), dose,
                0xFF000000 | hit.color(), new SprayStage(1, ImpactEffect.APPLY_TO_HIT, 1.25, 0, 0, 0, 0.0));
        assertTrue(target.hasEffect(MobEffects.MOVEMENT_SPEED));

        // GuiGraphicsOilMeterMixin: an oiled sword shows a meter of its charges in its oil colour
        ItemStack sword = new ItemStack(Items.IRON_SWORD);
        assertFalse(OilCoating.hasMeter(sword));
        OilCoating.coat(sword, List.of(new Entry("minecraft:speed", 0, 3600, 250)), 0x123456, 8);
        assertTrue(OilCoating.hasMeter(sword));
        assertEquals(1.0f, OilCoating.chargeFraction(sword), 1e-6);
        assertEquals(0xFF123456, OilCoating.meterColor(sword));
        OilCoating.applyHitAndConsume(sword, spawn(EntityType.PIG, 44010, 64, 0), HOST.player);
        assertEquals(7 / 8f, OilCoating.chargeFraction(sword), 1e-6);

        // InversionEdge/InversionCamera/InversionLook mixins: Inversion turns the effective up down
        Mob inverted = spawn(EntityType.ZOMBIE, 44020, 64, 0);
        assertEquals(Direction.UP, Reorient.effectiveUp(inverted));
        inverted.addEffect(new MobEffectInstance(ModEffects.INVERSION, 200, 0));
        assertEquals(Direction.DOWN, Reorient.effectiveUp(inverted));
    }
}
