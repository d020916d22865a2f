// Stand-in for Create's AbstractContraptionEntity: the entity that carries a contraption, turning it by its yaw about its anchor.
package com.simibubi.create.content.contraptions;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class AbstractContraptionEntity extends Entity {
    protected Contraption contraption;

    protected AbstractContraptionEntity(EntityType<?> entityType, Level world) {
        super(entityType, world);
    }

    public Contraption getContraption() {
        return contraption;
    }

    public Vec3 getAnchorVec() {
        return position();
    }

    /** Turns a contraption-space offset into world orientation (rotation about Y by the entity's yaw). */
    public Vec3 applyRotation(Vec3 localPos, float partialTicks) {
        // Rotates about Y by the current yaw only and ignores partialTicks, while Create's
        // contraption entities can also pitch or roll and interpolate between ticks.
        return rotateY(localPos, -getYRot());
    }

    public Vec3 reverseRotation(Vec3 localPos, float partialTicks) {
        return rotateY(localPos, getYRot());
    }

    public Vec3 toGlobalVector(Vec3 localVec, float partialTicks) {
        Vec3 rotationOffset = new Vec3(0.5, 0.5, 0.5);
        return applyRotation(localVec.subtract(rotationOffset), partialTicks).add(rotationOffset).add(getAnchorVec());
    }

    public Vec3 toLocalVector(Vec3 globalVec, float partialTicks) {
        Vec3 rotationOffset = new Vec3(0.5, 0.5, 0.5);
        return reverseRotation(globalVec.subtract(getAnchorVec()).subtract(rotationOffset), partialTicks).add(rotationOffset);
    }

    private static Vec3 rotateY(Vec3 vec, float degrees) {
        double rad = Math.toRadians(degrees);
        double cos = Math.cos(rad);
        double sin = Math.sin(rad);
        return new Vec3(vec.x * cos + vec.z * sin, vec.y, vec.z * cos - vec.x * sin);
    }
}
