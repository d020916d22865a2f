package com.quaberex.createpotionalchemy.neoforge.client;

import com.quaberex.createpotionalchemy.neoforge.DisguiseSync;
import com.quaberex.createpotionalchemy.neoforge.ModEffects;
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
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.MovementInputUpdateEvent;
import net.neoforged.neoforge.client.event.RenderLivingEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;

/**
 * Client side of inversion: a tick that pulls the local player toward the ceiling, a
 * smoothstep roll of the camera, mirrored movement input, and a 180° render flip for
 * inverted entities.
 */
@EventBusSubscriber(modid = "create_potioneering", value = Dist.CLIENT)
public final class ClientInversion {
    /** Last tick's jump key state, for detecting the rising edge of a press. */
    private static boolean jumpWasDown;
    /** Ticks after an inverted jump during which upward velocity is turned ceiling-ward again. */
    private static int invertedJumpGrace;
    /** Ticks for the flip to roll the full 180°. */
    private static final float FLIP_TICKS = 8.0F;
    /** 0 = upright, 1 = fully inverted. Smoothstepped for the camera roll. */
    private static float flip;
    /**
     * Last tick's flip value, so the camera roll can be interpolated between ticks at any partial
     * tick.
     */
    private static float flipO;

    private ClientInversion() {
    }

    /**
     * Advances the camera flip and, for the local player while inverted and not flying, applies
     * ceiling-ward gravity, ceiling grounding, inverted jumps and crouch handling.
     */
    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;

        flipO = flip;
        if (mc.isPaused()) return; // no lift builds up while paused
        boolean invertedNow = player != null && Reorient.effectiveUp(player) == Direction.DOWN;
        // Moves one eighth of the way per tick, so a full flip takes 8 ticks either way; the clamp
        // keeps it in 0..1. It eases back to 0 once the player is upright or gone.
        flip = Mth.clamp(flip + (invertedNow ? 1.0F : -1.0F) / FLIP_TICKS, 0.0F, 1.0F);

        // Flying or upright players keep vanilla movement; the flip above has still advanced so
        // the camera rolls back.
        if (player == null || player.getAbilities().flying || !invertedNow) {
            return;
        }

        // Touching the ceiling counts as standing on the ground.
        boolean ceilingGrounded = ceilingGrounded(player);
        if (ceilingGrounded) {
            player.setOnGround(true);
            player.resetFallDistance();
        }

        // Only a fresh press with no screen open starts a jump.
        boolean jumpDown = mc.options.keyJump.isDown();
        // Checked before ceilingGrounded so a press made in mid-air is consumed and does not fire
        // later on landing.
        boolean pressed = jumpDown && !jumpWasDown && mc.screen == null;
        jumpWasDown = jumpDown;

        Vec3 motion = player.getDeltaMovement();
        if (pressed && ceilingGrounded) {
            // Vanilla jump impulse plus Jump Boost, directed away from the ceiling.
            float jump = 0.42F;
            MobEffectInstance boost = player.getEffect(MobEffects.JUMP);
            if (boost != null) {
                jump += 0.1F * (boost.getAmplifier() + 1);
            }
            // Negative y points away from the ceiling. With Jump Boost amplifier 1 the impulse is
            // 0.42 + 0.1 × 2 = 0.62.
            player.setDeltaMovement(motion.x, -jump, motion.z);
            invertedJumpGrace = 4;
        } else {
            // For 4 ticks after a jump any upward velocity is flipped back downward, so the jump
            // is not undone by ceiling-ward motion from elsewhere.
            if (invertedJumpGrace > 0 && !ceilingGrounded) {
                invertedJumpGrace--;
                if (motion.y > 0.0) {
                    // motion is re-read so the gravity below builds on the flipped value, not the
                    // stale one.
                    player.setDeltaMovement(motion.x, -motion.y, motion.z);
                    motion = player.getDeltaMovement();
                }
            } else if (ceilingGrounded) {
                // Landing on the ceiling cancels whatever grace is left.
                invertedJumpGrace = 0;
            }
            // Ceiling-ward gravity, capped at a terminal speed.
            player.setDeltaMovement(motion.x, Math.min(motion.y + 0.1568, 3.92), motion.z);
        }

        updateGroundedControls(mc, player, ceilingGrounded);

