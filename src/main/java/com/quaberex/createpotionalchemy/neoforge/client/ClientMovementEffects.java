/*
 * Applies per-tick motion changes to the local player from active mod effects and from the
 * polymorph species, and rewrites movement input, FOV and click handling for the drift and petrify
 * effects. onClientTick runs every effect in a fixed order, each reading and overwriting the
 * player's delta movement, so a later branch sees what earlier branches wrote. Petrify and late
 * slumber return early and skip everything after them. Static fields carry state between ticks:
 * landing and take-off detection, wall-run and hop counters, gravity-flux timing, mantle arming
 * and jump-key edge detection. The input handlers add a random drift that is rerolled on a
 * tick-count interval and added on every input update.
 */
package com.quaberex.createpotionalchemy.neoforge.client;

import com.quaberex.createpotionalchemy.neoforge.CustomEffectTicks;
import com.quaberex.createpotionalchemy.neoforge.ModEffects;
import com.quaberex.createpotionalchemy.neoforge.PolymorphAbilities;
import com.quaberex.createpotionalchemy.neoforge.Reorient;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.Input;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.ComputeFovModifierEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.MovementInputUpdateEvent;

/**
 * Client-side movement effects: per-tick motion changes for the local player's potion effects and
 * polymorph forms, plus the input, FOV and click handlers for drift (vertigo, tipsy) and petrify.
 * All state is kept for the local player only.
 */
@EventBusSubscriber(modid = "create_potioneering", value = Dist.CLIENT)
public final class ClientMovementEffects {

    /**
     * Drift added to the forward and strafe impulses on every input update while vertigo is
     * active, rerolled every 30 ticks; it stays zero until the first reroll.
     */
    private static float vertigoForwardDrift;
    private static float vertigoLateralDrift;
    /**
     * Same drift as vertigo but weaker and rerolled every 18 ticks; both drifts add up when both
     * effects are active.
     */
    private static float tipsyForwardDrift;
    private static float tipsyLateralDrift;
    /**
     * Vertical velocity at the end of the previous tick, so a landing bounce scales with the speed
     * the player had before touching down.
     */
    private static double slimePrevVy;
    /**
     * Ticks spent wall running since the player last stood on the ground; running stops at 75.
     */
    private static int wallRunTicks;
    /**
     * Horizontal speed carried from hop to hop; bunnyGroundTicks counts consecutive ground ticks
     * since landing.
     */
    private static double bunnyCarry;
    private static int bunnyGroundTicks;
    /**
     * Ground state at the end of the previous tick, used for take-off detection and as a one-tick
     * grace window for ground jumps.
     */
    private static boolean wasOnGround;
    /**
     * Jump key state from the previous tick, so a held key fires the jump abilities only once.
     */
    private static boolean jumpWasDown;
    /**
     * Armed by wall contact, spent by a mantle jump and cleared on landing; mantleOnWall stays
     * true for the length of one wall contact so it arms only once.
     */
    private static boolean mantleJumpReady;
    private static boolean mantleOnWall;
    /**
     * Gravity flux phase: direction, game time of the next flip, per-flip strength and the Y where
     * the current phase began. The flip time starts at 0, so the first tick with the effect flips
     * at once.
     */
    private static boolean gravityFluxUp;
    private static long gravityFluxNextFlipTime;
    private static double gravityFluxMag;
    private static double gravityFluxStartY;
    /**
     * Yaw captured on the first petrified tick; petrifyLocked is cleared whenever petrify no
     * longer applies, so the next petrify captures a fresh yaw.
     */
    private static boolean petrifyLocked;
    private static float petrifyYaw;
    /**
     * Species seen on the previous tick, or null when not polymorphed, used to notice species
     * changes.
     */
    private static EntityType<?> lastPolySpecies;

    private ClientMovementEffects() {}

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        LocalPlayer player = Minecraft.getInstance().player;
        // Returning here also skips the wasOnGround and jumpWasDown updates at the end, so they
        // keep their last values while paused or flying.
        if (player == null || Minecraft.getInstance().isPaused()) return;
        if (player.getAbilities().flying) return;

