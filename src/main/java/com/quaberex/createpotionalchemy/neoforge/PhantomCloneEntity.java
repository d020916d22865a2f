package com.quaberex.createpotionalchemy.neoforge;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * A Phantom Legion clone of its conjurer: wears a copy of the conjurer's gear and name, fights
 * whatever the conjurer fights (whoever hurt it last, whoever it hurt last, or a mob conjurer's
 * own target), otherwise keeps close to it, and fades after 20 seconds or when the conjurer is
 * gone. Takes no mob effects and leaves nothing behind.
 */
public class PhantomCloneEntity extends PathfinderMob implements PlayerCopyEntity {
	/**
	 * The copied player, synced so the renderer can use the player's skin; empty for a mob
	 * conjurer.
	 */
	private static final EntityDataAccessor<Optional<UUID>> OWNER =
			SynchedEntityData.defineId(PhantomCloneEntity.class, EntityDataSerializers.OPTIONAL_UUID);

	/** 400 ticks gives the 20-second life. */
	private static final int LIFETIME = 400;
	/** Ticks between two strikes. */
	private static final int ATTACK_COOLDOWN = 20;
	/** Beyond this distance from the conjurer (squared, 6 blocks) an idle clone walks back. */
	private static final double FOLLOW_DISTANCE_SQR = 36.0;
	/** Beyond this distance from the conjurer (squared, 32 blocks) the clone rejoins it at once. */
	private static final double REJOIN_DISTANCE_SQR = 1024.0;
	/** How long the conjurer's last victim stays a foe, as vanilla keeps its last attacker. */
	private static final int RECENT_TICKS = 100;

	/**
	 * Counts down once per server tick.
	 */
	private int life = LIFETIME;
	private int attackCooldown;
	/** The conjurer, player or mob; server side only and not saved, so a reloaded clone fades. */
	private UUID conjurer;

	public PhantomCloneEntity(EntityType<? extends PathfinderMob> type, Level level) {
		super(type, level);
		// Persistence keeps natural despawn from ending the clone early; tick() ends it.
		this.setPersistenceRequired();
	}

	@Override
	public boolean canBeAffected(MobEffectInstance effect) {
		return false;
	}

	public static AttributeSupplier.Builder createAttributes() {
		return Mob.createMobAttributes()
				.add(Attributes.MAX_HEALTH, 20.0)
				.add(Attributes.MOVEMENT_SPEED, 0.30)
				.add(Attributes.ATTACK_DAMAGE, 4.0)
				.add(Attributes.FOLLOW_RANGE, 32.0)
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

	/** Whether {@code entity} conjured this clone. */
	public boolean isOwnedBy(LivingEntity entity) {
		// A clone whose appearance was never copied has no conjurer and is owned by nobody.
		return this.conjurer != null && this.conjurer.equals(entity.getUUID());
	}

	/** Takes the conjurer as owner and copies its gear (without drops) and name. */
	public void copyAppearanceFrom(LivingEntity caster) {
		this.conjurer = caster.getUUID();
		// Only a player conjurer is synced; a mob conjurer leaves OWNER empty, so no player skin
		// is used.
		if (caster instanceof Player) {
			this.entityData.set(OWNER, Optional.of(caster.getUUID()));
		}
		for (EquipmentSlot slot : EquipmentSlot.values()) {
			// Each slot gets its own copy, so changes to the clone's gear never reach the
			// conjurer's.
			this.setItemSlot(slot, caster.getItemBySlot(slot).copy());
			// Copied gear never drops, so clones cannot be used to duplicate items.
			this.setDropChance(slot, 0.0F);
		}
		this.setCustomName(caster.getName());
		this.setCustomNameVisible(true);
	}

	@Override
	protected void registerGoals() {
		// no goals: fighting and following are driven from tick().
	}

	@Override
	public void tick() {
		super.tick();
		if (!(this.level() instanceof ServerLevel level)) return;
		// The UUID is looked up in this level only, so a conjurer in another dimension counts as
		// gone and the clone fades.
		LivingEntity owner = this.conjurer == null ? null
				: level.getEntity(this.conjurer) instanceof LivingEntity living ? living : null;
		// The clone fades with its lifetime or its conjurer.
		if (--this.life <= 0 || owner == null || !owner.isAlive()) {
			this.discard();
			return;
		}
		// The cooldown is counted down before the strike check, so strikes land exactly
		// ATTACK_COOLDOWN ticks apart.
		if (this.attackCooldown > 0) this.attackCooldown--;

		LivingEntity foe = pickFoe(owner);
		// Only a change is passed on, so target-change listeners hear of each new foe once.
		if (this.getTarget() != foe) this.setTarget(foe);
		if (foe != null) {
			this.getLookControl().setLookAt(foe, 30.0F, 30.0F);
			if (this.isWithinMeleeAttackRange(foe)) {
				if (this.attackCooldown <= 0) {
					this.swing(InteractionHand.MAIN_HAND);
					this.doHurtTarget(foe);
					this.attackCooldown = ATTACK_COOLDOWN;
				}
			} else if (this.tickCount % 10 == 0) {
				this.getNavigation().moveTo(foe, 1.3);
			}
			// While it has a foe the clone skips following, so a chase can carry it past the
			// rejoin distance without a teleport back.
			return;
		}
		double distance = this.distanceToSqr(owner);
		if (distance > REJOIN_DISTANCE_SQR) {
			this.getNavigation().stop();
			// A teleport onto the conjurer with its yaw and a level pitch.
			this.moveTo(owner.getX(), owner.getY(), owner.getZ(), owner.getYRot(), 0);
		} else if (distance > FOLLOW_DISTANCE_SQR && this.tickCount % 10 == 0) {
			this.getNavigation().moveTo(owner, 1.2);
		}
	}

	/**
	 * The conjurer's fight: who last hurt it, else who it hurt within the last five seconds, else
	 * a mob conjurer's target. Never the conjurer itself, another of its clones, or anything dead.
	 */
	private LivingEntity pickFoe(LivingEntity owner) {
		// The conjurer's own victim is only remembered for as long as its attacker is (100 ticks).
		LivingEntity victim = owner.tickCount - owner.getLastHurtMobTimestamp() < RECENT_TICKS
				? owner.getLastHurtMob() : null;
		// The array order is the priority: the last attacker beats the recent victim, which beats
		// a mob's target.
		LivingEntity[] candidates = {owner.getLastHurtByMob(), victim,
				owner instanceof Mob mob ? mob.getTarget() : null};
		for (LivingEntity candidate : candidates) {
			if (candidate == null || !candidate.isAlive() || candidate == owner || candidate == this) continue;
			// Only the same conjurer's clones are skipped; clones of other conjurers can be foes.
			if (candidate instanceof PhantomCloneEntity clone && clone.isOwnedBy(owner)) continue;
			return candidate;
		}
		return null;
	}

	// never despawns by distance; its lifetime ends it.
	@Override
	public boolean removeWhenFarAway(double distanceToClosestPlayer) {
		return false;
	}

	@Override
	protected void tickDeath() {
		// The clone vanishes at once on death: no death animation, no drops.
		this.discard();
	}
}
