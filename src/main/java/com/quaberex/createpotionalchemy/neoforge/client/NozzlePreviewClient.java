package com.quaberex.createpotionalchemy.neoforge.client;

import com.quaberex.createpotionalchemy.neoforge.CreatePotionFluidAccess;
import com.quaberex.createpotionalchemy.neoforge.NozzleBlock;
import com.quaberex.createpotionalchemy.neoforge.NozzleBlockEntity;
import com.quaberex.createpotionalchemy.neoforge.NozzleTrajectory;
import com.quaberex.createpotionalchemy.neoforge.SableSubLevelSpace;
import com.quaberex.createpotionalchemy.potion.BottleType;
import com.simibubi.create.content.contraptions.AbstractContraptionEntity;
import com.simibubi.create.content.equipment.goggles.GogglesItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Client state for the nozzle trajectory preview. Two independent kinds of
 * preview coexist:
 *
 * <ul>
 *   <li><b>Manual markers</b> ({@link #previews()}): an activation adds a
 *       marker for {@link #DURATION_TICKS} that is re-traced and removed when
 *       it lapses. Keyed by world position for world nozzles or by (contraption
 *       id, local position) for mounted ones.</li>
 *   <li><b>Auto previews</b> ({@link #autoPreviews()}): every mounted nozzle on
 *       the contraption the local player rides, shown only while they wear
 *       Goggles. Traced every render frame from the contraption's interpolated
 *       pose.</li>
 * </ul>
 *
 * <p>Everything here is client-only. Expiry reads the level's
 * {@link net.minecraft.world.level.Level#getGameTime()}.</p>
 */
public final class NozzlePreviewClient {

	/** Manual-marker lifetime: 40 seconds (40 s * 20 ticks). */
	private static final long DURATION_TICKS = 40L * 20L;
	/** World markers that already have paths are re-traced in the tick only every N game ticks. */
	private static final int WORLD_RECOMPUTE_TICKS = 4;
	/** Reach used when raytracing contraption blocks. */
	private static final double CONTRAPTION_REACH = 6.0;
	/**
	 * Step along the view ray in tenths of a block, so a 6-block reach probes 61 points per nearby
	 * contraption.
	 */
	private static final double RAY_STEP = 0.1;
	/** Caps the mounted-nozzle preview rays traced per contraption. */
	private static final int MAX_AUTO_NOZZLES = 24;

	/**
	 * A marker's identity: the nozzle position and the contraption it sits on.
	 * For a mounted nozzle the position is local to that contraption.
	 */
	// contraptionId == -1 means a world-placed nozzle (pos is a world BlockPos).
	public record Key(BlockPos pos, int contraptionId) {
	}

	/** One marker: its traced paths plus the game tick at which it expires. */
	public static final class Preview {
		/** Latest traced trajectory paths. */
		public List<NozzleTrajectory.Path> paths = List.of();
		/** Game-time tick at which this marker lapses. */
		public long expiry;
	}

	/**
	 * Manual markers by key. Touched only from client tick, input and render callbacks on the
	 * client thread, so it is not synchronized.
	 */
	private static final Map<Key, Preview> ACTIVE = new HashMap<>();
	/** Current auto-preview set (one per mounted nozzle on the ridden contraption). Rebuilt per frame. */
	private static final List<Preview> AUTO = new ArrayList<>();
	/** Cached enumeration of the ridden contraption's mounted nozzles, keyed by {@link #autoContraptionId}. */
	private static final List<Map.Entry<BlockPos, BlockState>> AUTO_NOZZLES = new ArrayList<>();
	/**
	 * MIN_VALUE marks "no cached contraption". Entity ids handed out by the level are never
	 * negative, so the first ridden contraption always triggers enumeration.
	 */
	private static int autoContraptionId = Integer.MIN_VALUE;

	private NozzlePreviewClient() {
	}

	/** Toggle a manual marker for a world placed nozzle: activate if absent, remove if present. */
	public static void toggle(BlockPos worldPos) {
		// The key is stored in a map, so a mutable BlockPos is made immutable; otherwise a later
		// change would orphan the entry.
		toggle(new Key(worldPos.immutable(), -1));
	}

	private static void toggle(Key key) {
		// A present key is removed and returns at once, so a second click on the same nozzle
		// dismisses instead of renewing.
		if (ACTIVE.remove(key) != null) {
			// A re-click dismisses this arc immediately.
			return;
		}
		Preview preview = new Preview();
		// The expiry is absolute game time. With no level loaded now() is 0, so the marker lapses
		// on the first tick of a real level.
		preview.expiry = now() + DURATION_TICKS;
		ACTIVE.put(key, preview);
	}

	/**
	 * Try to toggle a preview for the mounted nozzle the player is looking at, by
	 * stepping along the view ray and reading each nearby contraption's local blocks.
	 *
	 * @return true if a mounted nozzle was hit and a marker toggled.
	 */
	public static boolean tryToggleContraption(Level level, Player player) {
		var eye = player.getEyePosition();
		var look = player.getViewVector(1.0F);
		var end = eye.add(look.scale(CONTRAPTION_REACH));
		// Inflate by a block so contraptions whose bounds only brush the ray's ends are still
		// found.
		AABB box = new AABB(eye, end).inflate(1.0);

		for (AbstractContraptionEntity ce : level.getEntitiesOfClass(AbstractContraptionEntity.class, box)) {
			// The ray is mapped into each contraption's local space point by point, because a
			// rotated contraption's blocks do not line up with world blocks.
			for (double d = 0.0; d <= CONTRAPTION_REACH; d += RAY_STEP) {
				var local = ce.toLocalVector(eye.add(look.scale(d)), 1.0F);
				BlockPos localPos = BlockPos.containing(local);
				var info = ce.getContraption().getBlocks().get(localPos);
				if (info != null && info.state().getBlock() instanceof NozzleBlock) {
					toggle(new Key(localPos, ce.getId()));
					// Only the first nozzle hit is toggled, scanning contraptions in the order
					// returned and each ray from the eye outward.
					return true;
				}
			}
		}
		return false;
	}

	/** Live manual-marker view for the renderer to draw. */
	public static Collection<Preview> previews() {
		// This is a live view of the map, not a copy. The caller must not hold it across a tick,
		// which may remove entries.
		return ACTIVE.values();
	}

	/**
	 * Live auto-preview view. Rebuilt each render frame by
	 * {@link #refreshForRender}; empty when the player isn't in goggles on a contraption.
	 */
	public static Collection<Preview> autoPreviews() {
		return AUTO;
	}

	/** Lapse manual markers whose time is up or whose nozzle is gone, and re-trace world markers. */
	public static void tick(Level level) {
		long now = level.getGameTime();
		Iterator<Map.Entry<Key, Preview>> it = ACTIVE.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<Key, Preview> entry = it.next();
			Key key = entry.getKey();
			Preview preview = entry.getValue();

			// Expiry is checked first, so a lapsed marker is dropped even if its nozzle still
			// exists.
			if (now >= preview.expiry) {
				it.remove();
				continue;
			}

			// A removed nozzle (or a missing contraption) drops its marker.
			if (key.contraptionId() != -1) {
				Entity raw = level.getEntity(key.contraptionId());
				if (!(raw instanceof AbstractContraptionEntity ce)
					|| !(blockOn(ce, key.pos()) instanceof NozzleBlock)) {
					it.remove();
				}
				// Mounted markers are only validated here. Their paths depend on the contraption's
				// pose and are traced in refreshForRender every frame.
				continue;
			} else if (!(level.getBlockState(key.pos()).getBlock() instanceof NozzleBlock)) {
				it.remove();
				continue;
			}

			// World markers: trace immediately when they have no paths yet, otherwise
			// only every WORLD_RECOMPUTE_TICKS game ticks.
			if (!preview.paths.isEmpty() && now % WORLD_RECOMPUTE_TICKS != 0) {
				continue;
			}
			// Tick-time traces use partial ticks 1.0, the end-of-tick pose.
			NozzleTrajectory.Result result = computeWorld(level, key.pos(), 1.0F);
			if (result != null) {
				preview.paths = result.paths();
			}
		}
	}

	/**
	 * Recompute preview paths at the frame's partial ticks just before they are
	 * drawn, then rebuild the auto previews.
	 */
	public static void refreshForRender(Level level, float partialTicks) {
		// Only paths are replaced here. Markers are never added or removed, so iterating the map
		// directly is fine.
		for (Map.Entry<Key, Preview> entry : ACTIVE.entrySet()) {
			Key key = entry.getKey();
			NozzleTrajectory.Result result;
			if (key.contraptionId() == -1) {
				// World nozzles outside a client sub-level are left to the tick refresh.
				if (!SableClientSubLevelSpace.contains(key.pos())) {
					continue;
				}
				result = computeWorld(level, key.pos(), partialTicks);
			} else {
				result = computeContraption(level, key, partialTicks);
			}
			if (result != null) {
				entry.getValue().paths = result.paths();
			}
		}
		rebuildAuto(level, partialTicks);
	}

	/** The block at a contraption-local position, or null if absent. */
	private static Block blockOn(AbstractContraptionEntity ce, BlockPos local) {
		var info = ce.getContraption().getBlocks().get(local);
		return info == null ? null : info.state().getBlock();
	}

	/**
	 * Rebuild the auto-preview set from the contraption the local player rides,
	 * but only while they wear Goggles. The contraption's mounted nozzles are
	 * enumerated once per contraption id and traced fresh every frame.
	 */
	private static void rebuildAuto(Level level, float partialTicks) {
		// Auto previews are rebuilt every frame. Taking off the goggles or dismounting empties
		// them on the next frame.
		AUTO.clear();
		Player player = Minecraft.getInstance().player;
		AbstractContraptionEntity ce = player != null && GogglesItem.isWearingGoggles(player)
			? riddenContraption(player) : null;
		if (ce == null) {
			// Resetting the id forces a fresh enumeration when the player next rides a
			// contraption, even the same one.
			autoContraptionId = Integer.MIN_VALUE;
			AUTO_NOZZLES.clear();
			return;
		}

		// The nozzle list is cached per contraption id, so blocks added to that contraption later
		// are not picked up until the id changes.
		if (ce.getId() != autoContraptionId) {
			autoContraptionId = ce.getId();
			AUTO_NOZZLES.clear();
			for (Map.Entry<BlockPos, StructureTemplate.StructureBlockInfo> e : ce.getContraption().getBlocks().entrySet()) {
				// The cap stops at the first 24 nozzles in the block map's iteration order. Any
				// further nozzles get no auto preview.
				if (AUTO_NOZZLES.size() >= MAX_AUTO_NOZZLES) {
					break;
				}
				if (e.getValue().state().getBlock() instanceof NozzleBlock) {
					AUTO_NOZZLES.add(Map.entry(e.getKey(), e.getValue().state()));
				}
			}
		}

		for (Map.Entry<BlockPos, BlockState> e : AUTO_NOZZLES) {
			NozzleTrajectory.Result result = computeContraptionBlock(level, ce, e.getKey(), e.getValue(), partialTicks);
			if (result != null) {
				Preview preview = new Preview();
				preview.paths = result.paths();
				AUTO.add(preview);
			}
		}
	}

	/** The AbstractContraptionEntity the player is currently riding (walk up the vehicle chain), or null. */
	private static AbstractContraptionEntity riddenContraption(Player player) {
		// Walk the whole vehicle chain, e.g. a seat entity carried by the contraption.
		for (Entity vehicle = player.getVehicle(); vehicle != null; vehicle = vehicle.getVehicle()) {
			if (vehicle instanceof AbstractContraptionEntity ce) {
				return ce;
			}
		}
		return null;
	}

	/**
	 * Trace a world nozzle at the supplied partial ticks, lifting the muzzle through
	 * any sub-level space first.
	 */
	private static NozzleTrajectory.Result computeWorld(Level level, BlockPos pos, float partialTicks) {
		BlockState state = level.getBlockState(pos);
		if (!(state.getBlock() instanceof NozzleBlock nb)) {
			return null;
		}
		Direction facing = state.getValue(NozzleBlock.FACING);
		Vec3 dir = new Vec3(facing.getStepX(), facing.getStepY(), facing.getStepZ());
		// 0.55 places the muzzle just outside the nozzle block's face, half a block from its
		// centre plus 0.05.
		Vec3 origin = Vec3.atCenterOf(pos).add(dir.scale(0.55));

		SableSubLevelSpace.Lift lift = lift(level, origin, dir, partialTicks);
		if (lift != null) {
			origin = lift.position();
			dir = lift.direction();
		}

		// Only world nozzles read a velocity scale from their block entity. Mounted ones always
		// use 1.0 and the REGULAR bottle type.
		float pitch = level.getBlockEntity(pos) instanceof NozzleBlockEntity n ? n.previewVelocityScale() : 1.0F;
		return NozzleTrajectory.compute(level, nb.sprayType(), origin, dir, potionAt(level, pos), pos.asLong(), pitch);
	}

	/**
	 * The lift for one point: the client render lift when available, otherwise the
	 * level-based lift.
	 */
	private static SableSubLevelSpace.Lift lift(Level level, Vec3 position, Vec3 direction, float partialTicks) {
		SableSubLevelSpace.Lift render = SableClientSubLevelSpace.lift(position, direction, partialTicks);
		// Prefer the render-interpolated client lift. Fall back to the level-based lift, and null
		// means no sub-level contains the point.
		return render != null ? render : SableSubLevelSpace.lift(level, null, position, direction);
	}

	/**
	 * The bottle type of the fluid loaded in a placed nozzle's {@link NozzleBlockEntity},
	 * or REGULAR when it has none or it cannot be resolved.
	 */
	private static BottleType potionAt(Level level, BlockPos pos) {
		return level.getBlockEntity(pos) instanceof NozzleBlockEntity n
			? CreatePotionFluidAccess.resolve(n.loadedFluid()).map(r -> r.bottleType())
				.orElse(BottleType.REGULAR)
			: BottleType.REGULAR;
	}

	/** Recompute one mounted-nozzle marker's paths from its contraption's interpolated pose. */
	private static NozzleTrajectory.Result computeContraption(Level level, Key key, float partialTicks) {
		Entity raw = level.getEntity(key.contraptionId());
		if (!(raw instanceof AbstractContraptionEntity ce)) {
			return null;
		}
		var info = ce.getContraption().getBlocks().get(key.pos());
		return info == null ? null : computeContraptionBlock(level, ce, key.pos(), info.state(), partialTicks);
	}

	/** Trace one nozzle on a contraption entity at the given partial ticks (manual marker or auto preview). */
	private static NozzleTrajectory.Result computeContraptionBlock(Level level, AbstractContraptionEntity ce,
		BlockPos local, BlockState state, float partialTicks) {
		if (!(state.getBlock() instanceof NozzleBlock nb)) {
			return null;
		}
		Direction facing = state.getValue(NozzleBlock.FACING);

		Vec3 localCenter = Vec3.atCenterOf(local);
		Vec3 localFacing = new Vec3(facing.getStepX(), facing.getStepY(), facing.getStepZ());
		// Rotation can leave tiny scaling error, so the direction is renormalised before scaling
		// the 0.55 offset.
		Vec3 worldDir = ce.applyRotation(localFacing, partialTicks).normalize();
		Vec3 worldMuzzle = ce.toGlobalVector(localCenter, partialTicks).add(worldDir.scale(0.55));

		// The contraption's world muzzle may itself sit in a sub-level space; lift it too.
		SableSubLevelSpace.Lift lift = lift(level, worldMuzzle, worldDir, partialTicks);
		if (lift != null) {
			worldMuzzle = lift.position();
			worldDir = lift.direction();
		}

		// Per-nozzle seed mixing the local position with the contraption id.
		long seed = local.asLong() ^ ((long) ce.getId() << 40);
		return NozzleTrajectory.compute(level, nb.sprayType(), worldMuzzle, worldDir, BottleType.REGULAR, seed, 1.0F);
	}

	private static long now() {
		Level level = Minecraft.getInstance().level;
		return level != null ? level.getGameTime() : 0L;
	}
}
