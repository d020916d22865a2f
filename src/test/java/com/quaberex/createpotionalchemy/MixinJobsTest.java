/*
 * Drives mixin-altered vanilla behaviour through the vanilla methods it hooks: drinking, tooltips,
 * thrown potions and clouds, gas, tool damage, slime splitting, witch attacks, fishing, tripwires
 * and sneaking. Helpers build mixed compositions and bottles at 250 mB per entry, and can seal a
 * speed payload behind a trigger in a stack's custom data. Others read tooltips as strings and
 * play out drinking and throwing. Each test works at its own far-off x coordinate, so entities and
 * blocks from other tests stay out of reach. Where a test changes the player's effects or health,
 * it resets them afterwards.
 */
package com.quaberex.createpotionalchemy;

import com.quaberex.createpotionalchemy.neoforge.AlchemyFluids;
import com.quaberex.createpotionalchemy.neoforge.BlendingFluidHandler;
import com.quaberex.createpotionalchemy.neoforge.BlockContactEffects;
import com.quaberex.createpotionalchemy.neoforge.CompatFluidsNeoForge;
import com.quaberex.createpotionalchemy.neoforge.CreatePotionFluidAccess;
import com.quaberex.createpotionalchemy.neoforge.GasAirCurrents;
import com.quaberex.createpotionalchemy.neoforge.GasMotes;
import com.quaberex.createpotionalchemy.neoforge.GelData;
import com.quaberex.createpotionalchemy.neoforge.LingeringGasManager;
import com.quaberex.createpotionalchemy.neoforge.MixedPotionBottleEmptying;
import com.quaberex.createpotionalchemy.neoforge.MixedPotionFilterMatching;
import com.quaberex.createpotionalchemy.neoforge.MixedPotionItemTooltip;
import com.quaberex.createpotionalchemy.neoforge.ModBlocks;
import com.quaberex.createpotionalchemy.neoforge.ModDataComponents;
import com.quaberex.createpotionalchemy.neoforge.ModEffects;
import com.quaberex.createpotionalchemy.neoforge.ModItems;
import com.quaberex.createpotionalchemy.neoforge.ModPotions;
import com.quaberex.createpotionalchemy.neoforge.NeoForgeBasinHooks;
import com.quaberex.createpotionalchemy.neoforge.NeoForgeFluidStackAdapter;
import com.quaberex.createpotionalchemy.neoforge.OilCoating;
import com.quaberex.createpotionalchemy.neoforge.PnpCentrifugeRouting;
import com.quaberex.createpotionalchemy.neoforge.PoolIntakeIdentity;
import com.quaberex.createpotionalchemy.neoforge.PotionDiscovery;
import com.quaberex.createpotionalchemy.neoforge.Reorient;
import com.quaberex.createpotionalchemy.neoforge.SprayImpact;
import com.quaberex.createpotionalchemy.neoforge.SprayPotionFluids;
import com.quaberex.createpotionalchemy.neoforge.TriggerRuntime;
import com.quaberex.createpotionalchemy.potion.BottleType;
import com.quaberex.createpotionalchemy.potion.GasType;
import com.quaberex.createpotionalchemy.potion.ImpactEffect;
import com.quaberex.createpotionalchemy.potion.MixedPotionBottleData;
import com.quaberex.createpotionalchemy.potion.MixedPotionBottling;
import com.quaberex.createpotionalchemy.potion.MixedPotionComposition;
import com.quaberex.createpotionalchemy.potion.MixedPotionComposition.Entry;
import com.quaberex.createpotionalchemy.potion.MixedPotionData;
import com.quaberex.createpotionalchemy.potion.MixedPotionInstantEffects;
import com.quaberex.createpotionalchemy.potion.MixedPotionProcessor;
import com.quaberex.createpotionalchemy.potion.PotionTrigger;
import com.quaberex.createpotionalchemy.potion.SprayStage;
import com.quaberex.createpotionalchemy.potion.TriggerBlockData;
import com.simibubi.create.AllBlocks;
import com.simibubi.create.content.fluids.potion.PotionFluid;
import com.simibubi.create.content.processing.basin.BasinBlockEntity;
import com.simibubi.create.foundation.item.SmartInventory;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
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
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler.FluidAction;
import net.neoforged.neoforge.fluids.capability.templates.FluidTank;
import com.quaberex.createpotionalchemy.neoforge.PotionPatentNetwork;
import com.quaberex.createpotionalchemy.neoforge.ShinyVariant;
import com.quaberex.createpotionalchemy.neoforge.SlimeImbue;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.AreaEffectCloud;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.monster.Slime;
import net.minecraft.world.entity.monster.Witch;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.item.Item;
import org.junit.jupiter.api.Test;
import standin.StandInServer;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The jobs the Minecraft-side mixins do on the launcher's server, driven through the stand-in methods they hook
 * (the Create and compat ones: CreateMixinJobsTest).
 */
