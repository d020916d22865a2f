package com.quaberex.createpotionalchemy.neoforge;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * A decoy double of the caster: copies the caster's worn gear and name (and the owner id for players),
 * crouches for its first half second, then flees in a straight line while drawing nearby hostile mobs
 * onto itself, and vanishes after 6 seconds. Takes no mob effects.
 */
public class DecoyEntity extends PathfinderMob implements PlayerCopyEntity {
	/**
	 * The owner is synced to clients and stays empty for non-player casters.
	 */
	private static final EntityDataAccessor<Optional<UUID>> OWNER =
			SynchedEntityData.defineId(DecoyEntity.class, EntityDataSerializers.OPTIONAL_UUID);

	/**
	 * 120 ticks gives the 6-second life, and 10 ticks gives the half-second crouch.
	 */
	private static final int LIFETIME = 120;
	private static final int CROUCH_TICKS = 10;
	private static final double FLEE_DISTANCE = 20.0;

	private int life = LIFETIME;
	private BlockPos fleeTarget;

	public DecoyEntity(EntityType<? extends PathfinderMob> type, Level level) {
		super(type, level);
		// Persistence keeps natural despawn from ending the decoy early; tick() removes it when
		// its lifetime runs out.
		this.setPersistenceRequired();
	}

	@Override
	public boolean canBeAffected(MobEffectInstance effect) {
		// Refusing every effect keeps splash or lingering brews from altering the decoy.
		return false;
	}

	public static AttributeSupplier.Builder createAttributes() {
		return Mob.createMobAttributes()
				.add(Attributes.MAX_HEALTH, 40.0)
				.add(Attributes.MOVEMENT_SPEED, 0.30)
				.add(Attributes.FOLLOW_RANGE, 32.0)
				// walk straight up one-block lips so the flight line can't die on a curb.
				.add(Attributes.STEP_HEIGHT, 1.0);
	}

	@Override
	protected void defineSynchedData(SynchedEntityData.Builder builder) {
		super.defineSynchedData(builder);
		builder.define(OWNER, Optional.empty());
	}

	@Override
	public Optional<UUID> ownerId() {
		return this.entityData.get(OWNER);
	}

	/** Copies the caster's owner id (players only), worn gear without drops, and name. */
	public void copyAppearanceFrom(LivingEntity caster) {
		if (caster instanceof Player) {
			this.entityData.set(OWNER, Optional.of(caster.getUUID()));
		}
		for (EquipmentSlot slot : EquipmentSlot.values()) {
			this.setItemSlot(slot, caster.getItemBySlot(slot).copy());
			// A drop chance of zero means the copied gear never drops and cannot be used to
			// duplicate items.
			this.setDropChance(slot, 0.0F);
		}
		this.setCustomName(caster.getName());
		this.setCustomNameVisible(true);
	}

	@Override
	protected void registerGoals() {
		// no goals: movement is driven from tick().
	}

	@Override
	public void tick() {
		super.tick();
		if (this.level().isClientSide) return;

		// Lifetime counts on the server only, so the client never discards the decoy by itself.
		if (--this.life <= 0) {
			this.discard();
			return;
		}

		// crouch during the first ticks of its life, then stand up and flee.
		boolean crouching = LIFETIME - this.life < CROUCH_TICKS;
		this.setShiftKeyDown(crouching);
		this.setPose(crouching ? Pose.CROUCHING : Pose.STANDING);

		if (!crouching) {
			this.setSprinting(true);
			// head for a point 20 blocks straight ahead, retrying the path every 10 ticks;
			// when no path is running, push along the heading directly.
			if (this.fleeTarget == null) {
				// The heading is fixed once from the yaw at stand-up, so later turns while moving
				// do not change the target.
				float yaw = this.getYRot() * Mth.DEG_TO_RAD;
				// Minecraft yaw faces -sin along x and +cos along z, so this point lies
				// FLEE_DISTANCE straight ahead.
				this.fleeTarget = BlockPos.containing(this.getX() - Mth.sin(yaw) * FLEE_DISTANCE,
						this.getY(), this.getZ() + Mth.cos(yaw) * FLEE_DISTANCE);
			}
			boolean navigating = !this.getNavigation().isDone();
			if (!navigating && this.tickCount % 10 == 0) {
				navigating = this.getNavigation().moveTo(this.fleeTarget.getX() + 0.5,
						this.fleeTarget.getY(), this.fleeTarget.getZ() + 0.5, 1.3);
			}
			if (!navigating) {
				float yaw = this.getYRot() * Mth.DEG_TO_RAD;
				Vec3 move = this.getDeltaMovement();
				double speed = 0.28;
				double vx = -Mth.sin(yaw) * speed;
				double vz = Mth.cos(yaw) * speed;
				// The 0.42 jump only happens when the decoy is blocked on the ground; otherwise
				// vertical motion is left to gravity.
				double vy = this.horizontalCollision && this.onGround() ? 0.42 : move.y;
				this.setDeltaMovement(vx, vy, vz);
				// hasImpulse makes the directly set velocity take effect and sync for this tick.
				this.hasImpulse = true;
			}
		}

		// make nearby hostile mobs target the decoy.
		if (this.tickCount % 10 == 0 && this.level() instanceof ServerLevel sl) {
			for (Mob mob : sl.getEntitiesOfClass(Mob.class, this.getBoundingBox().inflate(16.0),
					candidate -> candidate != this && candidate instanceof Enemy && candidate.isAlive())) {
				mob.setTarget(this);
			}
		}
	}

	// never despawns by distance; its lifetime ends it.
	@Override
	public boolean removeWhenFarAway(double distanceToClosestPlayer) {
		return false;
	}

	@Override
	protected void tickDeath() {
		// The decoy is discarded at once on death, so it skips the death animation and drops
		// nothing.
		this.discard();
	}
}
