package com.quaberex.createpotionalchemy.neoforge.client;

import com.quaberex.createpotionalchemy.neoforge.PotioneerLecternBlockEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.LecternBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.model.data.ModelData;

/**
 * Draws the codex lectern's book model ({@code block/codex_lectern_book}) on top of the
 * lectern, turned to the lectern's {@code facing} and tilted onto its reading slope.
 *
 * <ul>
 *   <li>{@code ANCHOR_Y} lifts the pivot to the top of the lectern.</li>
 *   <li>{@code TILT} tilts the book about Z, {@code SETTLE} then sinks it slightly along
 *       the tilted Y axis.</li>
 *   <li>{@code SPINE} turns the book about its own vertical axis.</li>
 *   <li>{@code CENTRE_X}..{@code CENTRE_Z} move the model so the rotations above act
 *       about the book's centre rather than the model origin.</li>
 * </ul>
 */
public class PotioneerLecternRenderer implements BlockEntityRenderer<PotioneerLecternBlockEntity> {

    public static final ModelResourceLocation BOOK = ModelResourceLocation
            .standalone(ResourceLocation.fromNamespaceAndPath("create_potioneering", "block/codex_lectern_book"));

    /**
     * Half a block above one block, so the book's pivot sits on the lectern's top surface.
     */
    private static final float ANCHOR_Y = 1.0625f;
    private static final float TILT = 67.5f;
    private static final float SETTLE = -0.125f;
    private static final float SPINE = -90f;
    private static final float CENTRE_X = -8f / 16f;
    private static final float CENTRE_Y = -5f / 16f;
    private static final float CENTRE_Z = -7f / 16f;

    public PotioneerLecternRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public void render(PotioneerLecternBlockEntity be, float partialTicks, PoseStack pose,
            MultiBufferSource buffers, int light, int overlay) {
        BlockState state = be.getBlockState();
        // A state without the lectern facing property has no orientation to draw against, so
        // nothing is drawn.
        if (!state.hasProperty(LecternBlock.FACING)) {
            return;
        }
        // Every transform below stays inside this push, and the pop at the end keeps the caller's
        // pose unchanged.
        pose.pushPose();
        pose.translate(0.5f, ANCHOR_Y, 0.5f);
        // Rotates by the negated yaw of the direction clockwise of facing, so the book's spine
        // lines up across the lectern.
        pose.mulPose(Axis.YP.rotationDegrees(
                -state.getValue(LecternBlock.FACING).getClockWise().toYRot()));
        pose.mulPose(Axis.ZP.rotationDegrees(TILT));
        // Applied after the tilt, so the sink runs along the tilted Y axis rather than straight
        // down.
        pose.translate(0f, SETTLE, 0f);
        pose.mulPose(Axis.YP.rotationDegrees(SPINE));
        // Applied last, so this offset acts in model space and the rotations above pivot about the
        // book's centre.
        pose.translate(CENTRE_X, CENTRE_Y, CENTRE_Z);
        BakedModel book = Minecraft.getInstance().getModelManager().getModel(BOOK);
        VertexConsumer vc = buffers.getBuffer(Sheets.cutoutBlockSheet());
        // A fixed seed keeps the quads from weighted or random models the same on every frame.
        RandomSource random = RandomSource.create(42L);
        PoseStack.Pose last = pose.last();
        // The unculled quads plus each side's culled quads make up the whole model.
        emit(book.getQuads(null, null, random, ModelData.EMPTY, null), vc, last, light, overlay);
        for (Direction side : Direction.values()) {
            emit(book.getQuads(null, side, random, ModelData.EMPTY, null), vc, last, light, overlay);
        }
        pose.popPose();
    }

    private static void emit(List<BakedQuad> quads, VertexConsumer vc, PoseStack.Pose pose,
            int light, int overlay) {
        for (BakedQuad quad : quads) {
            vc.putBulkData(pose, quad, 1f, 1f, 1f, 1f, light, overlay);
        }
    }
}
