/*
 * Sends each of the mod's network payloads end to end on a host booted as a client with the sable
 * mod loaded. In each test, sendToServer reaches the server handler, and the reply is checked in
 * the client-side data holders, either right away or after HOST.tick. All tests share one player,
 * DEV, and the overworld, LEVEL. reset empties the hands, inventory and effects and puts DEV on
 * the ground before each test. Each test works at its own x position far from the others, so
 * blocks and entities from one test stay out of another's search boxes. The @BootsAs side and mods
 * must match the arguments passed to get, because MixinSideListener reads the annotation before
 * the class links.
 */
package com.quaberex.createpotionalchemy;

import com.quaberex.createpotionalchemy.neoforge.BreezeStep;
import com.quaberex.createpotionalchemy.neoforge.CloakContraptionSync;
import com.quaberex.createpotionalchemy.neoforge.CloakSableSync;
import com.quaberex.createpotionalchemy.neoforge.CreatePotionFluidAccess;
import com.quaberex.createpotionalchemy.neoforge.DisguiseSync;
import com.quaberex.createpotionalchemy.neoforge.MixedPotionProjectile;
import com.quaberex.createpotionalchemy.neoforge.ModBrewing;
import com.quaberex.createpotionalchemy.neoforge.ModBlocks;
import com.quaberex.createpotionalchemy.neoforge.ModEffects;
import com.quaberex.createpotionalchemy.neoforge.ModItems;
import com.quaberex.createpotionalchemy.neoforge.PotionAbilities;
import com.quaberex.createpotionalchemy.neoforge.PotionBacktankItem;
import com.quaberex.createpotionalchemy.neoforge.PotionDiscovery;
import com.quaberex.createpotionalchemy.neoforge.PotionDiscoveryClientData;
import com.quaberex.createpotionalchemy.neoforge.PotionDiscoverySync;
import com.quaberex.createpotionalchemy.neoforge.PotionGunFire;
import com.quaberex.createpotionalchemy.neoforge.PotionPatentNetwork;
import com.quaberex.createpotionalchemy.neoforge.PotionPatentNotebook;
import com.quaberex.createpotionalchemy.neoforge.PotionReactionRegistry;
import com.quaberex.createpotionalchemy.neoforge.Reorient;
import com.quaberex.createpotionalchemy.neoforge.ScaleSableSync;
import com.quaberex.createpotionalchemy.neoforge.SlimeImbue;
import com.quaberex.createpotionalchemy.neoforge.TriggerHudSync;
import com.quaberex.createpotionalchemy.neoforge.TriggerRuntime;
import com.quaberex.createpotionalchemy.neoforge.client.PatentClientData;
import com.quaberex.createpotionalchemy.neoforge.compat.sable.SableCloak;
import com.quaberex.createpotionalchemy.potion.BottleType;
import com.quaberex.createpotionalchemy.potion.MixedPotionBottling;
import com.quaberex.createpotionalchemy.potion.MixedPotionComposition;
import com.quaberex.createpotionalchemy.potion.MixedPotionComposition.Entry;
import com.quaberex.createpotionalchemy.potion.PotionPatentData;
import com.quaberex.createpotionalchemy.potion.PotionPatents;
import com.quaberex.createpotionalchemy.potion.net.PotionPatentActionPacket;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.plot.LevelPlot;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Slime;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.OnDatapackSyncEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import standin.StandInServer;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Issue 7: every payload travels between the launcher's server and its client through the handler the start
 * registered. Booted as a client (which runs its own server), so payloads to the client are handled.
 */
@BootsAs(value = Dist.CLIENT, mods = "sable")
class NetworkTest {
    /**
     * Static, so every test shares this one host, and its server and player.
     */
    private static final StandInServer HOST = StandInServer.get(Dist.CLIENT, "sable");
    private static final ServerPlayer DEV = HOST.player;
    private static final ServerLevel LEVEL = HOST.server.overworld();

    /**
     * Builds a one-entry composition for the given effect id. orElseThrow fails the test at once
     * if of rejects it.
     */
    private static MixedPotionComposition single(String effect) {
        return MixedPotionComposition.of(List.of(new Entry(effect, 0, 3600)), 250).orElseThrow();
    }