        // Mark the velocity as changed by something other than normal movement.
        player.hasImpulse = true;
        // Fall distance is reset every inverted tick, so the ceiling-ward fall never builds up
        // damage.
        player.resetFallDistance();
    }

    private static boolean ceilingGrounded(LocalPlayer player) {
        // A vertical collision that was not below the box can only be above it, meaning the player
        // is touching the ceiling.
        return player.verticalCollision && !player.verticalCollisionBelow;
    }

    /**
     * Crouch handling while standing on the ceiling. When uncrouching where the standing box
     * would collide, the player is moved down by the height difference before standing up.
     */
    private static void updateGroundedControls(Minecraft mc, LocalPlayer player, boolean ceilingGrounded) {
        // Ceiling crouch handling applies only while grounded on the ceiling and with no screen
        // open.
        if (!ceilingGrounded || mc.screen != null) {
            return;
        }
        boolean crouching = mc.options.keyShift.isDown();
        player.setShiftKeyDown(crouching);
        if (crouching) {
            player.setPose(Pose.CROUCHING);
            player.setSprinting(false);
            return;
        }
        if (player.getPose() == Pose.CROUCHING) {
            EntityDimensions standing = player.getDimensions(Pose.STANDING);
            // Standing up against the ceiling would make the taller box overlap the blocks above.
            if (!player.level().noCollision(player, standing.makeBoundingBox(player.position()))) {
                // Grow downward, away from the ceiling.
                double drop = standing.height() - player.getDimensions(Pose.CROUCHING).height();
                // Example: standing 1.8 minus crouching 1.5 gives a 0.3 drop, plus 0.01 so the box
                // clears the ceiling.
                player.setPos(player.getX(), player.getY() - drop - 0.01, player.getZ());
            }
            player.setPose(Pose.STANDING);
        }
    }

    /** Smoothstepped 0→1 progress of the flip at a partial tick. */
    public static float flipProgress(float partialTick) {
        float p = Mth.lerp(partialTick, flipO, flip);
        // Smoothstep 3p² − 2p³ eases in and out; at p = 0.5 the result is 0.5, and at 0 or 1 the
        // slope is flat.
        return p * p * (3.0F - 2.0F * p);
    }

    /** Rolls the camera gradually rather than snapping 180° on the tick. */
    @SubscribeEvent
    public static void onCameraAngles(ViewportEvent.ComputeCameraAngles event) {
        float progress = flipProgress((float) event.getPartialTick());
        // Roll is set only while flipping or flipped, leaving other roll sources alone when
        // upright.
        if (progress > 0.0F) {
            event.setRoll(progress * 180.0F);
        }
    }

    /**
     * Mirror horizontal movement: negate strafe and swap the left/right held states.
     */
    @SubscribeEvent
    public static void onMovementInput(MovementInputUpdateEvent event) {
        LocalPlayer player = Minecraft.getInstance().player;
        if (player == null || Reorient.effectiveUp(player) != Direction.DOWN) {
            return;
        }
        Input input = event.getInput();
        // Upside down, the screen's left is the world's right, so strafe is negated to keep keys
        // matching what the player sees.
        input.leftImpulse = -input.leftImpulse;
        boolean left = input.left;
        input.left = input.right;
        input.right = left;

        if (player.getAbilities().flying) {
            // Swap ascend and descend while flying upside down.
            boolean jumping = input.jumping;
            input.jumping = input.shiftKeyDown;
            input.shiftKeyDown = jumping;
        }
    }

    /** The entity whose pose was pushed, so the pop only removes our own push. */
    private static LivingEntity pushedFor;

    /**
     * Renders inverted entities upside down: those with the inversion effect or whose synced
     * disguise flags mark them inverted.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onRenderLivingPre(RenderLivingEvent.Pre<?, ?> event) {
        if (!inverted(event.getEntity())) {
            return;
        }
        PoseStack pose = event.getPoseStack();
        pose.pushPose();
        // Moves up by the box height plus 0.1 before the 180° Z roll, so the flipped model hangs
        // from the top of its box rather than sinking below its feet.
        pose.translate(0, event.getEntity().getBbHeight() + 0.1, 0);
        pose.mulPose(Axis.ZP.rotationDegrees(180));
        pushedFor = event.getEntity();
    }

    @SubscribeEvent
    public static void onRenderLivingPost(RenderLivingEvent.Post<?, ?> event) {
        // Only pop what Pre pushed for this entity.
        if (pushedFor == event.getEntity()) {
            event.getPoseStack().popPose();
            pushedFor = null;
        }
    }

    /** The potion or the synced inverted flag both hang the entity upside down. */
    private static boolean inverted(LivingEntity entity) {
        return entity.hasEffect(ModEffects.INVERSION)
            || DisguiseSync.clientHas(entity, 16);
    }
}
