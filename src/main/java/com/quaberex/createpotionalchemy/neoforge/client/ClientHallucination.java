package com.quaberex.createpotionalchemy.neoforge.client;

import com.quaberex.createpotionalchemy.neoforge.ModEffects;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

/**
 * Client-side phantom scares during Hallucination. Counts down a timer for the
 * local player; on expiry picks one of: footsteps, Phantom sound,
 * trident sounds, mining sounds, far mob sounds, a player ghost, a Totem sound,
 * an Elder Guardian flash, or a fake hurt.
 */
@EventBusSubscriber(modid = "create_potioneering", value = Dist.CLIENT)
public final class ClientHallucination {
    private ClientHallucination() {}

    /** Ticks before the first scare (~5s) and the random range between scares. */
    private static final int FIRST_DELAY = 100;
    /**
     * Between scares the timer is reset to MIN_INTERVAL plus nextInt(MAX_INTERVAL - MIN_INTERVAL),
     * so 600 to 3599 ticks; MAX_INTERVAL itself is never drawn.
     */
    private static final int MIN_INTERVAL = 600;
    private static final int MAX_INTERVAL = 3600;

    private static final SoundEvent[] PHANTOM_SOUNDS = {
            SoundEvents.ZOMBIE_AMBIENT, SoundEvents.SKELETON_AMBIENT, SoundEvents.SPIDER_AMBIENT,
            SoundEvents.ENDERMAN_AMBIENT, SoundEvents.ZOMBIE_STEP, SoundEvents.SKELETON_STEP
    };

    private static final int GHOST_LIFE = 200; // ticks until an unseen ghost fades out (~10s)
    private static final net.minecraft.resources.ResourceLocation EYES =
            net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("create_potioneering",
                    "textures/entity/hallucination_eyes.png");
    private static final com.mojang.authlib.GameProfile GHOST_PROFILE = new com.mojang.authlib.GameProfile(
            java.util.UUID.fromString("8667ba71-b85a-4004-af54-457a9734eed7"), "Herobrine");

    /** Ticks of forward gaze before a spotted ghost fizzes out early. */
    private static final int SEEN_LINGER = 20; // ~1s of looking before it vanishes

    private static int timer = FIRST_DELAY;
    private static boolean firstScare = true;

    /** The client-only phantom the player is seeing (never in the world). */
    private static net.minecraft.world.entity.Entity ghost;
    private static boolean ghostIsPlayer;
    private static float ghostYaw;
    private static int ghostLife;
    /** -1 while unseen; >0 = ticks left after being looked at before it fizzes. */
    private static int seenTicks = -1;

    /** Dot threshold (~18 deg) to count as looking at the ghost. */
    private static final double LOOK_AT_DOT = 0.95;

    /** The plain model the ghost is drawn with, baked from the player layer. */
    private static net.minecraft.client.model.PlayerModel<net.minecraft.client.player.AbstractClientPlayer> ghostModel;

    // A single creepy footstep sequence from one hidden source: a run of pads
    // that stops near you (approach) or fades away (walk-off). Ticked every tick
    // independent of the scare timer.
    private static int stepsLeft;
    private static int stepCadence;
    private static int stepTimer;
    private static boolean stepApproaching;
    private static double stepX, stepZ;
    private static double stepDX, stepDZ;
    private static double stepPhase;

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        // Losing the player, the level or the effect resets all state, so the next Hallucination
        // starts again with the 100-tick delay and a forced player ghost.
        if (player == null || mc.level == null || !player.hasEffect(ModEffects.HALLUCINATION)) {
            clear();
            return;
        }
        // Returning before the countdowns means a paused game neither ages the ghost nor advances
        // the scare timer or the footsteps.
        if (mc.isPaused()) return; // freeze the ghost and hold the spawn timer while paused

        var rng = mc.level.random;