        // Petrify — fully rooted: kill horizontal velocity, keep pulling down, drop sprint, lock the
        // yaw to where it was when the effect began and ease the pitch back to level.
        // Instabuild/creative bypasses.
        if (player.hasEffect(ModEffects.PETRIFY) && !player.getAbilities().instabuild) {
            Vec3 vel = player.getDeltaMovement();
            // Upward speed is discarded and a steady 0.04 pull is added; vel.y 0.3 becomes -0.04,
            // and vel.y -0.5 becomes -0.54.
            player.setDeltaMovement(0.0, Math.min(0.0, vel.y) - 0.04, 0.0);
            player.setSprinting(false);
            player.hasImpulse = true;
            if (!petrifyLocked) {
                petrifyLocked = true;
                petrifyYaw = player.getYRot();
            }
            // Pitch shrinks by 30% each tick and snaps to level below half a degree; 45 becomes
            // 31.5 and then 22.05.
            float pitch = player.getXRot() * 0.7F;
            if (Math.abs(pitch) < 0.5F) pitch = 0.0F;
            player.setYRot(petrifyYaw);
            player.setXRot(pitch);
            // The previous-tick, head and body yaw fields are written too, so the model cannot
            // turn or interpolate toward another yaw.
            player.yRotO = petrifyYaw;
            player.yHeadRot = petrifyYaw;
            player.yHeadRotO = petrifyYaw;
            player.yBodyRot = petrifyYaw;
            player.yBodyRotO = petrifyYaw;
            // Skips every later effect for this tick, along with the ground and jump bookkeeping.
            return;
        }
        petrifyLocked = false;

        // Slumber — in the last 180 ticks of the effect, horizontal movement stops.
        if (player.hasEffect(ModEffects.SLUMBER)) {
            MobEffectInstance slumber = player.getEffect(ModEffects.SLUMBER);
            // Only the effect's final 180 ticks root the player; vertical motion is kept, so
            // falling still works.
            if (slumber != null && slumber.getDuration() <= 180) {
                Vec3 vel = player.getDeltaMovement();
                player.setDeltaMovement(0.0, vel.y, 0.0);
                player.setSprinting(false);
                player.hasImpulse = true;
                return;
            }
        }

        // Anti-Gravity — no fall damage.
        if (player.hasEffect(ModEffects.ANTIGRAVITY)) {
            player.resetFallDistance();
        }

        // When the effective up is DOWN, every following branch mirrors its vertical thresholds
        // and signs.
        boolean inverted = Reorient.effectiveUp(player) == Direction.DOWN;

        // Cliffgrip — a grip-check: faller slows to a crawl against a wall instead of stopping dead.
        if (player.hasEffect(ModEffects.CLIFFGRIP) && !player.onGround() && player.horizontalCollision) {
            Vec3 vel = player.getDeltaMovement();
            // Only a fall faster than 0.05 is slowed, so rising or near-still motion against a
            // wall is left alone.
            boolean falling = inverted ? vel.y > 0.05 : vel.y < -0.05;
            if (falling) {
                player.setDeltaMovement(vel.x, inverted ? 0.05 : -0.05, vel.z);
                player.resetFallDistance();
                player.hasImpulse = true;
            }
        }

        // Spider Climb — climb solid walls while pressing a movement key, cling otherwise.
        if (player.hasEffect(ModEffects.SPIDER_CLIMB) && !player.onGround() && player.horizontalCollision) {
            Vec3 vel = player.getDeltaMovement();
            // zza is the forward or back input and xxa the strafe input; any nonzero value counts
            // as climbing.
            boolean pressingSide = player.zza != 0.0F || player.xxa != 0.0F;
            double climbVy;
            if (pressingSide) {
                climbVy = inverted ? -0.20 : 0.20;  // pressing a movement key — climb
            } else {
                // Clinging caps the fall at 0.05 but keeps upward motion: vel.y -0.3 becomes
                // -0.05, while 0.2 stays 0.2. This runs after cliffgrip, so it overrides cliffgrip
                // on the same tick.
                climbVy = inverted ? Math.min(vel.y, 0.05) : Math.max(vel.y, -0.05); // cling, slow slide
            }
            player.setDeltaMovement(vel.x, climbVy, vel.z);
            player.resetFallDistance();
            player.hasImpulse = true;
        }

        // Polymorph traits.
        EntityType<?> poly = CustomEffectTicks.polymorphed(player) ? PolymorphAbilities.species(player) : null;

        // Re-measure the hitbox when the polymorph species changes.
        if (poly != lastPolySpecies) {
            lastPolySpecies = poly;
            // Also runs when the polymorph ends and poly turns null, so the hitbox goes back to
            // its normal size.
            player.refreshDimensions();
        }

