// Stand-in for Catnip's SuperByteBuffer: a model part with a transform and light, ready to draw; drawing does nothing here.
package net.createmod.catnip.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import dev.engine_room.flywheel.lib.model.baked.PartialModel;
import net.minecraft.core.Direction;

public class SuperByteBuffer {
    private int light;
    private float angle;
    private Direction.Axis axis = Direction.Axis.Y;

    public SuperByteBuffer(PartialModel model, Direction facing) {
    }

    public SuperByteBuffer light(int light) {
        this.light = light;
        return this;
    }

    /** Turns the part by an angle (radians) about the given axis through the block's centre. */
    public SuperByteBuffer rotateCentered(float angle, Direction.Axis axis) {
        // Replaces any earlier rotation; Catnip's transforms stack.
        this.angle = angle;
        this.axis = axis;
        return this;
    }

    public void renderInto(PoseStack poseStack, VertexConsumer consumer) {}
}