        // Dissolve the ghost once you look directly at it: after a ~1s linger
        // it vanishes. Unseen, it fades quietly once its lifetime runs out.
        if (ghost != null && ghost.level() != mc.level) ghost = null;
        if (ghost != null) {
            net.minecraft.client.Camera cam = mc.gameRenderer.getMainCamera();
            org.joml.Vector3f lookV = cam.getLookVector();
            Vec3 toGhost = ghost.position().subtract(cam.getPosition()).normalize();
            // Both vectors are unit length, so the dot product is the cosine of the angle between
            // them; 0.95 accepts about 18 degrees off centre.
            boolean lookedAt = new Vec3(lookV.x(), lookV.y(), lookV.z()).dot(toGhost) > LOOK_AT_DOT;
            // The linger starts only once; after that the ghost goes after SEEN_LINGER ticks even
            // if the player looks away, and its lifetime stops counting down.
            if (seenTicks < 0 && lookedAt) seenTicks = SEEN_LINGER;
            if (seenTicks >= 0) {
                seenTicks--;
                if (seenTicks <= 0) {
                    ghost = null; // looked at -> vanish, the reveal
                }
            } else {
                ghostLife--;
                if (ghostLife <= 0) ghost = null; // unseen -> quiet fade
            }
        }

        // Footsteps run every tick, before the scare timer check, so a sequence keeps pacing while
        // the timer counts down.
        tickFootsteps(player, rng);

        if (--timer > 0) return;
        timer = MIN_INTERVAL + rng.nextInt(MAX_INTERVAL - MIN_INTERVAL);

        // Always a player ghost on the first spawn, ~6-10 blocks away.
        if (firstScare) {
            firstScare = false;
            spawnPlayerGhost(player, rng, 6 + rng.nextDouble() * 4);
            return;
        }