        // The spider form climbs more slowly than the potion (0.16), holds still while sneaking
        // and otherwise slides down at 0.05.
        if (poly == EntityType.SPIDER && !player.onGround() && player.horizontalCollision) {
            Vec3 vel = player.getDeltaMovement();
            double climbVy;
            boolean forward = player.zza > 0.0F;
            if (forward || player.xxa != 0.0F) {
                climbVy = inverted ? -0.16 : 0.16;
            } else if (player.isShiftKeyDown()) {
                climbVy = 0.0;
            } else {
                climbVy = inverted ? 0.05 : -0.05;
            }
            player.setDeltaMovement(vel.x, climbVy, vel.z);
            player.resetFallDistance();
            player.hasImpulse = true;
        }

        // Slimeform — bounce on landing, and cling/slide when brushing walls.
        if (player.hasEffect(ModEffects.SLIME_FORM) || poly == EntityType.SLIME) {
            // Uses last tick's velocity: a fall faster than 0.4 before touching the ground counts
            // as a landing.
            boolean fell = inverted ? slimePrevVy > 0.4 : slimePrevVy < -0.4;
            if (player.onGround() && fell) {
                Vec3 vel = player.getDeltaMovement();
                // A polymorphed actual Slime pumps its bounce on jump; the effect keeps its flat 0.8.
                boolean jumpBounce = poly == EntityType.SLIME
                        && Minecraft.getInstance().options.keyJump.isDown();
                double restitution = jumpBounce ? 1.1 : 0.8;
                double cap = jumpBounce ? 1.8 : 1.2;
                // Example: slimePrevVy -0.9 gives min(0.72, 1.2) = 0.72 without jump and 0.99 with
                // it; -1.5 hits the caps at 1.2 or 1.8 (jump 1.65 is under 1.8, so 1.65).
                double bounce = inverted ? Math.max(-slimePrevVy * restitution, -cap)
                                         : Math.min(-slimePrevVy * restitution, cap);
                player.setDeltaMovement(vel.x, bounce, vel.z);
                player.hasImpulse = true;
            } else if (!player.onGround() && player.horizontalCollision) {
                Vec3 vel = player.getDeltaMovement();
                boolean falling = inverted ? vel.y > 0.05 : vel.y < -0.05;
                if (falling) {
                    player.setDeltaMovement(vel.x, inverted ? 0.05 : -0.05, vel.z);
                    player.resetFallDistance();
                    player.hasImpulse = true;
                }
            }
        }
        // Recorded after the bounce, so a bounce tick stores an upward speed and cannot trigger a
        // second bounce on the next tick; it is also recorded without slime, so the value is
        // current when the form starts.
        slimePrevVy = player.getDeltaMovement().y;

        // Glide Potion — while falling, holding Jump steers horizontally along the look direction
        // and caps the fall speed at 0.1 per tick.
        if (player.hasEffect(ModEffects.GLIDE) && !player.onGround()
                && Minecraft.getInstance().options.keyJump.isDown()
                && (inverted ? player.getDeltaMovement().y > 0.0 : player.getDeltaMovement().y < 0.0)) {
            Vec3 look = player.getLookAngle();
            Vec3 v = player.getDeltaMovement();
            // Horizontal speed is replaced by 0.32 times the unit look vector, so looking straight
            // down gives almost no forward glide.
            player.setDeltaMovement(look.x * 0.32, inverted ? Math.min(v.y, 0.1) : Math.max(v.y, -0.1), look.z * 0.32);
            player.resetFallDistance();
            player.hasImpulse = true;
        }

        // Wall Run — pressed against a wall with a held direction, you stop falling and gain a little
        // speed (below 0.5), for up to 75 ticks until you touch the ground again.
        boolean wallRunActive = false;
        if (player.hasEffect(ModEffects.WALL_RUN) && !player.onGround()
                && player.horizontalCollision
                && (player.zza != 0.0F || player.xxa != 0.0F)
                && wallRunTicks < 75) {
            Vec3 vel = player.getDeltaMovement();
            // The run needs real sideways speed above 0.05 against the wall, not just a held key.
            double horizontal = Math.sqrt(vel.x * vel.x + vel.z * vel.z);
            if (horizontal > 0.05) {
                // Below 0.5 speed grows 5% per tick, so 0.3 becomes 0.315; once at or above 0.5 it
                // is held. Downward speed is cut to zero but upward speed is kept.
                double bleed = horizontal < 0.5 ? 1.05 : 1.0;
                double hold = inverted ? Math.min(vel.y, 0.0) : Math.max(vel.y, 0.0);
                player.setDeltaMovement(vel.x * bleed, hold, vel.z * bleed);
                player.resetFallDistance();
                player.hasImpulse = true;
                wallRunActive = true;
                wallRunTicks++;
            }
        } else if (player.onGround()) {
            // The counter resets only on the ground, so leaving one wall mid-air and touching
            // another continues the same 75-tick budget.
            wallRunTicks = 0;
        }

