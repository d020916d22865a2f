package com.quaberex.createpotionalchemy;

import com.quaberex.createpotionalchemy.neoforge.ModBlocks;
import com.quaberex.createpotionalchemy.neoforge.ModItems;
import com.quaberex.createpotionalchemy.neoforge.ModPotions;
import com.quaberex.createpotionalchemy.neoforge.PotionPatentNotebook;
import com.quaberex.createpotionalchemy.neoforge.client.PatentClientData;
import com.quaberex.createpotionalchemy.neoforge.client.PotionDiscoveryScreen;
import com.quaberex.createpotionalchemy.neoforge.CompatFluidsNeoForge;
import com.quaberex.createpotionalchemy.neoforge.PotionSourceBlockEntity;
import com.quaberex.createpotionalchemy.potion.BottleType;
import com.quaberex.createpotionalchemy.potion.MixedPotionComposition;
import com.quaberex.createpotionalchemy.potion.MixedPotionComposition.Entry;
import com.quaberex.createpotionalchemy.potion.MixedPotionData;
import net.minecraft.client.Minecraft;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ClickAction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import org.junit.jupiter.api.Test;
import standin.StandInServer;

import static org.junit.jupiter.api.Assertions.*;

/** The core's items, blocks, fluids and entities out in the world, on a client and its server. */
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

        client.setItemInHand(InteractionHand.MAIN_HAND, codex);
        codex.getItem().use(client.level(), client, InteractionHand.MAIN_HAND);
        assertInstanceOf(PotionDiscoveryScreen.class, Minecraft.getInstance().screen, "the discovery screen opens");
        Minecraft.getInstance().setScreen(null);

        BlockPos lectern = new BlockPos(0, 64, 200);
        LEVEL.setBlockAndUpdate(lectern, ModBlocks.POTIONEER_LECTERN.get().defaultBlockState());
        HOST.player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        HOST.player.getInventory().clearContent();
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
        LEVEL.setBlockAndUpdate(ground, Blocks.STONE.defaultBlockState());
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
}
