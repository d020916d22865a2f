package com.quaberex.createpotionalchemy.neoforge.courier;

import com.quaberex.createpotionalchemy.courier.CourierLegPath;
import com.quaberex.createpotionalchemy.courier.CourierPostBlockEntity;
import com.quaberex.createpotionalchemy.courier.CourierVisualState;
import com.quaberex.createpotionalchemy.courier.route.CourierFlightMath;
import com.quaberex.createpotionalchemy.neoforge.mixin.client.AllayHoldPoseAccessor;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.allay.Allay;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;

/**
 * Client-side rendering of courier allays along their spline paths, plus the debug path preview
 * and the target-block outline. Drawn at the {@code AFTER_ENTITIES} render stage.
 */
public final class AllayCourierRenderer {

    /**
     * Latest received state per courier, with the last known non-empty path retained so a state
     * arriving with an empty path keeps its previous path.
     */
    private static final Map<UUID, CourierVisualState> RETAINED = new HashMap<>();
    private static volatile List<CourierVisualState> latest = List.of();

    /** Debug whole-path preview; re-fetched about once a second, and it hides itself
     *  {@code PATH_SHOW_TICKS} after being shown. */
    private static volatile boolean debugPathShown = false;
    private static volatile List<CourierLegPath> debugLegs = List.of();
    private static volatile BlockPos debugPathPos = null;
    private static int debugRefreshTimer = 0;
    private static Allay dummy;

    private AllayCourierRenderer() {}

    public static void onStates(List<CourierVisualState> incoming) {
        // Rebuilt from a fresh map so couriers missing from this update drop out.
        Map<UUID, CourierVisualState> next = new HashMap<>();
        for (CourierVisualState state : incoming) {
            CourierVisualState use = state;
            // An update with an empty path keeps the last non-empty path, so the allay keeps
            // following it instead of disappearing from the render loop.
            if (state.path().isEmpty()) {
                CourierVisualState retained = RETAINED.get(state.id());
                if (retained != null && !retained.path().isEmpty()) {
                    use = new CourierVisualState(state.id(), state.species(), state.aspects(),
                            state.cargo(), state.fluid(), state.flying(), retained.path(),
                            state.startGameTime(), state.durationTicks(), state.yaw());
                }
            }
            next.put(state.id(), use);
        }
        // Replacing the whole map drops couriers that were missing from this update, so RETAINED
        // never grows beyond the last update.
        RETAINED.clear();
        RETAINED.putAll(next);
        // Published as a new list through the volatile field, so the renderer reads a consistent
        // snapshot.
        latest = new ArrayList<>(next.values());
    }

    /** Client ticks left before the debug path preview self-hides; re-armed on each show. */
    private static int debugHideTimer = 0;
    private static final int PATH_SHOW_TICKS = 300; // 15s at 20 tps

    /** Toggle the debug path preview for {@code pos}; showing it requests the path. */
    public static void toggleDebugPath(BlockPos pos) {
        // Toggling the post that is already shown hides it; any other post switches the preview
        // over to that post.
        if (debugPathShown && pos.equals(debugPathPos)) {
            debugPathShown = false;
            debugPathPos = null;
            debugLegs = List.of();
        } else {
            debugPathShown = true;
            debugPathPos = pos;
            debugHideTimer = PATH_SHOW_TICKS;
            // Old legs are cleared so the previous post's path is not shown while the new request
            // is in flight.
            debugLegs = List.of();
            CourierNetwork.sendRequestRoutePath(pos);
        }
    }

    public static boolean isDebugPathShown() { return debugPathShown; }

    public static void onRoutePath(List<CourierLegPath> legs) {
        // A reply that arrives after the preview was hidden is ignored.
        if (debugPathShown) debugLegs = legs;
    }

    /** Re-fetch the debug path once a second while shown and tick down its self-hide timer;
     *  hide it once it runs out. */
    public static void onClientTick() {
        if (!debugPathShown || debugPathPos == null) return;
        // Counts down every client tick; with PATH_SHOW_TICKS = 300 the preview hides itself after
        // 15 seconds.
        if (--debugHideTimer <= 0) {
            debugPathShown = false;
            debugPathPos = null;
            debugLegs = List.of();
            return;
        }
        // Every 20 client ticks, about once a second, the path is requested again so the preview
        // follows route changes.
        if (++debugRefreshTimer >= 20) {
            debugRefreshTimer = 0;
            CourierNetwork.sendRequestRoutePath(debugPathPos);
        }
    }