        // Bunnyhopping — each sprinting take-off is boosted to 20% over the carried speed (capped at
        // 0.85/tick), momentum is carried through the air, and it is re-applied for up to three
        // ticks after landing.
        if (player.hasEffect(ModEffects.BUNNYHOP)) {
            Vec3 vel = player.getDeltaMovement();
            double horizontal = Math.sqrt(vel.x * vel.x + vel.z * vel.z);
            if (wasOnGround && !player.onGround()) {
                // Took off — raise the speed to the boosted carried speed.
                if (player.isSprinting() && horizontal > 0.06) {
                    // Example: speed 0.3 and carry 0.4 give a target of 0.48; a carry of 0.8 would
                    // give 0.96, capped at 0.85.
                    double target = Math.min(Math.max(horizontal, bunnyCarry) * 1.2, 0.85);
                    if (target > horizontal) {
                        double scale = target / horizontal;
                        player.setDeltaMovement(vel.x * scale, vel.y, vel.z * scale);
                        player.hasImpulse = true;
                    }
                    bunnyCarry = Math.max(target, horizontal);
                }
                bunnyGroundTicks = 0;
            } else if (!player.onGround()) {
                // In the air the carry decays 0.5% per tick unless the current speed is higher.
                bunnyCarry = Math.max(horizontal, bunnyCarry * 0.995);
                bunnyGroundTicks = 0;
            } else {
                bunnyGroundTicks++;
                // The 0.03 floor keeps a near-stopped player from being scaled by a huge factor;
                // carry 0.5 at speed 0.25 doubles the velocity.
                if (bunnyGroundTicks <= 3 && bunnyCarry > horizontal && horizontal > 0.03) {
                    // Just landed — keep the carried momentum for the next hop.
                    double scale = bunnyCarry / horizontal;
                    player.setDeltaMovement(vel.x * scale, vel.y, vel.z * scale);
                    player.hasImpulse = true;
                } else if (bunnyGroundTicks > 3) {
                    bunnyCarry = 0.0;  // on the ground too long — momentum is dead
                }
            }
        }

        // Gravity Flux — direction snaps between a soft rise (at most 4 blocks above the flip point)
        // and an accelerating fall, at random intervals. Per-flip magnitude is randomized too.
        if (player.hasEffect(ModEffects.GRAVITY_FLUX)) {
            // Flips are scheduled in world game time, so they follow ticks rather than wall-clock
            // time.
            long now = player.level().getGameTime();
            if (now >= gravityFluxNextFlipTime) {
                gravityFluxUp = !gravityFluxUp;
                // The first flip turns gravityFluxUp from false to true, so the effect always
                // starts with a rise.
                gravityFluxMag = 0.08 + player.getRandom().nextDouble() * 0.12; // 0.08..0.20
                gravityFluxStartY = player.getY();
                gravityFluxNextFlipTime = now + 20 + player.getRandom().nextInt(21); // 20..40 ticks (1–2s)
            }
            Vec3 vel = player.getDeltaMovement();
            if (gravityFluxUp) {
                if (player.getY() - gravityFluxStartY < 4.0) {
                    // The rise speed grows by half the magnitude per tick up to the magnitude:
                    // with 0.1, vel.y 0 becomes 0.05 and then 0.1. Four blocks above the flip
                    // point the velocity is left untouched.
                    double boost = Math.min(vel.y + gravityFluxMag * 0.5, gravityFluxMag);
                    player.setDeltaMovement(vel.x, boost, vel.z);
                    player.hasImpulse = true;
                }
            } else {
                // Mirrors the rise: speed drops by half the magnitude per tick, down to minus the
                // magnitude.
                double dive = Math.max(vel.y - gravityFluxMag * 0.5, -gravityFluxMag);
                player.setDeltaMovement(vel.x, dive, vel.z);
                player.hasImpulse = true;
            }
            // Reset on every tick of the effect, in both phases, so no fall distance builds up.
            player.resetFallDistance();
        }

