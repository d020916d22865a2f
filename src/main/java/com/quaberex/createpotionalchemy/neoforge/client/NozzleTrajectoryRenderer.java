package com.quaberex.createpotionalchemy.neoforge.client;

import com.quaberex.createpotionalchemy.neoforge.NozzleBlock;
import com.quaberex.createpotionalchemy.neoforge.NozzleTrajectory;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.logging.LogUtils;
import com.simibubi.create.AllItems;
import com.simibubi.create.content.equipment.goggles.GogglesItem;

import java.util.Collection;
import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.slf4j.Logger;

/**
 * Live-trajectory preview rendering. Two sources of arcs are drawn:
 *
 * <ul>
 *   <li><b>Auto arcs:</b> while wearing Goggles, every mounted nozzle on the
 *       contraption the player rides.</li>
 *   <li><b>Manual toggle:</b> goggles + wrench + use on a mounted nozzle toggles
 *       an arc for it.</li>
 * </ul>
 *
 * <p>Arcs are drawn as flowing dashed lines, camera-relative, with the dash phase
 * driven by level game time. Paths that hit something get a ring around the end
 * point. Purely client-side.</p>
 */
@EventBusSubscriber(modid = "create_potioneering", value = Dist.CLIENT)
public final class NozzleTrajectoryRenderer {

	/** Light cyan line colour. */
	private static final float R = 0.45F;
	/**
	 * Components are 0-1 floats, passed straight to setColor.
	 */
	private static final float G = 0.85F;
	private static final float B = 1.0F;
	private static final float A = 0.9F;

	/** Dash geometry (blocks) and how far the dashes flow per tick. */
	private static final double DASH = 0.35;
	/**
	 * One dash period is DASH + GAP = 0.63 blocks.
	 */
	private static final double GAP = 0.28;
	/**
	 * 0.18 blocks per tick moves the pattern about 3.6 blocks per second.
	 */
	private static final double FLOW_PER_TICK = 0.18;

	/** Segments for the wireframe impact ring (circle around the hit). */
	private static final int RING_SEGMENTS = 40;

	private NozzleTrajectoryRenderer() {
	}

	// Only the first preview failure is logged.
	private static final Logger LOGGER = LogUtils.getLogger();
	/**
	 * This flag is never reset, so after one logged failure all later preview errors this session
	 * go silent.
	 */
	private static boolean loggedPreviewError;

	private static void logPreviewError(Throwable t) {
		if (!loggedPreviewError) {
			loggedPreviewError = true;
			LOGGER.error("Nozzle trajectory preview failed; suppressing further preview errors this session", t);
		}
	}

	/**
	 * Wrench + goggles + use: toggle the arc of a mounted nozzle the player looks at.
	 * A nozzle targeted as a world block is left to the block's own interaction; only
	 * when a mounted nozzle is hit is the use cancelled.
	 */
	@SubscribeEvent
	public static void onUseKey(InputEvent.InteractionKeyMappingTriggered event) {
		// useItem only; the attack side is never cancelled.
		if (!event.isUseItem()) {
			return;
		}
		Minecraft mc = Minecraft.getInstance();
		LocalPlayer player = mc.player;
		if (player == null || mc.level == null) {
			return;
		}
		ItemStack held = player.getMainHandItem();
		// Only the main hand counts; a wrench in the off hand does nothing here.
		if (!held.is(AllItems.WRENCH.get()) || !GogglesItem.isWearingGoggles(player)) {
			return;
		}
		// A targeted world nozzle block is handled by the block itself.
		if (mc.hitResult instanceof BlockHitResult bhr
			&& mc.hitResult.getType() == HitResult.Type.BLOCK
			&& mc.level.getBlockState(bhr.getBlockPos()).getBlock() instanceof NozzleBlock) {
			return;
		}
		try {
			if (NozzlePreviewClient.tryToggleContraption(mc.level, player)) {
				// Cancel the normal use and still swing the hand.
				event.setCanceled(true);
				event.setSwingHand(true);
			}
		} catch (Throwable t) {
			// A preview bug must never take the wrench down.
			logPreviewError(t);
		}
	}

	@SubscribeEvent
	public static void onClientTick(ClientTickEvent.Post event) {
		Level level = Minecraft.getInstance().level;
		if (level != null) {
			try {
				NozzlePreviewClient.tick(level);
			} catch (Throwable t) {
				logPreviewError(t);
			}
		}
	}

	@SubscribeEvent
	public static void onRenderLevel(RenderLevelStageEvent event) {
		// Drawing after translucent blocks keeps the lines from being hidden behind water or
		// glass.
		if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) {
			return;
		}
		Minecraft mc = Minecraft.getInstance();
		if (mc.level == null) {
			return;
		}
		// The false argument asks for the partial tick that ignores the frozen tick state; the
		// same value drives the traces and the dash flow.
		float partial = event.getPartialTick().getGameTimeDeltaPartialTick(false);
		try {
			// Recompute against the partial ticks this frame is drawn with.
			NozzlePreviewClient.refreshForRender(mc.level, partial);
		} catch (Throwable t) {
			logPreviewError(t);
		}

