// Stand-in for Create's KineticBlockEntityRenderer: draws a kinetic block turned by its speed; nothing is drawn here.
package com.simibubi.create.content.kinetics.base;

import com.mojang.blaze3d.vertex.PoseStack;
import com.simibubi.create.foundation.blockEntity.renderer.SafeBlockEntityRenderer;
import net.createmod.catnip.render.SuperByteBuffer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.Direction;

public class KineticBlockEntityRenderer<T extends KineticBlockEntity> extends SafeBlockEntityRenderer<T> {
    public KineticBlockEntityRenderer(BlockEntityRendererProvider.Context context) {}

    @Override
    protected void renderSafe(T be, float partialTicks, PoseStack ms, MultiBufferSource buffer, int light, int overlay) {}

    /** Turns the buffer by the angle the block entity has reached at its speed (degrees per tick = speed * 0.3). */
    public static SuperByteBuffer standardKineticRotationTransform(SuperByteBuffer buffer, KineticBlockEntity be, int light) {
        Direction.Axis axis = be.getBlockState().getBlock() instanceof IRotate rotate
                ? rotate.getRotationAxis(be.getBlockState()) : Direction.Axis.Y;
        long time = be.getLevel() == null ? 0 : be.getLevel().getGameTime();
        float angle = (float) Math.toRadians((time * be.getSpeed() * 3 / 10f) % 360);
        return buffer.light(light).rotateCentered(angle, axis);
    }
}