    @BeforeEach
    void reset() {
        // Clears what earlier tests held or drank, because several tests send payloads that act on
        // the held item or on active effects.
        DEV.getInventory().clearContent();
        DEV.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        DEV.setItemInHand(InteractionHand.OFF_HAND, ItemStack.EMPTY);
        DEV.removeAllEffects();
        // The breeze test sets DEV in the air, so the next test has to start back on the ground.
        DEV.setOnGround(true);
    }

    @Test
    void patentActionsFromTheClientFileAndStarAndTheRegisterReachesTheClient() {
        // The held bottle combines speed and haste, and heldKey derives the patent key from it.
        // noteHeld later notes exactly this key.
        DEV.setItemInHand(InteractionHand.MAIN_HAND, MixedPotionBottling.bottle(BottleType.REGULAR,
                MixedPotionComposition.combine(List.of(single("minecraft:speed"), single("minecraft:haste"))).orElseThrow(), 250).orElseThrow());
        String key = PotionPatentNetwork.heldKey(DEV).orElseThrow();

        // Filing a name for a key DEV never noted is refused, so the server's patent data stays
        // empty for it.
        PacketDistributor.sendToServer(PotionPatentActionPacket.fileName("minecraft:speed;minecraft:luck", "Stolen"));
        assertTrue(PotionPatentData.get(HOST.server).byKey("minecraft:speed;minecraft:luck").isEmpty(), "a key never noted is not filed");

        // noteHeld records the held potion's key in DEV's notebook on the server and sends the
        // notebook back to the client holder.
        PacketDistributor.sendToServer(PotionPatentActionPacket.noteHeld());
        assertEquals(List.of(key), PotionPatentNotebook.noted(DEV).stream().map(p -> p.key()).toList());
        assertEquals(List.of(key), PatentClientData.noted().stream().map(p -> p.key()).toList(), "the notebook came back");

        // Filing a noted key updates both the server data and the client's register within the
        // same send.
        PacketDistributor.sendToServer(PotionPatentActionPacket.fileName(key, "Quickdraw"));
        assertEquals("Quickdraw", PotionPatentData.get(HOST.server).byKey(key).orElseThrow().name());
        assertEquals("Quickdraw", PotionPatents.byKey(key).orElseThrow().name(), "the client's register has the patent");

        // The STAR action is built with the constructor; the empty name and zero fill its other
        // fields.
        PacketDistributor.sendToServer(new PotionPatentActionPacket(PotionPatentActionPacket.STAR, key, "", 0));
        assertTrue(PotionPatentNotebook.starred(DEV).contains(key));
        assertTrue(PatentClientData.isStarred(key));

        // revoke is a server-side call and not a payload, yet the client register still loses the
        // patent.
        assertTrue(PotionPatentNetwork.revoke(HOST.server, key));
        assertTrue(PotionPatents.byKey(key).isEmpty(), "a revocation reaches the client too");
    }

    @Test
    void discoveryDataReachesTheClientOnDatapackSyncAndAFavouriteGoesBack() {
        // Takes whichever codex id comes first in iteration order; any one will do.
        ResourceLocation potion = PotionDiscovery.codexPotionIds().iterator().next();
        PotionDiscovery.promote(DEV, potion, PotionDiscovery.DISCOVERED);
        PotionDiscovery.discoverCatalyst(DEV, "jump");
        // Empties every client holder so the assertions after the sync can pass only if the sync
        // filled them.
        PotionDiscoveryClientData.setReactions(List.of());
        PotionDiscoveryClientData.setBrews(List.of());
        PotionDiscoveryClientData.setStates(Map.of());
        PotionDiscoveryClientData.setCatalysts(Set.of());
        PotionDiscoveryClientData.setUserData(Set.of(), Set.of());

        // A null player in OnDatapackSyncEvent means a sync to every player in the list, so the
        // handler sends to DEV as well.
        NeoForge.EVENT_BUS.post(new OnDatapackSyncEvent(HOST.server.getPlayerList(), null));
        assertFalse(PotionReactionRegistry.all().isEmpty());
        // Sizes are compared, not contents: each reaction and brew mix must reach the client once.
        assertEquals(PotionReactionRegistry.all().size(), PotionDiscoveryClientData.reactions().size());
        assertFalse(ModBrewing.mixes().isEmpty());
        assertEquals(ModBrewing.mixes().size(), PotionDiscoveryClientData.brews().size());
        assertEquals(PotionDiscovery.DISCOVERED, PotionDiscoveryClientData.state(potion));
        assertTrue(PotionDiscoveryClientData.knowsCatalyst("jump"));

        // Two toggles turn the favourite on and then off again, and each toggle must reach both
        // the server and the client.
        PotionDiscoverySync.sendToggleFavorite(potion);
        assertTrue(PotionDiscovery.favorites(DEV).contains(potion));
        assertTrue(PotionDiscoveryClientData.isFavorite(potion));
        PotionDiscoverySync.sendToggleFavorite(potion);
        assertFalse(PotionDiscovery.favorites(DEV).contains(potion));
        assertFalse(PotionDiscoveryClientData.isFavorite(potion));
        PotionDiscoverySync.sendMarkRead(potion);
        // Only the server's read set is checked for mark-read.
        assertTrue(PotionDiscovery.read(DEV).contains(potion));
    }

