/*
 * Draws a two-block decoy in place of each invisible player who has the blockform effect or
 * disguise flag 1. groundBlock finds the block under the player. buriedForm turns it into the
 * lower decoy, and the real ground state becomes the upper decoy one block higher. StackView
 * presents both decoys to the block renderer as if they were placed in the world, so face culling
 * and lighting treat them like real blocks. renderDecoyBlock queues each state only in the pass
 * that matches its render layer, and the shared buffer is flushed once if anything was queued.
 */
package com.quaberex.createpotionalchemy.neoforge.client;

import com.quaberex.createpotionalchemy.neoforge.DisguiseSync;
import com.quaberex.createpotionalchemy.neoforge.ModEffects;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.ItemBlockRenderTypes;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.ColorResolver;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DirtPathBlock;
import net.minecraft.world.level.block.FarmBlock;
import net.minecraft.world.level.block.NyliumBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.SnowyDirtBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.lighting.LevelLightEngine;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

@EventBusSubscriber(modid = "create_potioneering", value = Dist.CLIENT)
public final class ClientBlockform {
    /**
     * One random source reused for every decoy and handed to renderBatched for model quad
     * selection.
     */
    private static final RandomSource RANDOM = RandomSource.create();

    private ClientBlockform() {
    }

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        // Two passes over the disguise blocks: non-translucent layers in
        // AFTER_ENTITIES, translucent layers in AFTER_TRANSLUCENT_BLOCKS.
        final RenderLevelStageEvent.Stage want;
        // The event fires for many stages; every stage other than these two returns without
        // drawing.
        if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_ENTITIES) {
            want = RenderLevelStageEvent.Stage.AFTER_ENTITIES;
        } else if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) {
            want = RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS;
        } else {
            return;
        }
        boolean translucentPass = want == RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS;

        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        if (level == null) {
            return;
        }

        // Used further down to hide the local player's own decoy, which would otherwise fill the
        // first-person view.
        boolean firstPerson = mc.options.getCameraType().isFirstPerson();
        Camera camera = event.getCamera();
        Vec3 cam = camera.getPosition();
        PoseStack pose = event.getPoseStack();
        // Shared immediate buffer; anything queued here is drawn only when endBatch runs at the
        // end.
        MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();
        BlockRenderDispatcher blocks = mc.getBlockRenderer();
        boolean rendered = false;

        for (Player player : level.players()) {
            // The player needs both blockform (effect or disguise flag 1) and invisibility; a
            // visible blockform player gets no decoy.
            if (!((player.hasEffect(ModEffects.BLOCKFORM)
                    || DisguiseSync.clientHas(player, 1)) && player.isInvisible())) {
                continue;
            }
            // Skip the local player only in first person.
            if (player == mc.player && firstPerson) {
                continue;
            }
            BlockPos feet = player.blockPosition();
            BlockState source = groundBlock(level, feet);
            // No model block within three blocks below, for example while jumping over a gap,
            // means no decoy this frame.
            if (source == null) {
                continue;
            }
            // Over a grass-type block the feet position shows dirt and the block above shows the
            // grass block, so the grassy top faces up.
            BlockState bottom = buriedForm(source);
            StackView view = new StackView(level, feet, bottom, source);

            // Uses non-short-circuit |= so both decoy blocks are always drawn even after the first
            // one returns true.
            rendered |= renderDecoyBlock(view, blocks, pose, buffers, bottom, feet, cam, translucentPass);
            rendered |= renderDecoyBlock(view, blocks, pose, buffers, source, feet.above(), cam, translucentPass);
        }

        if (rendered) {
            buffers.endBatch();
        }
    }

    /** First model-shaped, non-air block within three blocks below the player's feet, or null. */
    private static BlockState groundBlock(ClientLevel level, BlockPos feet) {
        // Checks the three positions feet-1, feet-2 and feet-3 in that order and returns the first
        // match.
        BlockPos.MutableBlockPos pos = feet.below().mutable();
        for (int i = 0; i < 3; i++) {
            BlockState state = level.getBlockState(pos);
            // RenderShape.MODEL rules out states drawn by a block entity renderer or not drawn at
            // all, which renderBatched could not show.
            if (!state.isAir() && state.getRenderShape() == RenderShape.MODEL) {
                return state;
            }
            pos.move(Direction.DOWN);
        }
        return null;
    }

    /** Surface variants become their base material for the lower decoy block. */
    private static BlockState buriedForm(BlockState surface) {
        Block block = surface.getBlock();
        // Vanilla SnowyDirtBlock covers grass blocks, podzol and mycelium.
        if (block instanceof SnowyDirtBlock || block instanceof DirtPathBlock || block instanceof FarmBlock) {
            return Blocks.DIRT.defaultBlockState();
        }
        if (block instanceof NyliumBlock) {
            return Blocks.NETHERRACK.defaultBlockState();
        }
        return surface;
    }

    /** True if anything was queued onto {@code buffers}. */
    private static boolean renderDecoyBlock(BlockAndTintGetter view, BlockRenderDispatcher blocks, PoseStack pose,
            MultiBufferSource buffers, BlockState state, BlockPos pos, Vec3 cam, boolean translucentPass) {
        RenderType layer = ItemBlockRenderTypes.getChunkRenderType(state);
        // Each state is drawn in exactly one pass: translucent layers in the translucent pass, all
        // other layers in the entities pass.
        if ((layer == RenderType.translucent()) != translucentPass) {
            return false;
        }
        VertexConsumer consumer = buffers.getBuffer(layer);
        pose.pushPose();
        // Block positions are in world space, but the event's pose is relative to the camera, so
        // the camera position is subtracted.
        pose.translate(pos.getX() - cam.x, pos.getY() - cam.y, pos.getZ() - cam.z);
        // Passing StackView with side checks on makes the touching faces of the two decoys cull
        // each other. Neighbouring real blocks are seen as they are.
        blocks.renderBatched(state, pos, view, pose, consumer, true, RANDOM);
        pose.popPose();
        return true;
    }

    /** Level view that substitutes the two decoy blocks at the player's feet and the block above. */
    private record StackView(ClientLevel level, BlockPos bottom, BlockState bottomState, BlockState topState)
            implements BlockAndTintGetter {
        @Override
        public BlockState getBlockState(BlockPos pos) {
            if (pos.equals(bottom)) {
                return bottomState;
            }
            // The upper decoy sits directly above bottom; the check is done coordinate by
            // coordinate without building a new BlockPos.
            if (pos.getX() == bottom.getX() && pos.getZ() == bottom.getZ()
                    && pos.getY() == bottom.getY() + 1) {
                return topState;
            }
            return level.getBlockState(pos);
        }

        @Override
        public FluidState getFluidState(BlockPos pos) {
            // Derived from the substituted state, so decoy positions report the decoy's fluid and
            // not the real block's fluid.
            return getBlockState(pos).getFluidState();
        }

        @Override
        public BlockEntity getBlockEntity(BlockPos pos) {
            // Decoy positions report no block entity, so a real block entity at those positions
            // cannot affect the model.
            if (pos.equals(bottom) || (pos.getX() == bottom.getX() && pos.getZ() == bottom.getZ()
                    && pos.getY() == bottom.getY() + 1)) {
                return null;
            }
            return level.getBlockEntity(pos);
        }

        @Override
        public float getShade(Direction direction, boolean shade) {
            return level.getShade(direction, shade);
        }

        @Override
        public LevelLightEngine getLightEngine() {
            // Light comes from the real level, so the decoy is lit like the space the player
            // stands in.
            return level.getLightEngine();
        }

        @Override
        public int getBlockTint(BlockPos pos, ColorResolver colorResolver) {
            // Tint is resolved from the real biome at that position, so grass or leaves take the
            // local colour.
            return level.getBlockTint(pos, colorResolver);
        }

        @Override
        public int getHeight() {
            return level.getHeight();
        }

        @Override
        public int getMinBuildHeight() {
            return level.getMinBuildHeight();
        }
    }
}