class MixinJobsTest {
    private static final StandInServer HOST = StandInServer.get();
    private static final ServerLevel LEVEL = HOST.server.overworld();

    /**
     * Adds the mob at exact coordinates, because the reach checks in these tests depend on precise
     * distances.
     */
    private static <T extends Mob> T spawn(EntityType<T> type, double x, double y, double z) {
        T mob = type.create(LEVEL);
        mob.setPos(x, y, z);
        LEVEL.addFreshEntity(mob);
        return mob;
    }

    /**
     * The total volume is 250 mB per entry, so two entries make 500 mB. orElseThrow fails the test
     * if the composition is rejected.
     */
    private static MixedPotionComposition mix(Entry... entries) {
        return MixedPotionComposition.of(List.of(entries), 250 * entries.length).orElseThrow();
    }

    /**
     * One bottle always holds 250 mB of the composition.
     */
    private static ItemStack bottle(BottleType type, MixedPotionComposition composition) {
        return MixedPotionBottling.bottle(type, composition, 250).orElseThrow();
    }

    /**
     * Seals a fixed payload, speed at amplifier 0 for 3600, behind the given trigger, and records
     * it as 250 mB in the stack's custom data. This replaces any custom data the stack already
     * had. The item type of the stack decides whether it is drunk, splashed or left lingering.
     */
    private static ItemStack sealed(ItemStack stack, PotionTrigger trigger) {
        CompoundTag seal = TriggerBlockData.seal(MixedPotionData.createPayload(BottleType.REGULAR,
                mix(new Entry("minecraft:speed", 0, 3600))), trigger, 1, false, 0);
        CompoundTag custom = new CompoundTag();
        custom.put(TriggerRuntime.STACK_KEY, MixedPotionData.wrap(seal));
        custom.putInt(TriggerRuntime.STACK_MB_KEY, 250);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(custom));
        return stack;
    }

    private static List<String> lines(List<Component> components) {
        return components.stream().map(Component::getString).toList();
    }

    /**
     * Uses an empty tooltip context and a null flag, and returns the lines as plain strings so
     * they can be compared.
     */
    private static List<String> tooltip(ItemStack stack) {
        List<Component> tooltip = new ArrayList<>();
        stack.getItem().appendHoverText(stack, Item.TooltipContext.EMPTY, tooltip, null);
        return lines(tooltip);
    }

    /** The player drinks the held stack through the potion item's use, as the host does over the drinking time. */
    private static void drink(ItemStack stack) {
        HOST.player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        stack.getItem().use(LEVEL, HOST.player, InteractionHand.MAIN_HAND);
        HOST.tick(33);
    }

    @Test
    void drinkingAndHandlingAMixedBottle() {
        // PotionItemMixin.finishUsingItem: drinking applies the bottle's instant share
        HOST.player.teleportTo(40000, 64, 0);
        // At 2 health, any instant healing shows clearly in the check below.
        HOST.player.setHealth(2.0F);
        ItemStack brew = bottle(BottleType.REGULAR, mix(new Entry("minecraft:instant_health", 0, 1),
                new Entry("minecraft:speed", 0, 3600)));
        // The player drinks a copy, so brew stays whole for the tooltip and emptying checks
        // further down.
        drink(brew.copy());
        assertTrue(HOST.player.getHealth() > 2.0F, "the instant health share heals the drinker");

        // PotionItemMixin.appendHoverText: the mixed tooltip takes over vanilla's lines
        List<Component> mixed = new ArrayList<>();
        assertTrue(MixedPotionItemTooltip.append(brew, mixed));
        // The item's own tooltip must equal exactly the lines the mixed tooltip builder produces.
        assertEquals(lines(mixed), tooltip(brew));
        ItemStack luck = PotionContents.createItemStack(Items.POTION, Potions.LUCK);
        // A vanilla luck potion yields a single line, the effect's display name.
        assertEquals(List.of(MobEffects.LUCK.value().getDisplayName().getString()), tooltip(luck), "a plain potion keeps vanilla's lines");

        // PatentedNameMixin: a bottle made before its brew was patented takes the patent's name
        ItemStack older = bottle(BottleType.SPLASH, mix(new Entry("minecraft:jump_boost", 0, 3600), new Entry("minecraft:luck", 0, 3600)));
        String unpatented = older.getHoverName().getString();
        HOST.player.setItemInHand(InteractionHand.MAIN_HAND, older.copy());
        // The patent key is taken from the held copy. The name is then checked on the other stack,
        // older, which shows that the name is looked up when it is shown rather than stored on the
        // stack.
        String key = PotionPatentNetwork.heldKey(HOST.player).orElseThrow();
        HOST.runCommand("/potionpatent name Spring Heel");
        assertNotEquals(unpatented, older.getHoverName().getString());
        assertTrue(older.getHoverName().getString().contains("Spring Heel"), older.getHoverName().getString());
        // Revoking the patent keeps the name from carrying into later tests.
        HOST.runCommand("/potionpatent revoke " + key);

        // a sealed bottle drunk arms its trigger: the next wound gives the sealed speed
        drink(sealed(new ItemStack(Items.POTION), PotionTrigger.WOUND));
        HOST.player.hurt(HOST.player.damageSources().generic(), 1.0F);
        assertTrue(HOST.player.hasEffect(MobEffects.MOVEMENT_SPEED), "armed by drinking, fired by the wound");
        HOST.player.removeEffect(MobEffects.MOVEMENT_SPEED);
        // Speed and health are reset so that later tests start from a clean player.
        HOST.player.setHealth(HOST.player.getMaxHealth());

        // GenericItemEmptyingMixin: a drain or spout empties the bottle into 250 mB of mixed potion
        var emptied = MixedPotionBottleEmptying.empty(brew, false).orElseThrow();
        // getFirst() is the fluid that comes out and getSecond() is the container left behind.
        assertTrue(CompatFluidsNeoForge.isMixedPotionFluid(emptied.getFirst().getFluid()));
        assertEquals(250, emptied.getFirst().getAmount());
        assertTrue(emptied.getSecond().is(Items.GLASS_BOTTLE));
        // A plain potion item with no mixed data cannot be emptied this way.
        assertTrue(MixedPotionBottleEmptying.empty(new ItemStack(Items.POTION), false).isEmpty());
    }

    @Test
    void anOilBottleOfAModPotionShowsItsEffectsDescription() {
        // OilPotionItem.appendHoverText adds PotionDescriptionTooltip's line
        ItemStack oil = PotionContents.createItemStack(ModItems.OIL_POTION.get(), ModPotions.VEIN_MINER);
        // The count must be exactly 1, so a description line added twice also fails the test.
        assertEquals(1, tooltip(oil).stream().filter("Breaking a block also breaks the connected blocks of its kind, up to 64."::equals).count(),
                tooltip(oil).toString());
    }

    @Test
    void milkClearsWhatDrinkingArmed() {
        // LivingEntityClearTriggersMixin: removing all effects (milk) clears what drinking armed
        HOST.player.teleportTo(40000, 64, 0);
        // Clears the player first, so the only thing left after drinking is what the drink armed.
        HOST.player.removeAllEffects();
        drink(sealed(new ItemStack(Items.POTION), PotionTrigger.WOUND));
        // Arming adds no visible effect, so the active list must stay empty.
        assertTrue(HOST.player.getActiveEffects().isEmpty(), "armed, with no effect active");
        HOST.player.removeAllEffects();
        HOST.player.hurt(HOST.player.damageSources().generic(), 1.0F);
        assertFalse(HOST.player.hasEffect(MobEffects.MOVEMENT_SPEED), "the cleared trigger no longer fires");
        HOST.player.setHealth(HOST.player.getMaxHealth());
    }

    /** Throws the stack straight down onto a stone floor below the point and lets it land. */
    private static void land(ItemStack stack, double x, double z) {
        BlockPos floor = BlockPos.containing(x, 63, z);
        if (LEVEL.getBlockState(floor).isAir()) LEVEL.setBlockAndUpdate(floor, Blocks.STONE.defaultBlockState());
        ThrownPotion thrown = new ThrownPotion(LEVEL, x, 64.5, z);
        thrown.setItem(stack);
        thrown.setDeltaMovement(0, -0.5, 0);
        LEVEL.addFreshEntity(thrown);
        HOST.tick(5);
        assertTrue(thrown.isRemoved(), "landed");
    }

    @Test
    void thrownMixedPotionsSplashArmLingerAndBloomIntoGas() {
        // ThrownPotionMixin: a dormant splash bottle arms its trigger on everything within reach
        Mob near = spawn(EntityType.ZOMBIE, 41002.5, 64, 0.5);
        Mob far = spawn(EntityType.ZOMBIE, 41010.5, 64, 0.5);
        land(sealed(new ItemStack(Items.SPLASH_POTION), PotionTrigger.WOUND), 41000.5, 0.5);
        near.hurt(near.damageSources().generic(), 1.0F);
        far.hurt(far.damageSources().generic(), 1.0F);
        assertTrue(near.hasEffect(MobEffects.MOVEMENT_SPEED), "armed by the splash, fired by the hit");
        assertFalse(far.hasEffect(MobEffects.MOVEMENT_SPEED), "out of reach");

        // a lingering mixed bottle leaves a cloud carrying its instant share; AreaEffectCloudMixin saves it with the cloud
        land(bottle(BottleType.LINGERING, mix(new Entry("minecraft:instant_health", 0, 1))), 41100.5, 0.5);
        // Searches a one-block column around the landing point for the cloud that the landing
        // created.
        AreaEffectCloud cloud = LEVEL.getEntitiesOfClass(AreaEffectCloud.class, new AABB(41100, 60, 0, 41101, 68, 1)).get(0);
        // Saving, discarding and reloading the cloud shows that the instant share survives an NBT
        // round trip.
        CompoundTag saved = cloud.saveWithoutId(new CompoundTag());
        cloud.discard();
        AreaEffectCloud loaded = EntityType.AREA_EFFECT_CLOUD.create(LEVEL);
        loaded.load(saved);
        LEVEL.addFreshEntity(loaded);
        Mob hurt = spawn(EntityType.PIG, 41100.5, 64, 0.5);
        // At 2 health, any healing from the reloaded cloud shows within 30 ticks.
        hurt.setHealth(2.0F);
        HOST.tick(30);
        assertTrue(hurt.getHealth() > 2.0F, "the reloaded cloud still heals with the bottle's instant share");

        // block entries: a Chilly splash landing by still water freezes it
        BlockPos pond = new BlockPos(41302, 63, 0);
        LEVEL.setBlockAndUpdate(pond.below(), Blocks.STONE.defaultBlockState());
        LEVEL.setBlockAndUpdate(pond, Blocks.WATER.defaultBlockState());
        land(bottle(BottleType.SPLASH, mix(new Entry(ModEffects.CHILLY.getId().toString(), 0, 600))), 41300.5, 0.5);
        assertTrue(LEVEL.getBlockState(pond).is(Blocks.FROSTED_ICE), "the splash froze the pond");

        // a gas bottle seeds a cloud that doses whoever stands in it
        Mob inGas = spawn(EntityType.PIG, 41201.5, 64, 0.5);
        land(bottle(BottleType.GAS, mix(new Entry("minecraft:jump_boost", 0, 3600))), 41200.5, 0.5);
        HOST.tick(40);
        assertTrue(inGas.hasEffect(MobEffects.JUMP), "dosed by the gas");
    }

    @Test
    void aChillySplashFreezesOpenWaterButNotAWaterloggedBlock() {
        // BlockContactEffects.chilly: only a plain water block turns to frosted ice; a waterlogged one keeps its block
        BlockPos pickle = new BlockPos(41502, 63, 0);
        LEVEL.setBlockAndUpdate(pickle.below(), Blocks.STONE.defaultBlockState());
        LEVEL.setBlockAndUpdate(pickle, Blocks.SEA_PICKLE.defaultBlockState().setValue(BlockStateProperties.WATERLOGGED, true));
        land(bottle(BottleType.SPLASH, mix(new Entry(ModEffects.CHILLY.getId().toString(), 0, 600))), 41500.5, 0.5);
        assertTrue(LEVEL.getBlockState(pickle).is(Blocks.SEA_PICKLE), "the waterlogged pickle is not frozen over");
    }

    @Test
    void aSealedLingeringCloudArmsOnlyWhatTouchesIt() {
        // AreaEffectCloudMixin: the cloud's box already spans its radius (3), so a zombie 4.5 out is not armed
        Mob inside = spawn(EntityType.ZOMBIE, 41401.5, 64, 0.5);
        // The inside zombie is 1 block out and the other is 4.5 blocks out. The 20 ticks give the
        // cloud time to arm what it touches.
        Mob beyond = spawn(EntityType.ZOMBIE, 41405, 64, 0.5);
        land(sealed(new ItemStack(Items.LINGERING_POTION), PotionTrigger.WOUND), 41400.5, 0.5);
        HOST.tick(20);
        inside.hurt(inside.damageSources().generic(), 1.0F);
        beyond.hurt(beyond.damageSources().generic(), 1.0F);
        assertTrue(inside.hasEffect(MobEffects.MOVEMENT_SPEED), "armed in the cloud, fired by the hit");
        assertFalse(beyond.hasEffect(MobEffects.MOVEMENT_SPEED), "outside the cloud");
    }

    @Test
    void aBlockChangeWakesSettledGas() {
        // GasWakeOnBlockChangeMixin: a block set into a settled cloud's cell goes through its chunk, which wakes the cloud
        BlockPos vent = new BlockPos(42200, 64, 0);
        // A speed cloud is seeded at vent. The 10 ticks let it spread and settle before the
        // neighbouring cell is checked.
        LingeringGasManager.seed(LEVEL, vent, mix(new Entry("minecraft:speed", 0, 3600)), 0xFFFFFFFF, 8, 400);
        HOST.tick(10);
        // The east neighbour is shrunk by 0.1 on each side, so a cloud that only borders the cell
        // does not count as touching it.
        AABB cell = new AABB(vent.east()).deflate(0.1);
        assertTrue(LingeringGasManager.touchesActiveCloud(LEVEL, cell));
        LEVEL.setBlockAndUpdate(vent.east(), Blocks.STONE.defaultBlockState());
        HOST.tick(1);
        assertFalse(LingeringGasManager.touchesActiveCloud(LEVEL, cell), "the woken cloud left the closed cell");
    }

    @Test
    void aWhetstoneSparesTheHeldEdge() {
        // WhetstoneMixin: damage to the held sword through hurtAndBreak is mostly spared under Whetstone
        Mob holder = spawn(EntityType.ZOMBIE, 46000, 64, 0);
        ItemStack sword = new ItemStack(Items.IRON_SWORD);
        holder.setItemInHand(InteractionHand.MAIN_HAND, sword);
        // Amplifier 2 is level 3.
        holder.addEffect(new MobEffectInstance(ModEffects.WHETSTONE, 2000, 2));
        ItemStack loose = new ItemStack(Items.IRON_SWORD);
        // Each stack takes 100 single-point hits. The loose stack goes through the overload with a
        // level and a break callback, which does not run the holder's hand-slot path.
        for (int i = 0; i < 100; i++) {
            sword.hurtAndBreak(1, holder, EquipmentSlot.MAINHAND);
            loose.hurtAndBreak(1, LEVEL, holder, item -> {});
        }
        assertEquals(100, loose.getDamageValue(), "a stack not in the holder's hands takes every point");
        // Four in five spared would leave about 20 damage. The bound of 50 allows room for chance.
        assertTrue(sword.getDamageValue() < 50, "at level 3, four hits in five are spared: " + sword.getDamageValue());
    }

    @Test
    void anImbuedSlimeSplitsIntoImbuedSlimes() {
        // SlimeSplitMixin: a dying imbued slime records its split; the smaller slimes it splits into inherit the payload
        Slime parent = SlimeImbue.spawnImbuedMagic(LEVEL, 46100, 64, 0, false, SlimeImbue.singleEffectEntries(ModEffects.CHILLY, 0),
                250, 0x88CCFF, BottleType.REGULAR, ShinyVariant.NONE, 0, 2);
        // 100 damage kills the parent outright, and that death is what triggers the split.
        parent.hurt(LEVEL.damageSources().generic(), 100.0F);
        // Only living slimes in an 8-block box around the parent are counted, so the dead parent
        // is left out.
        List<Slime> children = LEVEL.getEntitiesOfClass(Slime.class, new AABB(46096, 60, -4, 46104, 68, 4), Slime::isAlive);
        assertTrue(children.size() >= 2, "split in two to four");
        assertTrue(children.stream().allMatch(c -> c.getSize() == 1 && SlimeImbue.isImbued(c)), "each child carries a share");
    }

    @Test
    void aWitchsRangedAttackThrowsTheCurseAtTheDataChance() {
        // WitchCurseThrowMixin: at the head of performRangedAttack; witch.json gives curse_chance 0.1, chilly up close
        Witch witch = spawn(EntityType.WITCH, 46200, 64, 0);
        // The player stands 4 blocks from the witch, the "up close" range in the comment above.
        HOST.player.teleportTo(46204, 64, 0);
        witch.setTarget(HOST.player);
        int curses = 0;
        // Each throw is discarded after it is counted, so the next search sees only the new
        // bottle.
        for (int i = 0; i < 1000; i++) {
            witch.performRangedAttack(HOST.player, 1.0F);
            List<ThrownPotion> thrown = LEVEL.getEntitiesOfClass(ThrownPotion.class, witch.getBoundingBox().inflate(3));
            assertEquals(1, thrown.size(), "one bottle an attack");
            if (thrown.get(0).getItem().get(DataComponents.POTION_CONTENTS).is(ModPotions.CHILLY)) curses++;
            thrown.get(0).discard();
        }
        // 0.1 over 1000 throws gives about 100 expected. The 50 to 150 band allows for random
        // spread.
        assertTrue(curses > 50 && curses < 150, curses + " curses in 1000 throws");
    }

    /** A bobber held still in a water block at x, cast by the player under Angling. */
    private static FishingHook hookUnderAngling(int x) {
        LEVEL.setBlockAndUpdate(new BlockPos(x, 63, 0), Blocks.WATER.defaultBlockState());
        FishingHook hook = EntityType.FISHING_BOBBER.create(LEVEL);
        hook.setPos(x + 0.5, 63.2, 0.5);
        hook.setNoGravity(true);
        hook.setOwner(HOST.player);
        LEVEL.addFreshEntity(hook);
        HOST.player.addEffect(new MobEffectInstance(ModEffects.ANGLING, 200, 0));
        return hook;
    }

    @Test
    void anglingHurriesTheFish() throws ReflectiveOperationException {
        // FishingHookMixin: after the hook's own countdown, Angling takes 4 more off the lure time each tick
        FishingHook hook = hookUnderAngling(46300);
        // The lure countdown is private, so it is read through reflection.
        var lured = FishingHook.class.getDeclaredField("timeUntilLured");
        lured.setAccessible(true);
        // The first tick lets the hook start its countdown before the baseline is read.
        HOST.tick(1);
        int before = lured.getInt(hook);
        HOST.tick(10);
        // One tick of its own plus four from Angling is 5 a tick, so 10 ticks take 50: from 300 it
        // drops to 250. The test expects before to be at least 50.
        assertEquals(before - 50, lured.getInt(hook), "five ticks off each tick under Angling");
        hook.discard();
        HOST.player.removeEffect(ModEffects.ANGLING);
    }

    @Test
    void anglingNeverSkipsTheFishsApproach() throws ReflectiveOperationException {
        // FishingHookMixin: Angling shortens the lure wait, but the hook's own countdown still ends it, so a fish comes
        FishingHook hook = hookUnderAngling(46350);
        var lured = FishingHook.class.getDeclaredField("timeUntilLured");
        var hooked = FishingHook.class.getDeclaredField("timeUntilHooked");
        lured.setAccessible(true);
        hooked.setAccessible(true);
        HOST.tick(1);
        // At 5 a tick, a wait of 3 is overshot on the first tick. This checks that passing zero
        // still moves the hook into its hooked stage.
        lured.setInt(hook, 3);
        HOST.tick(2);
        assertTrue(hooked.getInt(hook) > 0, "the fish is on its way, the lure wait did not start over");
        hook.discard();
        HOST.player.removeEffect(ModEffects.ANGLING);
    }

    @Test
    void aTripwireLinksToATripmine() {
        // TripWireConnectMixin: the wire links toward a tripmine as toward a hook facing it
        assertTrue(Blocks.TRIPWIRE.shouldConnectTo(ModBlocks.TRIPMINE.get().defaultBlockState(), Direction.EAST));
        // Stone is the negative control, showing that the wire does not connect to just any block.
        assertFalse(Blocks.TRIPWIRE.shouldConnectTo(Blocks.STONE.defaultBlockState(), Direction.EAST));
    }

    @Test
    void anInvertedPlayerSneakingOnTheCeilingStopsAtItsEdge() {
        // InversionEdgeMixin: with up turned down, the sneaking back-off probes the ceiling the player walks on
        BlockPos ceiling = new BlockPos(46400, 66, 0);
        LEVEL.setBlockAndUpdate(ceiling, Blocks.STONE.defaultBlockState());
        var player = HOST.player;
        player.teleportTo(46400.5, 64.0, 0.5);
        player.addEffect(new MobEffectInstance(ModEffects.INVERSION, 200, 0));
        player.setShiftKeyDown(true);
        // Moving up 0.5 hits the underside of the ceiling, which with Inversion is the surface the
        // player walks on.
        player.move(MoverType.SELF, new Vec3(0, 0.5, 0));
        assertTrue(player.verticalCollision && !player.verticalCollisionBelow, "pressed against the ceiling");
        player.move(MoverType.SELF, new Vec3(1.0, 0, 0));
        // The block spans x 46400 to 46401. Without the back-off, the full 1.0 step would carry
        // the player to 46401.5, off the block.
        assertTrue(player.getX() < 46401.4, "stopped short of stepping off the ceiling: " + player.getX());
        player.setShiftKeyDown(false);
        player.removeEffect(ModEffects.INVERSION);
    }
}
