package com.quaberex.createpotionalchemy.neoforge.client;

import com.quaberex.createpotionalchemy.neoforge.Reorient;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.Input;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.MovementInputUpdateEvent;
import net.neoforged.neoforge.client.event.RenderLivingEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;

// Client side of the reoriented-gravity feature: camera roll, custom wall physics
// for the local player, a leaning body for every reoriented entity, and a grounded jump.
@EventBusSubscriber(modid = "create_potioneering", value = Dist.CLIENT)
public final class ClientReorient {

    private ClientReorient() {
    }

    /**
     * Returns the wall's outward normal as a unit vector, or null when flight is on or the
     * effective up is vertical; callers treat null as "not on a wall".
     */
    private static Vec3 wallUp(LocalPlayer p) {
        if (p == null || p.getAbilities().flying) {
            return null;
        }
        Direction up = Reorient.effectiveUp(p);
        return up.getAxis().isHorizontal() ? Vec3.atLowerCornerOf(up.getNormal()) : null;
    }

    /**
     * Unlike the player overload, this ignores flying, so any entity whose effective up is
     * horizontal gets leaned.
     */
    private static boolean wallUp(LivingEntity e) {
        return Reorient.effectiveUp(e).getAxis().isHorizontal();
    }

    // Movement input captured from the vanilla input event while on a wall; the
    // vanilla impulses are then cleared so LocalPlayer's own movement/jump code
    // can't double-act with the reoriented physics.
    private static float wishForward;
    private static float wishStrafe;
    private static boolean wishJump;
    // Edge-detect the jump key so holding it doesn't bounce the player every tick.
    private static boolean jumpWasHeld;
    // Dead ticks after a bounce before jumping can re-arm.
    private static int jumpCooldown;
    // True while the local player is on a wall and its input is being captured.
    private static boolean wallActive;

    @SubscribeEvent
    public static void onMovementInput(MovementInputUpdateEvent event) {
        LocalPlayer p = Minecraft.getInstance().player;
        // Returning early leaves vanilla input untouched, so normal movement resumes the moment
        // the player leaves a wall or starts flying.
        if (wallUp(p) == null) {
            wallActive = false;
            return;
        }
        wallActive = true;
        Input in = event.getInput();
        // Forward and strafe are kept signed so reverse and right movement survive into the
        // wall-plane wish vector.
        wishForward = in.forwardImpulse;
        wishStrafe = in.leftImpulse;
        wishJump = in.jumping;
        // Clear movement + jump so LocalPlayer's own movement/jump code can't
        // DOUBLE-act with our reoriented physics.
        in.forwardImpulse = 0.0F;
        in.leftImpulse = 0.0F;
        in.up = false;
        in.down = false;
        in.left = false;
        in.right = false;
        in.jumping = false;
    }

    private static final double GRAVITY = 0.08;
    private static final double TERMINAL = 3.5;
    private static final double GROUND_FRICTION = 0.6;
    private static final double GROUND_PROBE = 0.12;

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer p = mc.player;
        // Saved before any early return so the camera lerp always spans exactly one tick, even
        // while roll eases back to zero.
        rollO = roll;
        if (mc.isPaused()) {
            return;
        }
        Vec3 up = wallUp(p);
        if (up == null) {
            roll = approach(roll, 0.0F);
            return;
        }
        Vec3 grav = up.scale(-1);

        // 1. Undo vanilla's downward gravity before applying ours.
        Vec3 v = p.getDeltaMovement().add(0, GRAVITY, 0);

        // 2. Ground from level geometry: probe a little way along our gravity.
        boolean grounded = !p.level()
                .noCollision(p, p.getBoundingBox().move(grav.scale(GROUND_PROBE)));

        // 3. Camera-relative wish direction, projected onto the wall plane.
        Vec3 look = p.getLookAngle();
        // Removes the look component along up; looking straight at the wall leaves almost nothing,
        // so world up is projected instead.
        Vec3 fwd = look.subtract(up.scale(look.dot(up)));
        if (fwd.lengthSqr() < 1.0E-4) {
            fwd = new Vec3(0, 1, 0).subtract(up.scale(up.y));
        }
        fwd = fwd.normalize();
        // With up = east (1,0,0) and fwd = (0,1,0), side is (0,0,-1); strafe is negated so
        // positive leftImpulse moves left on screen.
        Vec3 side = fwd.cross(up).normalize();
        Vec3 wish = fwd.scale(wishForward).add(side.scale(-wishStrafe));

