// Stand-in for Minecraft's Camera: position and rotation taken from the entity it is set up on (its eye position), and the look vector.
package net.minecraft.client;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.phys.Vec3;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public class Camera {
    private Entity entity;
    private Vec3 position = Vec3.ZERO;
    private BlockPos blockPosition = BlockPos.ZERO;
    private final Vector3f forwards = new Vector3f(0.0F, 0.0F, -1.0F);
    private final Quaternionf rotation = new Quaternionf();
    private float xRot;
    private float yRot;

    /**
     * The detached flag and the partial tick are ignored, so the camera sits at the entity's
     * current eye position, whereas Minecraft interpolates by the partial tick and pulls a
     * detached camera back from the entity.
     */
    public void setup(BlockGetter level, Entity entity, boolean detached, boolean thirdPersonReverse, float partialTick) {
        this.entity = entity;
        setRotation(entity.getYRot() + (thirdPersonReverse ? 180.0F : 0.0F), thirdPersonReverse ? -entity.getXRot() : entity.getXRot());
        setPosition(entity.getEyePosition());
    }

    protected void setRotation(float yRot, float xRot) {
        this.xRot = xRot;
        this.yRot = yRot;
        rotation.rotationYXZ((float) Math.PI - yRot * (float) (Math.PI / 180.0), -xRot * (float) (Math.PI / 180.0), 0.0F);
        forwards.set(0.0F, 0.0F, -1.0F).rotate(rotation);
    }

    protected void setPosition(Vec3 position) {
        this.position = position;
        this.blockPosition = BlockPos.containing(position.x, position.y, position.z);
    }

    public Vec3 getPosition() {
        return position;
    }

    public BlockPos getBlockPosition() {
        return blockPosition;
    }

    public float getXRot() {
        return xRot;
    }

    public float getYRot() {
        return yRot;
    }

    public Quaternionf rotation() {
        return rotation;
    }

    public Vector3f getLookVector() {
        return forwards;
    }

    public Entity getEntity() {
        return entity;
    }
}