    public static void onRenderLevel(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES) return;
        List<CourierVisualState> states = latest;
        List<CourierLegPath> legs = debugLegs;
        boolean wantOutline = debugPathShown && debugPathPos != null;
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || (states.isEmpty() && legs.isEmpty() && !wantOutline)) return;
        float partial = event.getPartialTick().getGameTimeDeltaPartialTick(false);
        long now = mc.level.getGameTime();
        Vec3 cam = event.getCamera().getPosition();
        PoseStack pose = event.getPoseStack();
        MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();
        for (CourierVisualState state : states) {
            // A flying state needs at least two spline points; one that is not flying is drawn
            // still at its first point.
            if (state.path().isEmpty() || (state.flying() && state.path().size() < 2)) continue;
            double t = flightFraction(state, now, partial);
            Vec3 pos = state.flying() ? CourierFlightMath.splinePosition(state.path(), t) : state.path().get(0);
            float yaw = state.flying() ? CourierFlightMath.splineYaw(state.path(), t) : state.yaw();
            int light = LevelRenderer.getLightColor(mc.level, BlockPos.containing(pos));
            renderAllay(mc, state, pos, cam, pose, buffers, now, partial, light, yaw);
        }
        if (!legs.isEmpty()) renderDebugPaths(legs, pose, buffers, cam);
        if (wantOutline) renderTargetOutline(mc, pose, buffers, cam);
        // Flushes the batched buffers once, after the allays, debug lines and outline have all
        // been added.
        buffers.endBatch();
    }

    /** Outlines the block on the side the debugged post's job uses, if the job uses a side. */
    private static void renderTargetOutline(Minecraft mc, PoseStack pose, MultiBufferSource buffers, Vec3 cam) {
        if (debugPathPos == null || mc.level == null) return;
        if (!(mc.level.getBlockEntity(debugPathPos) instanceof CourierPostBlockEntity post)) return;
        if (!post.getJob().usesSide()) return;
        BlockPos target = debugPathPos.relative(post.getJobSide());
        VoxelShape shape = mc.level.getBlockState(target).getShape(mc.level, target);
        // An empty shape falls back to a full block cube. It is inflated by 0.002 so the lines do
        // not z-fight with the block faces.
        AABB box = (shape.isEmpty() ? new AABB(BlockPos.ZERO) : shape.bounds()).move(target).inflate(0.002);
        VertexConsumer lines = buffers.getBuffer(RenderType.lines());
        LevelRenderer.renderLineBox(pose, lines, box.minX - cam.x, box.minY - cam.y, box.minZ - cam.z,
                box.maxX - cam.x, box.maxY - cam.y, box.maxZ - cam.z, 1f, 0.82f, 0.2f, 1f);
    }

    /** Fraction of the flight elapsed, from the start game time over the flight duration;
     *  0 when not flying. */
    private static double flightFraction(CourierVisualState state, long now, float partial) {
        if (!state.flying()) return 0.0;
        // The fraction is not clamped; for example, a start at tick 100 with 40 ticks duration
        // gives 0.5 at tick 120 and more than 1 after the flight ends. The spline math gets
        // whatever value results.
        return (double) (now + partial - state.startGameTime()) / state.durationTicks();
    }

    private static void renderAllay(Minecraft mc, CourierVisualState state, Vec3 pos, Vec3 cam, PoseStack pose, MultiBufferSource buffers, long now, float partial, int light, float yaw) {
        Allay allay = dummy(mc);
        if (allay == null) return;
        allay.setPos(pos.x, pos.y, pos.z);
        allay.setYRot(yaw);
        allay.yRotO = yaw;
        allay.setYBodyRot(yaw);
        allay.yBodyRotO = yaw;
        allay.setYHeadRot(yaw);
        allay.yHeadRotO = yaw;
        allay.setXRot(0f);
        allay.xRotO = 0f;
        // Wrapped at 100000 so the int tick count stays small and animation stays continuous
        // within each wrap.
        allay.tickCount = (int) (now % 100000L);
        // The carried cargo is held in the main hand; a fluid is drawn by CourierBottleRenderer.
        boolean carryingFluid = state.fluid() != null && !state.fluid().isEmpty();
        ItemStack cargo = state.cargo() == null ? ItemStack.EMPTY : state.cargo();
        allay.setItemInHand(InteractionHand.MAIN_HAND, cargo);
        // Pin the holding animation ticks so the carry pose shows at once on the fresh dummy.
        float hold = (cargo.isEmpty() && !carryingFluid) ? 0f : 5f;
        ((AllayHoldPoseAccessor) allay).createPotionAlchemy$setHoldingItemAnimationTicks(hold);
        ((AllayHoldPoseAccessor) allay).createPotionAlchemy$setHoldingItemAnimationTicks0(hold);
        EntityRenderDispatcher dispatcher = mc.getEntityRenderDispatcher();
        // Shadows are switched off only for this call and then switched back on, so other entities
        // keep their shadows.
        dispatcher.setRenderShadow(false);
        dispatcher.render(allay, pos.x - cam.x, pos.y - cam.y, pos.z - cam.z, yaw, partial, pose, buffers, light);
        dispatcher.setRenderShadow(true);
        if (carryingFluid)
            CourierBottleRenderer.render(state.fluid(), pos.x, pos.y, pos.z, cam.x, cam.y, cam.z, yaw, light, pose, buffers);
    }

    private static Allay dummy(Minecraft mc) {
        // The dummy is recreated when the client level changes, so it never holds a stale level;
        // it is null when no level is loaded.
        if (dummy == null || dummy.level() != mc.level) {
            dummy = mc.level == null ? null : new Allay(EntityType.ALLAY, mc.level);
        }
        return dummy;
    }

    /** Green spline curve plus a vertical marker at each leg's start and end for the debug path preview. */
    private static void renderDebugPaths(List<CourierLegPath> legs, PoseStack pose, MultiBufferSource buffers, Vec3 cam) {
        VertexConsumer lines = buffers.getBuffer(RenderType.lines());
        Matrix4f matrix = pose.last().pose();
        // Each leg's curve is drawn as 48 straight segments sampled evenly over t from 0 to 1.
        final int arcSteps = 48;
        for (CourierLegPath leg : legs) {
            List<Vec3> waypoints = leg.points();
            if (waypoints.size() < 2) continue;
            Vec3 previous = null;
            for (int i = 0; i <= arcSteps; i++) {
                Vec3 point = CourierFlightMath.splinePosition(waypoints, i / (double) arcSteps);
                if (previous != null) line(lines, matrix, pose, cam, previous, point, 0.2f, 1.0f, 0.4f);
                previous = point;
            }
            Vec3 first = waypoints.get(0);
            Vec3 last = waypoints.get(waypoints.size() - 1);
            line(lines, matrix, pose, cam, first, first.add(0, 1, 0), 1.0f, 0.85f, 0.2f);
            line(lines, matrix, pose, cam, last, last.add(0, 1, 0), 1.0f, 0.85f, 0.2f);
        }
    }

    private static void line(VertexConsumer lines, Matrix4f matrix, PoseStack pose, Vec3 cam, Vec3 a, Vec3 b, float r, float g, float bl) {
        // Line render types need a unit normal along the segment, so the segment direction is
        // normalised before use.
        float nx = (float) (b.x - a.x), ny = (float) (b.y - a.y), nz = (float) (b.z - a.z);
        float length = (float) Math.sqrt(nx * nx + ny * ny + nz * nz);
        if (length < 1.0e-4f) return; // a zero-length segment has no direction to draw
        nx /= length;
        ny /= length;
        nz /= length;
        lines.addVertex(matrix, (float) (a.x - cam.x), (float) (a.y - cam.y), (float) (a.z - cam.z)).setColor(r, g, bl, 1.0f)
                .setNormal(pose.last(), nx, ny, nz);
        lines.addVertex(matrix, (float) (b.x - cam.x), (float) (b.y - cam.y), (float) (b.z - cam.z)).setColor(r, g, bl, 1.0f)
                .setNormal(pose.last(), nx, ny, nz);
    }
}