		// Manual markers and auto arcs are drawn together.
		Collection<NozzlePreviewClient.Preview> manual = NozzlePreviewClient.previews();
		Collection<NozzlePreviewClient.Preview> auto = NozzlePreviewClient.autoPreviews();
		if (manual.isEmpty() && auto.isEmpty()) {
			return;
		}

		Camera camera = event.getCamera();
		Vec3 cam = camera.getPosition();
		// Dash phase advances with game time.
		double flow = (mc.level.getGameTime() + partial) * FLOW_PER_TICK;

		PoseStack pose = event.getPoseStack();
		pose.pushPose();
		// Shift the pose by minus the camera position so world coordinates become camera-relative
		// and keep float precision far from the origin.
		pose.translate(-cam.x, -cam.y, -cam.z);

		MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();
		VertexConsumer consumer = buffers.getBuffer(RenderType.lines());
		PoseStack.Pose last = pose.last();

		for (NozzlePreviewClient.Preview preview : manual) {
			try {
				draw(consumer, last, preview, flow);
			} catch (Throwable t) {
				logPreviewError(t);
			}
		}
		for (NozzlePreviewClient.Preview preview : auto) {
			try {
				draw(consumer, last, preview, flow);
			} catch (Throwable t) {
				logPreviewError(t);
			}
		}

		pose.popPose();
		// Flush the line batch now.
		try {
			// The lines are flushed inside this stage. Left to the end of the frame, they would
			// draw with later state.
			buffers.endBatch(RenderType.lines());
		} catch (Throwable t) {
			logPreviewError(t);
		}
	}

	private static void draw(VertexConsumer consumer, PoseStack.Pose last, NozzlePreviewClient.Preview preview,
							 double flow) {
		for (NozzleTrajectory.Path path : preview.paths) {
			List<Vec3> pts = path.points();
			// Stage 0 is drawn at full alpha, later stages fainter.
			float alpha = path.stage() == 0 ? A : 0.5F;
			if (pts.size() >= 2) {
				drawDashed(consumer, last, pts, flow, alpha);
			}
			// A ring marks the end point of paths that hit something.
			if (path.hit() && path.radius() > 0.05 && !pts.isEmpty()) {
				drawRing(consumer, last, pts.get(pts.size() - 1), path.radius());
			}
		}
	}

	private static void drawDashed(VertexConsumer consumer, PoseStack.Pose last, List<Vec3> path, double flow, float alpha) {
		double period = DASH + GAP;
		double travelled = 0.0;
		for (int i = 0; i < path.size() - 1; i++) {
			Vec3 a = path.get(i);
			Vec3 b = path.get(i + 1);
			double segLen = a.distanceTo(b);
			// Near-zero segments are skipped, which would otherwise divide by a length of almost 0
			// to get the unit vector.
			if (segLen < 1.0E-4) {
				continue;
			}
			Vec3 unit = b.subtract(a).scale(1.0 / segLen);

			double t = 0.0;
			while (t < segLen) {
				// Dash phase of this point along the whole polyline, shifted by the flow.
				double phase = mod(travelled + t - flow, period);
				if (phase < DASH) {
					double u0 = t;
					double u1 = Math.min(t + (DASH - phase), segLen);
					line(consumer, last, a.add(unit.scale(u0)), a.add(unit.scale(u1)), unit, alpha);
					t = u1;
				} else {
					t = Math.min(t + (period - phase), segLen);
				}
			}
			travelled += segLen;
		}
	}

	private static void drawRing(VertexConsumer consumer, PoseStack.Pose last, Vec3 center, double radius) {
		if (radius <= 0.05) {
			return; // a ring of ~zero diameter would collapse to a useless point
		}
		// Lift the ring 0.02 above the hit so it does not z-fight with the surface.
		double y = center.y + 0.02;
		Vec3 prev = null;
		// Running i to RING_SEGMENTS inclusive makes the last point meet the first and close the
		// circle.
		for (int i = 0; i <= RING_SEGMENTS; i++) {
			double ang = 2.0 * Math.PI * i / RING_SEGMENTS;
			Vec3 p = new Vec3(center.x + Math.cos(ang) * radius, y, center.z + Math.sin(ang) * radius);
			if (prev != null) {
				line(consumer, last, prev, p, p.subtract(prev).normalize(), A);
			}
			prev = p;
		}
	}

	private static void line(VertexConsumer consumer, PoseStack.Pose last, Vec3 from, Vec3 to, Vec3 normal, float alpha) {
		consumer.addVertex(last, (float) from.x, (float) from.y, (float) from.z)
			.setColor(R, G, B, alpha)
			.setNormal(last, (float) normal.x, (float) normal.y, (float) normal.z);
		consumer.addVertex(last, (float) to.x, (float) to.y, (float) to.z)
			.setColor(R, G, B, alpha)
			.setNormal(last, (float) normal.x, (float) normal.y, (float) normal.z);
	}

	private static double mod(double v, double m) {
		// Floored modulo keeps the result in [0, m) for negative v, e.g. mod(-0.1, 0.63) = 0.53.
		return ((v % m) + m) % m;
	}
}
