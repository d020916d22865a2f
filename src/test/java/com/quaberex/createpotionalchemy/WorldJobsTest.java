package com.quaberex.createpotionalchemy;

import com.quaberex.createpotionalchemy.neoforge.CompatFluidsNeoForge;
import com.quaberex.createpotionalchemy.neoforge.DecoyEntity;
import com.quaberex.createpotionalchemy.neoforge.GelBlockEntity;
import com.quaberex.createpotionalchemy.neoforge.GelData;
import com.quaberex.createpotionalchemy.neoforge.MagicSlimeAccess;
import com.quaberex.createpotionalchemy.neoforge.ModBlocks;
import com.quaberex.createpotionalchemy.neoforge.ModDataComponents;
import com.quaberex.createpotionalchemy.neoforge.ModEffects;
import com.quaberex.createpotionalchemy.neoforge.ModEntities;
import com.quaberex.createpotionalchemy.neoforge.ModItems;
import com.quaberex.createpotionalchemy.neoforge.ModPotions;
import com.quaberex.createpotionalchemy.neoforge.NeoForgeBasinHooks;
import com.quaberex.createpotionalchemy.neoforge.NeoForgeFluidStackAdapter;
import com.quaberex.createpotionalchemy.neoforge.PhantomCloneEntity;
import com.quaberex.createpotionalchemy.neoforge.PotionAbilities;
import com.quaberex.createpotionalchemy.neoforge.PotionCubeEntity;
import com.quaberex.createpotionalchemy.neoforge.PotionDiscovery;
import com.quaberex.createpotionalchemy.neoforge.PotionDiscoveryClientData;
import com.quaberex.createpotionalchemy.neoforge.PotionPatentNotebook;
import com.quaberex.createpotionalchemy.neoforge.PotionSourceBlockEntity;
import com.quaberex.createpotionalchemy.neoforge.ShinyVariant;
import com.quaberex.createpotionalchemy.neoforge.SlimeImbue;
import com.quaberex.createpotionalchemy.neoforge.client.PatentClientData;
import com.quaberex.createpotionalchemy.neoforge.client.PotionDiscoveryScreen;
import com.quaberex.createpotionalchemy.potion.BottleType;
import com.quaberex.createpotionalchemy.potion.MixedPotionComposition;
import com.quaberex.createpotionalchemy.potion.MixedPotionComposition.Entry;
import com.quaberex.createpotionalchemy.potion.MixedPotionData;
import com.simibubi.create.AllBlocks;
import com.simibubi.create.content.kinetics.belt.BeltBlock;
import com.simibubi.create.content.processing.basin.BasinBlockEntity;
import com.simibubi.create.foundation.item.SmartInventory;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.AreaEffectCloud;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Slime;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ClickAction;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CakeBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;
import standin.StandInServer;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Optional;

import static org.junit.jupiter.api.Assertions.*;

/** The core's items, blocks, fluids and entities out in the world, on a client and its server. */
@BootsAs(Dist.CLIENT)
class WorldJobsTest {
    private static final StandInServer HOST = StandInServer.get(Dist.CLIENT);
    private static final ServerLevel LEVEL = HOST.server.overworld();