    @Test
    void gunFirePayloadFiresTheGunInTheNamedHand() {
        // The worn backtank holds 1000 of the mixed fluid made from one speed bottle. The gun
        // draws its round from this tank.
        ItemStack tank = new ItemStack(ModItems.POTION_BACKTANK.get());
        PotionBacktankItem.setFluid(tank, CreatePotionFluidAccess.potionItemToMixedFluid(
                MixedPotionBottling.bottle(BottleType.REGULAR, single("minecraft:speed"), 250).orElseThrow(), 1000).orElseThrow());
        DEV.setItemSlot(EquipmentSlot.CHEST, tank);
        DEV.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.POTION_GUN.get()));
        DEV.setPos(7000.5, 100, 0.5);

        // false names the off hand, which reset left empty, so no projectile spawns within 4
        // blocks of DEV.
        PacketDistributor.sendToServer(new PotionGunFire.FirePayload(false));
        assertTrue(LEVEL.getEntitiesOfClass(MixedPotionProjectile.class, DEV.getBoundingBox().inflate(4)).isEmpty(), "nothing in the off hand");
        PacketDistributor.sendToServer(new PotionGunFire.FirePayload(true));
        assertEquals(1, LEVEL.getEntitiesOfClass(MixedPotionProjectile.class, DEV.getBoundingBox().inflate(4)).size());
        // The stack in the chest slot is the same object as tank, so its fluid amount shows the
        // draw directly.
        assertTrue(PotionBacktankItem.fluidOf(tank).getAmount() < 1000, "the round was drawn from the worn backtank");
    }

    @Test
    void abilityPayloadReorientsThePlayerAndEveryClientSeesTheNewUp() {
        DEV.setPos(8000.5, 100, 0.5);
        DEV.setYRot(0);
        DEV.setXRot(0);
        // With yaw 0 and pitch 0, DEV at z 0.5 looks along +z at eye height into this stone at z
        // 5. The face it sees is the block's north face, so NORTH becomes the new up.
        LEVEL.setBlock(new BlockPos(8000, 101, 5), Blocks.STONE.defaultBlockState(), 3);
        DEV.addEffect(new MobEffectInstance(ModEffects.REORIENT, 200));

        PacketDistributor.sendToServer(new PotionAbilities.UsePayload());
        assertEquals(Direction.NORTH, Reorient.effectiveUp(DEV), "the face looked at is the new up");
        // The client's copy of the player: same id, in a client level.
        LivingEntity copy = EntityType.ZOMBIE.create(new ClientLevel(Level.OVERWORLD));
        copy.setId(DEV.getId());
        copy.addEffect(new MobEffectInstance(ModEffects.REORIENT, 200));
        assertEquals(Direction.NORTH, Reorient.effectiveUp(copy));
    }

    @Test
    void breezeStepBurstGustsOnlyInTheAir() {
        DEV.setPos(9000.5, 100, 0.5);
        LivingEntity zombie = EntityType.ZOMBIE.create(LEVEL);
        // The zombie is 2 blocks toward +x, so a gust pushing away from DEV has to give it
        // positive x.
        zombie.setPos(9002.5, 100, 0.5);
        LEVEL.addFreshEntity(zombie);
        DEV.addEffect(new MobEffectInstance(ModEffects.BREEZE_STEP, 200));

        PacketDistributor.sendToServer(new BreezeStep.BurstPayload());
        // DEV is on the ground after reset, so this first burst must not move anything.
        assertEquals(Vec3.ZERO, zombie.getDeltaMovement(), "no burst on the ground");
        DEV.setOnGround(false);
        PacketDistributor.sendToServer(new BreezeStep.BurstPayload());
        assertTrue(zombie.getDeltaMovement().x > 0 && zombie.getDeltaMovement().y > 0, "the gust pushes away and up");
    }

    @Test
    void triggerHudDisguiseAndSlimeTintReachTheClientMaps() {
        DEV.setPos(10000.5, 100, 0.5);
        DEV.setItemInHand(InteractionHand.MAIN_HAND, PotionContents.createItemStack(Items.POTION, Potions.LUCK));
        // The command makes jump the trigger for the held luck potion. armFromDrink then arms it,
        // and one tick lets the HUD sync send the label.
        HOST.runCommand("/potiontrigger jump");
        TriggerRuntime.armFromDrink(DEV.getMainHandItem(), DEV); // as PotionItemMixin passes it on drinking
        HOST.tick(1);
        assertEquals(List.of("Jump"), TriggerHudSync.clientEntries().stream().map(TriggerHudSync.Entry::label).toList());

        // (Cloak, Blockform, Mob Mask and Veil cannot tick here: CustomEffectTicks reads a mixin accessor for them.)
        DEV.addEffect(new MobEffectInstance(ModEffects.HOLLOW_STEP, 200));
        // Disguise state is sent on tick, so each change needs a tick before the client map shows
        // it.
        HOST.tick(1);
        assertTrue(DisguiseSync.clientHas(DEV, DisguiseSync.HOLLOW_STEP));
        assertFalse(DisguiseSync.clientHas(DEV, DisguiseSync.BLOCKFORM));
        DEV.removeAllEffects();
        HOST.tick(1);
        assertFalse(DisguiseSync.clientHas(DEV, DisguiseSync.HOLLOW_STEP), "a lost disguise is cleared on the client");

        // The slime is never added to the level. restoreImbue alone sets the tint, and clientColor
        // must return the same int.
        Slime slime = EntityType.SLIME.create(LEVEL);
        CompoundTag imbue = new CompoundTag();
        imbue.putInt("Color", 0xFF00FF00);
        SlimeImbue.restoreImbue(slime, imbue);
        assertEquals(0xFF00FF00, SlimeImbue.clientColor(slime));
    }

    /**
     * A cloaked entity cannot tick here (CustomEffectTicks reads a mixin accessor for Cloak), so the sub-level is
     * cloaked as the infusion manifold on it does, and the contraption map is sent as CloakContraption sends it.
     */
    @Test
    void cloakAndScaleOfSubLevelsAndContraptionsReachTheClientMaps() {
        DEV.setPos(12000.5, 64, 12000.5);
        UUID id = UUID.randomUUID();
        // The sub-level's bounds are 16 blocks across, centred on DEV at 12000.
        ServerSubLevel vessel = new ServerSubLevel(LEVEL, id, new AABB(11992, 60, 11992, 12008, 70, 12008));
        // 12000 / 16 = 750, so the plot's chunk is the one DEV stands in.
        SubLevelContainer.getContainer(LEVEL).addPlot(new LevelPlot(new ChunkPos(750, 750), 1, vessel));
        BlockPos manifold = new BlockPos(12002, 64, 12002);
        LEVEL.setBlock(manifold, ModBlocks.INFUSION_MANIFOLD.get().defaultBlockState(), 3);

        // The manifold sits inside the sub-level's bounds, so markCloaked finds that sub-level and
        // cloaks it.
        assertTrue(SableCloak.markCloaked(LEVEL, LEVEL.getBlockEntity(manifold)));
        // The command scales the sub-level by 2, which reaches the client as 2.0F for its id.
        HOST.runCommand("/sablescale 2");
        HOST.tick(1);
        assertEquals(Map.of(id, 0), CloakSableSync.clientGroups(), "the cloaked sub-level reached the client");
        assertEquals(Map.of(id, 2.0F), ScaleSableSync.clientScales());
        // The cloak set by markCloaked lasts less than the 41 ticks run by this point.
        HOST.tick(40);
        assertTrue(CloakSableSync.clientGroups().isEmpty(), "a lapsed cloak is cleared on the client");

        CloakContraptionSync.broadcast(Map.of("minecraft:overworld", List.of(42)));
        assertEquals(List.of(42), CloakContraptionSync.clientCloaked("minecraft:overworld"));
        // A dimension that is not in the broadcast map gives an empty list, not null.
        assertEquals(List.of(), CloakContraptionSync.clientCloaked("minecraft:the_nether"));
    }
}