        // Quicksand — sinking is slowed to at most 0.02 per tick.
        if (player.hasEffect(ModEffects.QUICKSAND) && CustomEffectTicks.inQuicksand(player)) {
            Vec3 vel = player.getDeltaMovement();
            // Only a sink faster than 0.02 per tick is clamped; slower motion and upward motion
            // pass through.
            if (vel.y < -0.02) {
                player.setDeltaMovement(vel.x, -0.02, vel.z);
                player.resetFallDistance();
            }
        }

        // Ground Pound — sneaking in mid-air slams you down.
        if (player.hasEffect(ModEffects.GROUND_POUND) && !player.onGround() && player.isShiftKeyDown()) {
            Vec3 vel = player.getDeltaMovement();
            // Horizontal speed drops to 60% and the fall becomes at least 1.3 per tick, so vel.y
            // -0.2 becomes -1.3.
            player.setDeltaMovement(vel.x * 0.6, inverted ? Math.max(vel.y, 1.3) : Math.min(vel.y, -1.3), vel.z * 0.6);
            player.hasImpulse = true;
        }

        // Mantling — clinging to the wall (slow slide) arms a loft you pop with the next Jump press.
        boolean jumpDown = Minecraft.getInstance().options.keyJump.isDown();
        if (player.hasEffect(ModEffects.MANTLE) && !player.onGround() && player.horizontalCollision) {
            Vec3 vel = player.getDeltaMovement();
            // Sliding faster than 0.04 counts as clinging; the 0.05 slide set here then keeps it
            // counting on later ticks.
            boolean clinging = inverted ? vel.y > 0.04 : vel.y < -0.04;
            if (clinging) {
                player.setDeltaMovement(vel.x, inverted ? 0.05 : -0.05, vel.z);
                player.resetFallDistance();
                player.hasImpulse = true;
            }
            // Arm once per wall contact, when clinging or wall running.
            if ((clinging || wallRunActive) && !mantleOnWall) {
                mantleOnWall = true;
                mantleJumpReady = true;
            }
        } else {
            mantleOnWall = false;
            if (player.onGround()) {
                mantleJumpReady = false;
            }
        }