        if (jumpCooldown > 0) {
            jumpCooldown--;
        }
        // 4. Jump only on the press edge, and only once the cooldown has run out.
        boolean jumpDown = wishJump;
        boolean jumpPressed = jumpDown && !jumpWasHeld;
        jumpWasHeld = jumpDown;
        // Holding jump, or pressing during the cooldown, counts as standing, so the player sticks
        // to the wall rather than bouncing.
        if (grounded && (!jumpPressed || jumpCooldown != 0)) {
            p.setOnGround(true);
            p.resetFallDistance();
            double gPart = v.dot(grav);
            // Keeps 60% of in-plane speed each tick; walking at 0.10 accel settles near 0.25
            // blocks per tick.
            Vec3 horiz = v.subtract(grav.scale(gPart)).scale(GROUND_FRICTION);
            double accel = p.isSprinting() ? 0.13 : 0.10;
            if (wish.lengthSqr() > 1.0E-4) {
                // Analog input below full strength scales the push down; full input is capped at
                // the accel value.
                horiz = horiz.add(wish.normalize().scale(accel * Math.min(1.0, wish.length())));
            }
            // Keep a small pull toward the surface.
            v = horiz.add(grav.scale(0.04));
        } else if (grounded && jumpPressed) {
            // Bounce: strip the into-wall component and add the impulse away from it.
            p.setOnGround(false);
            // Four ticks, so the probe cannot still see the wall right after launch and bounce
            // again.
            jumpCooldown = 4;
            double gPart = v.dot(grav);
            Vec3 horiz = v.subtract(grav.scale(gPart));
            float jumpVel = 0.52F;
            MobEffectInstance jumpBoost = p.getEffect(MobEffects.JUMP);
            if (jumpBoost != null) {
                // Each Jump Boost level adds 0.1; amplifier 1 (level II) gives 0.72.
                jumpVel += 0.1F * (jumpBoost.getAmplifier() + 1);
            }
            v = horiz.add(up.scale(jumpVel));
        } else {
            // 5. Airborne: gravity plus gentle air steering, capped at terminal speed.
            double airAccel = 0.02;
            if (wish.lengthSqr() > 1.0E-4) {
                v = v.add(wish.normalize().scale(airAccel));
            }
            v = v.add(grav.scale(GRAVITY));
            double fall = v.dot(grav);
            // Only the speed along gravity is clamped; sideways drift in the wall plane is left
            // alone.
            if (fall > TERMINAL) {
                v = v.add(grav.scale(TERMINAL - fall));
            }
        }

        // 6. Apply the computed velocity directly.
        p.setDeltaMovement(v);
        // Marks the velocity as changed so the client sends it on instead of smoothing it away.
        p.hasImpulse = true;

        // 7. Roll = how the camera's up compares to the player's reoriented up.
        float target = wallRollFor(p, up);
        roll = approach(roll, target);
    }

    private static float wallRollFor(LocalPlayer p, Vec3 up) {
        Vec3 look = p.getLookAngle();
        // Near-vertical look makes the right-vector cross product degenerate, so the last roll is
        // held.
        if (Math.abs(look.y) > 0.999) {
            return roll;
        }
        Vec3 right = look.cross(new Vec3(0, 1, 0)).normalize();
        Vec3 screenUp = right.cross(look).normalize();
        // Gives 0 when the wall's up matches screen up and ±90 when it points to screen right or
        // left.
        return (float) Math.toDegrees(Math.atan2(up.dot(right), up.dot(screenUp)));
    }

    private static float approach(float current, float target) {
        // Moves 30% of the shortest angular distance per tick, wrapped so 170 to -170 turns 20
        // degrees rather than 340.
        return Mth.wrapDegrees(current + Mth.wrapDegrees(target - current) * 0.3F);
    }

    // Tick-smoothed camera roll and its previous-tick value, interpolated per frame.
    private static float roll;
    private static float rollO;

    public static float currentRoll() {
        return roll;
    }

    @SubscribeEvent
    public static void onCameraAngles(ViewportEvent.ComputeCameraAngles event) {
        if (wallUp(Minecraft.getInstance().player) == null) {
            return;
        }
        // Interpolating between ticks keeps the roll smooth at frame rates above 20.
        event.setRoll(Mth.lerp((float) event.getPartialTick(), rollO, roll));
    }

    private static LivingEntity pushedFor;

    // Lean every living entity by its effective up, pivoting at the middle of its
    // bounding box. Popped again in onRenderLivingPost.
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onRenderLivingPre(RenderLivingEvent.Pre<?, ?> event) {
        if (!wallUp(event.getEntity())) {
            return;
        }
        Direction up = Reorient.effectiveUp(event.getEntity());
        PoseStack ps = event.getPoseStack();
        ps.pushPose();
        double h = event.getEntity().getBbHeight() * 0.5;
        ps.translate(0, h, 0);
        // UP and DOWN fall through unrotated; only the four horizontal ups reach here.
        switch (up) {
            case NORTH -> ps.mulPose(Axis.XP.rotationDegrees(-90));
            case SOUTH -> ps.mulPose(Axis.XP.rotationDegrees(90));
            case WEST -> ps.mulPose(Axis.ZP.rotationDegrees(90));
            case EAST -> ps.mulPose(Axis.ZP.rotationDegrees(-90));
            default -> {
            }
        }
        ps.translate(0, -h, 0);
        pushedFor = event.getEntity();
    }

    @SubscribeEvent
    public static void onRenderLivingPost(RenderLivingEvent.Post<?, ?> event) {
        // Only pops for the entity that pushed, keeping the pose stack balanced when Pre returned
        // early.
        if (pushedFor == event.getEntity()) {
            event.getPoseStack().popPose();
            pushedFor = null;
        }
    }
}