    private static BlockHitResult hit(BlockPos pos) {
        return new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false);
    }

    @Test
    void codexNotesTheHeldBrewOpensTheScreenAndTheLecternHoldsIt() {
        Player client = Minecraft.getInstance().player;
        ItemStack codex = new ItemStack(ModItems.POTION_DISCOVERY_BOOK.get());
        ItemStack brew = PotionContents.createItemStack(Items.POTION, ModPotions.HASTE);
        assertTrue(codex.getItem().overrideOtherStackedOnMe(codex, brew, null, ClickAction.SECONDARY, HOST.player, null));
        assertEquals(1, PotionPatentNotebook.noted(HOST.player).size(), "the page is noted on the server");
        assertEquals(PotionPatentNotebook.noted(HOST.player), PatentClientData.noted(), "and synced to the client");
        assertFalse(codex.getItem().overrideOtherStackedOnMe(codex, new ItemStack(Items.STICK), null, ClickAction.SECONDARY, HOST.player, null),
                "no brew, no page");

        // used, the codex opens its screen on the client, and the server discovers the codex potions carried, for the client to show
        HOST.player.getInventory().clearContent();
        HOST.player.setItemInHand(InteractionHand.MAIN_HAND, codex);
        HOST.player.getInventory().add(PotionContents.createItemStack(Items.POTION, ModPotions.BREEZE_STEP));
        codex.getItem().use(LEVEL, HOST.player, InteractionHand.MAIN_HAND);
        assertEquals(PotionDiscovery.DISCOVERED, PotionDiscoveryClientData.state(ModPotions.BREEZE_STEP.getId()));
        client.setItemInHand(InteractionHand.MAIN_HAND, codex);
        codex.getItem().use(client.level(), client, InteractionHand.MAIN_HAND);
        assertInstanceOf(PotionDiscoveryScreen.class, Minecraft.getInstance().screen, "the discovery screen opens");
        Minecraft.getInstance().setScreen(null);

        BlockPos lectern = new BlockPos(0, 64, 200);
        LEVEL.setBlockAndUpdate(lectern, Blocks.LECTERN.defaultBlockState());
        HOST.player.getInventory().clearContent();
        HOST.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.POTION_DISCOVERY_BOOK.get()));
        HOST.player.gameMode.useItemOn(HOST.player, LEVEL, HOST.player.getMainHandItem(), InteractionHand.MAIN_HAND, hit(lectern));
        assertTrue(LEVEL.getBlockState(lectern).is(ModBlocks.POTIONEER_LECTERN.get()), "the codex is laid on the lectern");
        assertTrue(HOST.player.getMainHandItem().isEmpty());
        LEVEL.getBlockState(lectern).useWithoutItem(LEVEL, HOST.player, hit(lectern));
        assertTrue(LEVEL.getBlockState(lectern).is(ModBlocks.POTIONEER_LECTERN.get()), "reading it leaves the codex on the lectern");
        HOST.player.setShiftKeyDown(true);
        LEVEL.getBlockState(lectern).useWithoutItem(LEVEL, HOST.player, hit(lectern));
        HOST.player.setShiftKeyDown(false);
        assertTrue(LEVEL.getBlockState(lectern).is(Blocks.LECTERN), "the codex is taken, a plain lectern is left");
        assertTrue(HOST.player.getInventory().items.stream().anyMatch(s -> s.is(ModItems.POTION_DISCOVERY_BOOK.get())));
    }

    /** Puts the server player two blocks above {@code ground}, looking straight down at it, with the stack in hand. */
    private static ItemStack lookDownAt(BlockPos ground, ItemStack held) {
        HOST.player.moveTo(ground.getX() + 0.5, ground.getY() + 2, ground.getZ() + 0.5, 0.0F, 90.0F);
        HOST.player.setItemInHand(InteractionHand.MAIN_HAND, held);
        return held.getItem().use(LEVEL, HOST.player, InteractionHand.MAIN_HAND).getObject();
    }

    @Test
    void eachModFluidBucketPlacesItsSourceAndTakesItBack() {
        List<BucketItem> buckets = BuiltInRegistries.ITEM.stream()
                .filter(item -> item instanceof BucketItem b && b.content != Fluids.EMPTY
                        && BuiltInRegistries.ITEM.getKey(item).getNamespace().equals(CreatePotionAlchemy.MOD_ID))
                .map(item -> (BucketItem) item).toList();
        assertTrue(buckets.size() >= 8, "a bucket for each of the mod's fluids: " + buckets.size());
        BlockPos ground = new BlockPos(0, 63, 300);
        for (BucketItem bucket : buckets) {
            ground = ground.offset(3, 0, 0);
            LEVEL.setBlockAndUpdate(ground, Blocks.STONE.defaultBlockState());
            ItemStack empty = lookDownAt(ground, new ItemStack(bucket));
            FluidState placed = LEVEL.getFluidState(ground.above());
            assertTrue(placed.isSource() && placed.getType().isSame(bucket.content), "placed the source of " + bucket);
            assertTrue(empty.is(Items.BUCKET));
            assertTrue(lookDownAt(ground, empty).is(bucket), "picked up again into " + bucket);
            assertTrue(LEVEL.getFluidState(ground.above()).isEmpty());
        }
    }

    @Test
    void placedMixedPotionKeepsItsPayloadAndDosesWhatStandsInIt() {
        BlockPos ground = new BlockPos(0, 63, 340);
        // a wide floor, so the poured block has nowhere to sink or slide to
        for (BlockPos floor : BlockPos.betweenClosed(ground.offset(-3, 0, -3), ground.offset(3, 0, 3)))
            LEVEL.setBlockAndUpdate(floor, Blocks.STONE.defaultBlockState());
        MixedPotionComposition glowing = MixedPotionComposition.of(List.of(new Entry("minecraft:glowing", 0, 2400)), 1000).orElseThrow();
        CompoundTag payload = MixedPotionData.wrap(MixedPotionData.createPayload(BottleType.REGULAR, glowing));
        ItemStack bucket = new ItemStack(CompatFluidsNeoForge.mixedPotionBucket());
        bucket.set(DataComponents.CUSTOM_DATA, CustomData.of(payload));
        lookDownAt(ground, bucket);
        BlockPos pool = ground.above();
        PotionSourceBlockEntity carrier = assertInstanceOf(PotionSourceBlockEntity.class, LEVEL.getBlockEntity(pool));
        assertEquals(payload, carrier.getPayload());

        Entity wader = EntityType.COW.spawn(LEVEL, pool, MobSpawnType.COMMAND);
        HOST.player.moveTo(0.5, 64, 400.5);
        HOST.tick(40);
        assertTrue(((LivingEntity) wader).hasEffect(MobEffects.GLOWING), "dosed while standing in it");
        wader.discard();

        ItemStack back = lookDownAt(ground, new ItemStack(Items.BUCKET));
        assertEquals(payload, back.get(DataComponents.CUSTOM_DATA).copyTag(), "the bucket takes the payload back");
    }

    @Test
    void decoyAndPhantomClonesCopyTheirOwner() {
        HOST.player.moveTo(0.5, 64, 500.5);
        HOST.player.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.CREEPER_HEAD));
        HOST.player.addEffect(new MobEffectInstance(ModEffects.DOPPELGANGER, 200));
        PacketDistributor.sendToServer(new PotionAbilities.UsePayload());
        DecoyEntity decoy = LEVEL.getEntitiesOfClass(DecoyEntity.class, HOST.player.getBoundingBox().inflate(2)).get(0);
        assertEquals(Optional.of(HOST.player.getUUID()), decoy.ownerId());
        assertEquals("Dev", decoy.getCustomName().getString());
        assertTrue(decoy.getItemBySlot(EquipmentSlot.HEAD).is(Items.CREEPER_HEAD), "wears the owner's gear");
        PacketDistributor.sendToServer(new PotionAbilities.UsePayload());
        assertEquals(1, LEVEL.getEntitiesOfClass(DecoyEntity.class, HOST.player.getBoundingBox().inflate(2)).size(), "on cooldown");
        HOST.player.removeEffect(ModEffects.DOPPELGANGER);

        HOST.player.addEffect(new MobEffectInstance(ModEffects.PHANTOM_LEGION, 400));
        HOST.tick(100);
        List<PhantomCloneEntity> legion = LEVEL.getEntitiesOfClass(PhantomCloneEntity.class, HOST.player.getBoundingBox().inflate(48));
        assertEquals(2, legion.size(), "at most two clones at a time");
        assertTrue(legion.stream().allMatch(c -> c.isOwnedBy(HOST.player) && c.getItemBySlot(EquipmentSlot.HEAD).is(Items.CREEPER_HEAD)));
        HOST.player.removeEffect(ModEffects.PHANTOM_LEGION);
        HOST.player.setItemSlot(EquipmentSlot.HEAD, ItemStack.EMPTY);
        legion.forEach(Entity::discard);
        decoy.discard();
    }

    @Test
    void potionCubeGrowsFallsAndBurstsIntoACloud() {
        BlockPos mouth = new BlockPos(0, 70, 600);
        LEVEL.setBlockAndUpdate(mouth.below(6), Blocks.STONE.defaultBlockState());
        PotionCubeEntity cube = ModEntities.POTION_CUBE.get().create(LEVEL);
        cube.setPotion(PotionContents.createItemStack(Items.POTION, ModPotions.HASTE));
        cube.anchorTo(mouth, Direction.DOWN);
        LEVEL.addFreshEntity(cube);
        for (int i = 0; i < 4; i++) {
            cube.grow(0.1f);
            HOST.tick(1);
        }
        assertTrue(cube.isGrowing());
        assertEquals(mouth.getY() - cube.getSize(), cube.getY(), 1.0E-4, "hangs from the mouth");
        HOST.tick(60);
        assertFalse(cube.isGrowing(), "a stalled cube lets go");
        assertEquals(mouth.getY() - 5, cube.getY(), 1.0E-4, "and lands on the ground");
        assertFalse(cube.isRemoved());

        LivingEntity cow = (LivingEntity) EntityType.COW.spawn(LEVEL, mouth.below(5), MobSpawnType.COMMAND);
        HOST.tick(1);
        assertTrue(cube.isRemoved(), "a touch bursts it");
        assertEquals(1, LEVEL.getEntitiesOfClass(AreaEffectCloud.class, new AABB(mouth).inflate(8)).size());
        HOST.tick(20);
        assertTrue(cow.hasEffect(MobEffects.DIG_SPEED), "the cloud carries the cube's potion");
    }

    @Test
    void cloudWalkerLaysCloudsThatVanishAfterTheirTime() {
        BlockPos feet = new BlockPos(0, 100, 700);
        HOST.player.moveTo(feet.getX() + 0.5, feet.getY(), feet.getZ() + 0.5);
        HOST.player.addEffect(new MobEffectInstance(ModEffects.CLOUD_WALKER, 10));
        HOST.tick(5);
        for (BlockPos cell : BlockPos.betweenClosed(feet.offset(-1, -1, -1), feet.offset(1, -1, 1)))
            assertTrue(LEVEL.getBlockState(cell).is(ModBlocks.CLOUD.get()), "a cloud under the walker at " + cell);
        HOST.tick(80);
        assertTrue(LEVEL.getBlockState(feet.below()).isAir(), "the cloud is gone after its time");

        BlockPos elsewhere = feet.offset(10, 0, 0);
        HOST.player.moveTo(elsewhere.getX() + 0.5, elsewhere.getY(), elsewhere.getZ() + 0.5);
        HOST.player.addEffect(new MobEffectInstance(ModEffects.CLOUD_WALKER, 10));
        HOST.player.setShiftKeyDown(true);
        HOST.tick(5);
        HOST.player.setShiftKeyDown(false);
        assertTrue(LEVEL.getBlockState(elsewhere.below()).isAir(), "crouching, the walker lays none");
    }

    private static final List<Entry> GLOWING = List.of(new Entry("minecraft:glowing", 0, 2400));

    /** A baby magic slime imbued with glowing, of the given colour. */
    private static Slime glowingSlime(BlockPos at, int color) {
        return SlimeImbue.spawnImbuedMagic(LEVEL, at.getX() + 0.5, at.getY(), at.getZ() + 0.5, false, GLOWING, 250, color,
                BottleType.REGULAR, ShinyVariant.NONE, 0, 1);
    }

    @Test
    void gelDataGoesFromTheGelIntoAPackedBlockAndBackOntoItsItem() throws ReflectiveOperationException {
        BlockPos at = new BlockPos(0, 64, 800);
        // (a slime's drop, which cannot be made here: no slime can join the stand-in level, see slime tests below)
        GelData data = GelData.fromEntries(GLOWING);
        ItemStack gel = new ItemStack(ModItems.GEL.get());
        gel.set(ModDataComponents.GEL_DATA.get(), data);
        assertEquals(List.of(new GelData.GelEntry("minecraft:glowing", 100, 0)), data.entries());
        assertEquals("Gl Gel", gel.getHoverName().getString(), "the gel is named from its data");

        // an unheated basin under a press packs 1000 mB of liquid gel into a gel block (the press's mixin calls these hooks)
        BlockPos basinPos = at.offset(4, 0, 0);
        LEVEL.setBlockAndUpdate(basinPos, AllBlocks.BASIN.get().defaultBlockState());
        BasinBlockEntity basin = (BasinBlockEntity) LEVEL.getBlockEntity(basinPos);
        MixedPotionComposition liquid = MixedPotionComposition.of(data.fluidEntries(), 1000).orElseThrow();
        basin.inputTank.getCapability().fill(NeoForgeFluidStackAdapter.liquidGelStack(1000,
                MixedPotionData.wrap(MixedPotionData.createPayload(BottleType.REGULAR, liquid))), IFluidHandler.FluidAction.EXECUTE);
        assertTrue(NeoForgeBasinHooks.canCompactLiquidGel(basin));
        assertTrue(NeoForgeBasinHooks.applyLiquidGelCompact(basin));
        assertTrue(basin.inputTank.getCapability().getFluidInTank(0).isEmpty(), "the gel is used up");
        Field output = BasinBlockEntity.class.getDeclaredField("outputInventory");
        output.setAccessible(true);
        ItemStack block = ((SmartInventory) output.get(basin)).getStackInSlot(0);
        assertTrue(block.is(ModItems.GEL_BLOCK.get()));
        assertEquals(data, block.get(ModDataComponents.GEL_DATA.get()));

        // placed and broken by a player, the block keeps its data
        BlockPos placed = at.offset(8, 0, 0);
        LEVEL.setBlockAndUpdate(placed.below(), Blocks.STONE.defaultBlockState());
        HOST.player.setItemInHand(InteractionHand.MAIN_HAND, block);
        block.getItem().useOn(new UseOnContext(HOST.player, InteractionHand.MAIN_HAND, hit(placed.below())));
        assertEquals(data, ((GelBlockEntity) LEVEL.getBlockEntity(placed)).data());
        HOST.player.gameMode.destroyBlock(placed);
        ItemStack back = LEVEL.getEntitiesOfClass(ItemEntity.class, new AABB(placed).inflate(1)).get(0).getItem();
        assertTrue(back.is(ModItems.GEL_BLOCK.get()));
        assertEquals(data, back.get(ModDataComponents.GEL_DATA.get()));
    }

    @Test
    void chocolateGelBarAndCakeSliceApplyTheGelsEffects() {
        GelData glow = GelData.fromEntries(GLOWING);
        ItemStack bar = new ItemStack(ModItems.CHOCOLATE_GEL_BAR.get());
        bar.set(ModDataComponents.GEL_DATA.get(), glow);
        HOST.player.removeAllEffects();
        HOST.player.getFoodData().setFoodLevel(10);
        bar.getItem().finishUsingItem(bar, LEVEL, HOST.player);
        assertTrue(HOST.player.hasEffect(MobEffects.GLOWING), "the bar's gel effect");
        assertEquals(2400 / 6, HOST.player.getEffect(MobEffects.GLOWING).getDuration(), 20, "at a sixth of its length");

        HOST.player.removeAllEffects();
        BlockPos cake = new BlockPos(0, 64, 900);
        LEVEL.setBlockAndUpdate(cake.below(), Blocks.STONE.defaultBlockState());
        ItemStack cakeItem = new ItemStack(ModItems.CHOCOLATE_GEL_CAKE.get());
        cakeItem.set(ModDataComponents.GEL_DATA.get(), glow);
        HOST.player.setItemInHand(InteractionHand.MAIN_HAND, cakeItem);
        cakeItem.getItem().useOn(new UseOnContext(HOST.player, InteractionHand.MAIN_HAND, hit(cake.below())));
        LEVEL.getBlockState(cake).useWithoutItem(LEVEL, HOST.player, hit(cake));
        assertTrue(HOST.player.hasEffect(MobEffects.GLOWING), "a slice gives the gel's effect");
        assertEquals(1, LEVEL.getBlockState(cake).getValue(CakeBlock.BITES));
        HOST.player.removeAllEffects();
        HOST.player.getFoodData().setFoodLevel(20);
        LEVEL.getBlockState(cake).useWithoutItem(LEVEL, HOST.player, hit(cake));
        assertFalse(HOST.player.hasEffect(MobEffects.GLOWING), "a full player takes no slice");
    }

    @Test
    void magicSlimeIsBucketedAndReleasedWithItsData() {
        BlockPos at = new BlockPos(0, 64, 1000);
        LEVEL.setBlockAndUpdate(at.below(), Blocks.STONE.defaultBlockState());
        Slime slime = glowingSlime(at, 0x123456);
        HOST.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.BUCKET));
        NeoForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(HOST.player, InteractionHand.MAIN_HAND, slime));
        assertTrue(slime.isRemoved(), "the slime goes into the bucket");
        ItemStack bucket = HOST.player.getMainHandItem();
        assertTrue(bucket.is(ModItems.MAGIC_SLIME_BUCKET.get()));

        bucket.getItem().useOn(new UseOnContext(HOST.player, InteractionHand.MAIN_HAND, hit(at.below())));
        assertTrue(HOST.player.getMainHandItem().is(Items.BUCKET), "the empty bucket comes back");
        Slime released = LEVEL.getEntitiesOfClass(Slime.class, new AABB(at).inflate(1), Entity::isAlive).get(0);
        assertEquals(0xFF123456, ((MagicSlimeAccess) released).colorArgb());
        assertEquals(GelData.fromEntries(GLOWING), SlimeImbue.gelDataOf(released), "released with its imbue");
        released.discard();
    }

    @Test
    void carriedBabySlimeIsPickedUpOnABeltAndPlacedBackWhereItIsDropped() {
        BlockPos belt = new BlockPos(0, 64, 1100);
        LEVEL.setBlockAndUpdate(belt, BELT.defaultBlockState());
        Slime slime = glowingSlime(belt.above(), 0x654321);
        HOST.tick(5);
        assertTrue(slime.isRemoved(), "packed up on the belt");
        ItemEntity carried = LEVEL.getEntitiesOfClass(ItemEntity.class, new AABB(belt.above()).inflate(1)).get(0);
        assertTrue(carried.getItem().is(ModItems.CARRIED_BABY_SLIME.get()));

        // the player takes it off the belt and drops it on the ground
        ItemStack stack = carried.getItem().copy();
        carried.discard();
        BlockPos ground = belt.offset(5, 0, 0);
        LEVEL.setBlockAndUpdate(ground, Blocks.STONE.defaultBlockState());
        LEVEL.addFreshEntity(new ItemEntity(LEVEL, ground.getX() + 0.5, ground.getY() + 1, ground.getZ() + 0.5, stack));
        HOST.tick(1);
        Slime back = LEVEL.getEntitiesOfClass(Slime.class, new AABB(ground.above()).inflate(1), Entity::isAlive).get(0);
        assertEquals(0xFF654321, ((MagicSlimeAccess) back).colorArgb());
        assertEquals(1, back.getSize());
        back.discard();
    }

    /** A belt block: the stand-in registers none of Create's belts. */
    private static final BeltBlock BELT = new BeltBlock(BlockBehaviour.Properties.of());
}