        // Single-shot press detection for the MOVE abilities below.
        boolean jumpPressed = jumpDown && !jumpWasDown && Minecraft.getInstance().screen == null;
        jumpWasDown = jumpDown;
        // The else-if chain fires at most one ability per press, in order: mantle, swim dash, long
        // jump, frog, spider.
        if (jumpPressed) {
            Vec3 look = player.getLookAngle();
            Vec3 planar = new Vec3(look.x, 0.0, look.z);
            // Requires being airborne on this tick and the previous one, so a jump straight off
            // the ground next to a wall is not taken as a mantle.
            if (player.hasEffect(ModEffects.MANTLE) && mantleJumpReady && !player.onGround()
                    && !wasOnGround && player.horizontalCollision) {
                mantleJumpReady = false;
                Vec3 vel = player.getDeltaMovement();
                player.setDeltaMovement(vel.x, inverted ? -0.72 : 0.72, vel.z);
                player.hasImpulse = true;
                player.resetFallDistance();
            } else if (player.hasEffect(ModEffects.SWIM_DASH) && player.isInWater()
                    && (player.isSprinting() || player.isSwimming()) && planar.lengthSqr() > 0.0001) {
                Vec3 dir = look.normalize();
                // Replaces the velocity with 1.1 along the normalized look vector, whatever speed
                // the player had.
                player.setDeltaMovement(dir.x * 1.1, dir.y * 1.1, dir.z * 1.1);
                player.hasImpulse = true;
            } else if (player.hasEffect(ModEffects.LONG_JUMP) && (player.onGround() || wasOnGround)
                    && player.isSprinting() && planar.lengthSqr() > 0.0001) {
                Vec3 dir = planar.normalize();
                // The planar direction is normalized, so horizontal speed is always 1.05 whatever
                // the pitch; wasOnGround allows the press one tick after leaving the ground.
                player.setDeltaMovement(dir.x * 1.05, inverted ? -0.55 : 0.55, dir.z * 1.05);
                player.hasImpulse = true;
            } else if (poly == EntityType.FROG && (player.onGround() || wasOnGround)
                    && player.isSprinting() && planar.lengthSqr() > 0.0001) {
                Vec3 dir = planar.normalize();
                player.setDeltaMovement(dir.x * 1.05, inverted ? -0.58 : 0.58, dir.z * 1.05);
                player.hasImpulse = true;
            } else if (poly == EntityType.SPIDER && (player.onGround() || wasOnGround)
                    && player.isSprinting() && planar.lengthSqr() > 0.0001) {
                Vec3 dir = planar.normalize();
                player.setDeltaMovement(dir.x * 0.7, inverted ? -0.45 : 0.45, dir.z * 0.7);
                player.hasImpulse = true;
            }
        }
        // Stored last so the next tick's take-off, mantle and jump-grace checks compare against
        // this tick.
        wasOnGround = player.onGround();
    }

    @SubscribeEvent
    public static void onVertigoInput(MovementInputUpdateEvent event) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        if (player == null) return;
        if (mc.screen != null) return;
        if (player.getAbilities().flying) return;
        if (player.isSpectator()) return;
        if (!player.hasEffect(ModEffects.VERTIGO)) return;

        // Rerolls only on ticks that are multiples of 30; between them the same drift is added on
        // every input update.
        if (player.tickCount % 30 == 0) {
            RandomSource rng = player.getRandom();
            double angle = rng.nextDouble() * Math.PI * 2.0;
            // Magnitude ranges from 0.4 to 0.8 and the angle picks the direction; angle 0 with 0.5
            // pushes 0.5 forward and nothing sideways.
            double magnitude = 0.4 + rng.nextDouble() * 0.4;
            vertigoForwardDrift = (float) (Math.cos(angle) * magnitude);
            vertigoLateralDrift = (float) (Math.sin(angle) * magnitude);
        }

        Input input = event.getInput();
        input.forwardImpulse += vertigoForwardDrift;
        input.leftImpulse += vertigoLateralDrift;
    }

    @SubscribeEvent
    public static void onTipsyInput(MovementInputUpdateEvent event) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        if (player == null) return;
        if (mc.screen != null) return;
        if (player.getAbilities().flying) return;
        if (player.isSpectator()) return;
        if (!player.hasEffect(ModEffects.TIPSY)) return;

        if (player.tickCount % 18 == 0) {
            RandomSource rng = player.getRandom();
            double angle = rng.nextDouble() * Math.PI * 2.0;
            // Magnitude ranges from 0.15 to 0.40, rerolled every 18 ticks.
            double magnitude = 0.15 + rng.nextDouble() * 0.25;
            tipsyForwardDrift = (float) (Math.cos(angle) * magnitude);
            tipsyLateralDrift = (float) (Math.sin(angle) * magnitude);
        }

        Input input = event.getInput();
        input.forwardImpulse += tipsyForwardDrift;
        input.leftImpulse += tipsyLateralDrift;
    }

    @SubscribeEvent
    public static void onPetrifyInput(MovementInputUpdateEvent event) {
        LocalPlayer player = Minecraft.getInstance().player;
        // Uses the same creative bypass as the tick handler, so input and velocity are frozen
        // together.
        if (player == null || !player.hasEffect(ModEffects.PETRIFY) || player.getAbilities().instabuild) return;
        Input input = event.getInput();
        // Clears both the key flags and the impulses, so neither walking nor jumping reaches the
        // player.
        input.up = false;
        input.down = false;
        input.left = false;
        input.right = false;
        input.jumping = false;
        input.forwardImpulse = 0.0F;
        input.leftImpulse = 0.0F;
    }

    @SubscribeEvent
    public static void onPetrifyFov(ComputeFovModifierEvent event) {
        if (event.getPlayer().hasEffect(ModEffects.PETRIFY) && !event.getPlayer().getAbilities().instabuild) {
            // A fixed modifier of 1.0 keeps the field of view from shifting with speed while
            // petrified.
            event.setNewFovModifier(1.0F);
        }
    }

    @SubscribeEvent
    public static void onPetrifyClick(InputEvent.InteractionKeyMappingTriggered event) {
        LocalPlayer player = Minecraft.getInstance().player;
        if (player != null && player.hasEffect(ModEffects.PETRIFY) && !player.getAbilities().instabuild) {
            // Cancels the attack, use or pick action and also suppresses the arm swing animation.
            event.setSwingHand(false);
            event.setCanceled(true);
        }
    }
}