        boolean night = isNight(mc.level);
        float roll = rng.nextFloat();
        // The roll bands are 20% footsteps, 20% phantom, 20% trident, 10% mining, 20% far mob, 2%
        // ghost, 2% totem, 5% hurt and 1% elder; a gated band that fails its condition plays
        // nothing rather than picking another.
        if (roll < 0.20f) footsteps(player, rng);
        else if (roll < 0.40f) { if (night) phantomAbove(player, rng); }
        else if (roll < 0.60f) { if (nearWater(player)) tridentSound(player, rng); }    // only when water is nearby
        else if (roll < 0.70f) miningSound(player, rng);
        else if (roll < 0.90f) farMobSound(player, rng);
        // Rare scares; the totem and Elder Guardian ones only at night:
        else if (roll < 0.92f) spawnPlayerGhost(player, rng, 5 + rng.nextDouble() * 9); // peripheral
        else if (roll < 0.94f) { if (night) totemScare(player); }
        else if (roll < 0.99f) fakeHurt(player, rng);
        else { if (night) elderScare(player); }
    }

    private static boolean isNight(Level level) {
        // Dimensions without skylight never count as night, so the night-only scares cannot fire
        // there.
        if (!level.dimensionType().hasSkyLight()) return false;
        // The day time is taken modulo 24000 so it works on any day; 13000 to 22999 is the night
        // window.
        long t = level.getDayTime() % 24000L;
        return t >= 13000L && t < 23000L;
    }

    private static boolean nearWater(LocalPlayer player) {
        Level level = player.level();
        BlockPos base = player.blockPosition();
        // The scan samples every 4th block over a 25x25 area, 3 below to 1 above the feet: 7*7*5 =
        // 245 fluid lookups.
        for (int x = -12; x <= 12; x += 4)
            for (int z = -12; z <= 12; z += 4)
                for (int y = -3; y <= 1; y++)
                    if (!level.getFluidState(base.offset(x, y, z)).isEmpty()) return true;
        return false;
    }

    /** The sound of a Phantom overhead when none is there. */
    private static void phantomAbove(LocalPlayer player, RandomSource rng) {
        double x = player.getX() + (rng.nextDouble() - 0.5) * 6;
        double y = player.getY() + 8 + rng.nextDouble() * 8; // clearly above, ~8-16 blocks up
        double z = player.getZ() + (rng.nextDouble() - 0.5) * 6;
        SoundEvent s = rng.nextBoolean() ? SoundEvents.PHANTOM_AMBIENT : SoundEvents.PHANTOM_SWOOP;
        player.level().playLocalSound(x, y, z, s, SoundSource.HOSTILE, 1f,
                0.9f + rng.nextFloat() * 0.2f, false);
    }

    private static void tridentSound(LocalPlayer player, RandomSource rng) {
        double x = player.getX() + (rng.nextDouble() - 0.5) * 20;
        double y = player.getY() + (rng.nextDouble() - 0.5) * 4;
        double z = player.getZ() + (rng.nextDouble() - 0.5) * 20;
        // TRIDENT_THROW is a holder and needs value(); TRIDENT_RETURN is used as a SoundEvent
        // directly.
        SoundEvent s = rng.nextBoolean() ? SoundEvents.TRIDENT_THROW.value() : SoundEvents.TRIDENT_RETURN;
        player.level().playLocalSound(x, y, z, s, SoundSource.HOSTILE, 0.9f,
                0.9f + rng.nextFloat() * 0.2f, false);
    }

    private static void miningSound(LocalPlayer player, RandomSource rng) {
        // Angle and distance put the sound on a ring 16 to 32 blocks out, so it seems to come from
        // somewhere unseen.
        double a = rng.nextDouble() * Math.PI * 2, d = 16 + rng.nextDouble() * 16;
        double x = player.getX() + Math.cos(a) * d;
        double y = player.getY() + (rng.nextDouble() - 0.5) * 8;
        double z = player.getZ() + Math.sin(a) * d;
        SoundEvent s = rng.nextBoolean() ? SoundEvents.STONE_HIT : SoundEvents.STONE_BREAK;
        player.level().playLocalSound(x, y, z, s, SoundSource.BLOCKS, 0.8f,
                0.8f + rng.nextFloat() * 0.3f, false);
    }

    private static void farMobSound(LocalPlayer player, RandomSource rng) {
        double a = rng.nextDouble() * Math.PI * 2, d = 24 + rng.nextDouble() * 24;
        double x = player.getX() + Math.cos(a) * d;
        double y = player.getY() + (rng.nextDouble() - 0.5) * 8;
        double z = player.getZ() + Math.sin(a) * d;
        SoundEvent s = PHANTOM_SOUNDS[rng.nextInt(PHANTOM_SOUNDS.length)];
        player.level().playLocalSound(x, y, z, s, SoundSource.HOSTILE, 0.9f,
                0.85f + rng.nextFloat() * 0.2f, false);
    }

    private static void fakeHurt(LocalPlayer player, RandomSource rng) {
        // Setting hurtTime and hurtDuration only on the local player gives the red hurt tint and
        // camera shake with no real damage.
        player.hurtTime = 10;
        player.hurtDuration = 10;
        player.playSound(SoundEvents.PLAYER_HURT, 1.0f, 1.0f);
    }

    private static void totemScare(LocalPlayer player) {
        // Local-only so you hear your own totem without twitching others.
        player.level().playLocalSound(player.getX(), player.getY(), player.getZ(),
                SoundEvents.TOTEM_USE, SoundSource.PLAYERS, 1f, 1f, false);
    }

    private static void elderScare(LocalPlayer player) {
        // The ELDER_GUARDIAN particle is the full-screen curse overlay; added locally, only this
        // client sees it.
        player.level().addParticle(ParticleTypes.ELDER_GUARDIAN,
                player.getX(), player.getY(), player.getZ(), 0, 0, 0);
        player.playSound(SoundEvents.ELDER_GUARDIAN_CURSE, 1.0f, 1.0f);
    }

    /** Start a footstep sequence: ~60% stalking up close, else a fading walk-off behind you. */
    private static void footsteps(LocalPlayer player, RandomSource rng) {
        stepCadence = 7 + rng.nextInt(4); // a heavy, deliberate plod
        stepTimer = stepCadence;
        if (rng.nextFloat() < 0.6f) {
            stepApproaching = true;
            double a = rng.nextDouble() * Math.PI * 2, d = 8 + rng.nextDouble() * 8;
            stepX = player.getX() + Math.cos(a) * d;
            stepZ = player.getZ() + Math.sin(a) * d;
            // Pace count is at least 4; for example d = 10 gives ceil(14.29) = 15 paces of about
            // 0.67 blocks each.
            int n = Math.max(4, (int) Math.ceil(d / 0.7)); // paces of ~0.7 blocks
            stepDX = (player.getX() - stepX) / n;
            stepDZ = (player.getZ() - stepZ) / n;
            // The 3 extra steps are spare; the run normally ends earlier when it comes within 2
            // blocks.
            stepsLeft = n + 3;
        } else {
            stepApproaching = false;
            // The walk-off starts 8 blocks to one side of the line behind the player and moves 0.8
            // per step, so 20 to 29 steps cross from -8 to about +8 to +15.
            stepPhase = -8;
            stepsLeft = 20 + rng.nextInt(10); // fading walk-off behind you
        }
    }

    /** Pace out one footstep every few ticks; an approaching run stops when it nears you. */
    private static void tickFootsteps(LocalPlayer player, RandomSource rng) {
        // The pre-decrement means one step every stepCadence ticks, 7 to 10, once a sequence is
        // running.
        if (stepsLeft <= 0 || --stepTimer > 0) return;
        stepTimer = stepCadence;
        Level level = player.level();
        double x, z;
        if (stepApproaching) {
            stepX += stepDX; stepZ += stepDZ;
            x = stepX; z = stepZ;
            double dx = x - player.getX(), dz = z - player.getZ();
            // A squared distance under 4 is within 2 blocks; that final step ends the sequence at
            // once.
            if (dx * dx + dz * dz < 4) { // stalked right up to you, then stopped
                playFootstep(level, x, z, player.getY(), rng);
                stepsLeft = 0;
                return;
            }
        } else { // walk sideways across a line behind you
            Vec3 look = player.getViewVector(1f);
            double hx = look.x, hz = look.z, hl = Math.sqrt(hx * hx + hz * hz);
            // Looking straight up or down leaves almost no horizontal component, so a fixed
            // direction is used to avoid dividing by zero.
            if (hl <= 1e-4) { hx = 0; hz = 1; hl = 1; }
            double bx = -hx / hl, bz = -hz / hl; // opposite the look direction
            // (-bz, bx) is the back direction turned 90 degrees, so stepPhase slides the source
            // sideways along a line 10 blocks behind.
            double px = -bz * stepPhase, pz = bx * stepPhase;
            x = player.getX() + bx * 10 + px;
            z = player.getZ() + bz * 10 + pz;
            stepPhase += 0.8;
        }
        playFootstep(level, x, z, player.getY(), rng);
        stepsLeft--;
    }

    /** Play one client-local step at a spot, in the material of the block beneath it. */
    private static void playFootstep(Level level, double x, double z, double refY, RandomSource rng) {
        int bx = net.minecraft.util.Mth.floor(x), bz = net.minecraft.util.Mth.floor(z);
        // The scan runs top down from 2 above to 4 below, taking the first solid block with open
        // space over it; with none found the step is silent.
        for (int dy = 2; dy >= -4; dy--) {
            BlockPos pos = new BlockPos(bx, net.minecraft.util.Mth.floor(refY) + dy, bz);
            if (!level.getBlockState(pos).getCollisionShape(level, pos).isEmpty()
                    && level.getBlockState(pos.above()).getCollisionShape(level, pos.above()).isEmpty()) {
                net.minecraft.world.level.block.SoundType type =
                        level.getBlockState(pos).getSoundType();
                level.playLocalSound(x, pos.getY() + 1.0, z, type.getStepSound(), SoundSource.HOSTILE,
                        type.getVolume() * 0.6f, type.getPitch() * (0.9f + rng.nextFloat() * 0.1f), false);
                return;
            }
        }
    }

    /** Spawn a client-only player ghost at <distance> blocks -- peripherally detectable. */
    private static void spawnPlayerGhost(LocalPlayer player, RandomSource rng, double distance) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level instanceof net.minecraft.client.multiplayer.ClientLevel cl) {
            // The RemotePlayer is only created and stored here and is never added to the level, so
            // only this client's renderer draws it.
            placeGhost(player, rng, new net.minecraft.client.player.RemotePlayer(cl, GHOST_PROFILE), distance, true);
        }
    }

    /** Drop <dummy> roughly behind the player, facing them, with a clear line of sight. */
    private static void placeGhost(LocalPlayer player, RandomSource rng, net.minecraft.world.entity.Entity dummy,
            double distance, boolean asPlayer) {
        Vec3 look = player.getViewVector(1f);
        // This is the angle straight behind the player; each retry widens the spread, from 2.1
        // radians up to 3.75 on the 12th.
        double baseAngle = Math.atan2(-look.z, -look.x);
        for (int attempt = 0; attempt < 12; attempt++) {
            double a = baseAngle + (rng.nextDouble() - 0.5) * (2.1 + attempt * 0.15);
            Vec3 cand = player.position().add(Math.cos(a) * distance, 0, Math.sin(a) * distance);
            Vec3 ground = snapToGround(player, cand);
            // Up to 12 attempts are made; if all of them fail there is no ghost and the scare is
            // wasted.
            if (ground == null) continue;
            // Only place it where nothing blocks the view between its eyes and yours.
            Vec3 eye = ground.add(0, 1.62, 0);
            net.minecraft.world.phys.BlockHitResult hit = player.level().clip(
                    new net.minecraft.world.level.ClipContext(eye, player.getEyePosition(),
                            net.minecraft.world.level.ClipContext.Block.COLLIDER,
                            net.minecraft.world.level.ClipContext.Fluid.NONE,
                            net.minecraft.world.phys.shapes.CollisionContext.empty()));
            if (hit.getType() != net.minecraft.world.phys.HitResult.Type.MISS) continue; // blocked -> try elsewhere
            ghostYaw = (float) (net.minecraft.util.Mth.atan2(player.getZ() - ground.z,
                    player.getX() - ground.x) * (180.0 / Math.PI)) - 90f; // face you
            dummy.moveTo(ground.x, ground.y, ground.z, ghostYaw, 0f);
            dummy.setYRot(ghostYaw);
            // The previous rotations are set too, so interpolation does not swing the model round
            // on the first frame.
            dummy.yRotO = ghostYaw;
            if (dummy instanceof net.minecraft.world.entity.LivingEntity le) {
                le.setYHeadRot(ghostYaw);
                le.setYBodyRot(ghostYaw);
                le.yHeadRotO = ghostYaw;
                le.yBodyRotO = ghostYaw;
            }
            ghost = dummy;
            ghostIsPlayer = asPlayer;
            ghostLife = GHOST_LIFE;
            seenTicks = -1;
            return;
        }
    }

    /** First solid ground level near a candidate, if within a few blocks of feet height. */
    private static Vec3 snapToGround(LocalPlayer player, Vec3 cand) {
        Level level = player.level();
        BlockPos base = BlockPos.containing(cand.x, cand.y, cand.z);
        // Offsets alternate outward from the candidate height, so the nearest standing spot within
        // 6 blocks wins.
        for (int dy : new int[] {0, -1, 1, -2, 2, -3, 3, -4, 4, -5, 5, -6, 6}) {
            BlockPos feet = base.offset(0, dy, 0);
            // A valid spot has two free blocks for the body and a solid block under the feet.
            if (level.getBlockState(feet).getCollisionShape(level, feet).isEmpty()
                    && level.getBlockState(feet.above()).getCollisionShape(level, feet.above()).isEmpty()
                    && !level.getBlockState(feet.below()).getCollisionShape(level, feet.below()).isEmpty()) {
                return new Vec3(cand.x, feet.getY(), cand.z);
            }
        }
        return null;
    }

    /** The ghost is drawn with the plain player model, baked once and reused. */
    private static net.minecraft.client.model.PlayerModel<net.minecraft.client.player.AbstractClientPlayer> ghostModel() {
        if (ghostModel == null) {
            ghostModel = new net.minecraft.client.model.PlayerModel<>(
                    Minecraft.getInstance().getEntityModels().bakeLayer(
                            net.minecraft.client.model.geom.ModelLayers.PLAYER), false);
        }
        return ghostModel;
    }

    /** Draw the ghost after entities; a player ghost also gets self-lit eyes on top. */
    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        // Drawing happens only in the AFTER_ENTITIES stage, so the ghost appears once per frame
        // alongside real entities.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES) return;
        if (ghost == null) return;
        Minecraft mc = Minecraft.getInstance();
        net.minecraft.client.Camera cam = event.getCamera();
        Vec3 c = cam.getPosition();
        com.mojang.blaze3d.vertex.PoseStack pose = event.getPoseStack();
        float pt = event.getPartialTick().getGameTimeDeltaPartialTick(false);
        net.minecraft.client.renderer.MultiBufferSource.BufferSource buffers =
                mc.renderBuffers().bufferSource();

        // The pose stack is camera-relative, so positions are offsets from the camera.
        double rx = ghost.getX() - c.x, ry = ghost.getY() - c.y, rz = ghost.getZ() - c.z;

        if (ghostIsPlayer) {
            net.minecraft.client.model.PlayerModel<net.minecraft.client.player.AbstractClientPlayer> model =
                    ghostModel();
            model.young = false;
            model.setupAnim((net.minecraft.client.player.AbstractClientPlayer) ghost,
                    0f, 0f, 0f, 0f, 0f);
            int light = net.minecraft.client.renderer.LevelRenderer.getLightColor(
                    mc.level, ghost.blockPosition());
            net.minecraft.resources.ResourceLocation skin =
                    net.minecraft.client.resources.DefaultPlayerSkin.getDefaultTexture();

            pose.pushPose();
            pose.translate(rx, ry, rz);
            // The vanilla living-entity transform: rotate by the yaw, flip the model axes, then
            // lift by about 1.5 so the feet sit on the ground.
            pose.mulPose(com.mojang.math.Axis.YP.rotationDegrees(180f - ghostYaw));
            pose.scale(-1f, -1f, 1f);
            pose.translate(0f, -1.501f, 0f);
            // The skinned body, then the same model again with the self-lit eye texture.
            model.renderToBuffer(pose,
                    buffers.getBuffer(model.renderType(skin)),
                    light, net.minecraft.client.renderer.texture.OverlayTexture.NO_OVERLAY, 0xFFFFFFFF);
            // A second pass of the same pose with the eyes render type at full brightness makes
            // the eyes glow in the dark.
            model.renderToBuffer(pose,
                    buffers.getBuffer(net.minecraft.client.renderer.RenderType.eyes(EYES)),
                    net.minecraft.client.renderer.LightTexture.FULL_BRIGHT,
                    net.minecraft.client.renderer.texture.OverlayTexture.NO_OVERLAY, 0xFFFFFFFF);
            pose.popPose();
            // Ending the batch here flushes the buffers while this pose is still in effect.
            buffers.endBatch();
        } else {
            net.minecraft.client.renderer.entity.EntityRenderDispatcher dispatcher =
                    mc.getEntityRenderDispatcher();
            dispatcher.setRenderShadow(false);
            pose.pushPose();
            pose.translate(rx, ry, rz);
            dispatcher.render(ghost, 0, 0, 0, ghostYaw, pt, pose, buffers, 0xF000F0);
            pose.popPose();
            buffers.endBatch();
            // Shadows are turned back on afterwards, since the dispatcher is shared with normal
            // entity rendering.
            dispatcher.setRenderShadow(true);
        }
    }

    private static void clear() {
        ghost = null;
        ghostLife = 0;
        seenTicks = -1;
        timer = FIRST_DELAY;
        firstScare = true;
        stepsLeft = 0;
    }
}
