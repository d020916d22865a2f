package com.quaberex.createpotionalchemy;

import com.quaberex.createpotionalchemy.neoforge.CloakSableSync;
import com.quaberex.createpotionalchemy.neoforge.ModBlocks;
import com.quaberex.createpotionalchemy.neoforge.NeoForgeFluidStackAdapter;
import com.quaberex.createpotionalchemy.neoforge.client.ClientCloak;
import com.quaberex.createpotionalchemy.potion.BottleType;
import com.quaberex.createpotionalchemy.potion.GasType;
import com.quaberex.createpotionalchemy.potion.MixedPotionComposition;
import com.quaberex.createpotionalchemy.potion.MixedPotionComposition.Entry;
import com.quaberex.createpotionalchemy.potion.MixedPotionData;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.ClientSubLevel;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.plot.LevelPlot;
import dev.ryanhcode.sable.neoforge.event.ForgeSablePrePhysicsTickEvent;
import dev.ryanhcode.sable.sublevel.system.SubLevelPhysicsSystem;
import net.minecraft.client.Minecraft;
import net.neoforged.neoforge.common.NeoForge;
import org.joml.Vector3d;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import org.junit.jupiter.api.Test;
import standin.StandInServer;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Sable marked loaded, on a client with its server. The cloak is laid by the infusion manifold standing on the
 * vessel (SableCloak.markCloaked).
 */
@BootsAs(value = Dist.CLIENT, mods = "sable")
class CompatSableTest {
    private static final StandInServer HOST = StandInServer.get(Dist.CLIENT, "sable");
    private static final ServerLevel LEVEL = HOST.server.overworld();

    /** A block giving a full redstone signal: the stand-in has no redstone source of its own. */
    private static final Block SIGNAL = new Block(BlockBehaviour.Properties.of()) {
        @Override
        protected int getSignal(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
            return 15;
        }
    };

    @Test
    void aManifoldCloaksAndLiftsItsVesselAndSableScaleSetsAndResetsItsSize() {
        UUID id = UUID.randomUUID();
        AABB hull = new AABB(20000, 60, 20000, 20016, 70, 20016);
        ServerSubLevel vessel = new ServerSubLevel(LEVEL, id, hull);
        SubLevelContainer.getContainer(LEVEL).addPlot(new LevelPlot(new ChunkPos(1250, 1250), 1, vessel));
        Minecraft mc = Minecraft.getInstance();
        ClientSubLevel seen = new ClientSubLevel(mc.level, id, hull);
        SubLevelContainer.getContainer(mc.level).addPlot(new LevelPlot(new ChunkPos(1250, 1250), 1, seen));
        HOST.player.setPos(20008.5, 64, 20008.5);
        mc.player.setPos(20008.5, 64, 20008.5);

        // an enabled manifold on the vessel holding a cloak blend cloaks the whole vessel
        BlockPos manifold = new BlockPos(20004, 64, 20004);
        LEVEL.setBlockAndUpdate(manifold, ModBlocks.INFUSION_MANIFOLD.get().defaultBlockState());
        MixedPotionComposition cloak = MixedPotionComposition.of(List.of(
                new Entry(CreatePotionAlchemy.MOD_ID + ":cloak", 0, 2400),
                new Entry(CreatePotionAlchemy.MOD_ID + ":weightless", 0, 2400)), 1000).orElseThrow();
        LEVEL.getCapability(Capabilities.FluidHandler.BLOCK, manifold, Direction.UP).fill(NeoForgeFluidStackAdapter.mixedPotionStack(1000,
                MixedPotionData.wrap(MixedPotionData.createPayload(BottleType.REGULAR, cloak, GasType.REGULAR))),
                IFluidHandler.FluidAction.EXECUTE);
        assertFalse(ClientCloak.viewerCloaked());
        LEVEL.setBlockAndUpdate(manifold.west(), SIGNAL.defaultBlockState());
        HOST.tick(21);
        assertEquals(Map.of(id, 0), CloakSableSync.clientGroups(), "the cloaked vessel reached the client");
        assertTrue(ClientCloak.viewerCloaked(), "the viewer aboard the cloaked vessel is cloaked");
        // and its weightless row cancels gravity on the vessel's body at Sable's next physics step
        SubLevelPhysicsSystem physics = new SubLevelPhysicsSystem(LEVEL);
        NeoForge.EVENT_BUS.post(new ForgeSablePrePhysicsTickEvent(physics, 0.05));
        assertEquals(9.81 * 0.05, physics.getPhysicsHandle(vessel).getLinearVelocity(new Vector3d()).y, 1e-6);

        // /sablescale sets the vessel's pose scale on the server and on the client, and reset brings it back
        HOST.runCommand("/sablescale 2");
        HOST.tick(1);
        assertEquals(2.0, vessel.logicalPose().scale().x, 1e-6);
        assertEquals(32.0, vessel.boundingBox().maxX() - vessel.boundingBox().minX(), 1e-6, "the hull grows with it");
        assertEquals(2.0, seen.logicalPose().scale().x, 1e-6, "the client's vessel is scaled too");
        assertEquals(2.0, seen.renderPose().scale().y, 1e-6);
        HOST.runCommand("/sablescale reset");
        HOST.tick(1);
        assertEquals(1.0, vessel.logicalPose().scale().x, 1e-6);
        assertEquals(1.0, seen.logicalPose().scale().x, 1e-6);
    }
}
