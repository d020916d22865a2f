package com.quaberex.createpotionalchemy.neoforge;

import com.quaberex.createpotionalchemy.potion.MixedPotionBottleData;
import com.quaberex.createpotionalchemy.potion.MixedPotionInstantEffects;
import com.quaberex.createpotionalchemy.potion.PotionIntake;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ColorParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.AreaEffectCloud;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * The potion cube: grows at an emitter mouth, detaches at full size or when
 * growth stalls, falls, then sits on the ground until it expires or a living
 * entity touches it, bursting into an area-effect cloud with its potion.
 *
 * <p>While growing it is pinned to the emitter's mouth by position, so no
 * movement is involved until it is released.
 */
public class PotionCubeEntity extends Entity {
    private static final EntityDataAccessor<Float> DATA_SIZE =
            SynchedEntityData.defineId(PotionCubeEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Integer> DATA_COLOR =
            SynchedEntityData.defineId(PotionCubeEntity.class, EntityDataSerializers.INT);

    public static final byte STATE_GROWING = 0;
    public static final byte STATE_FALLING = 1;
    public static final byte STATE_STUCK = 2;

    private static final float MIN_SIZE = 0.15f;
    private static final float MAX_SIZE = 0.9f;
    /** Death after this many ticks stuck on the ground. */
    private static final int STUCK_LIFETIME = 20 * 60;
    /** Detach after this many ticks without a grow call. */
    private static final int GROW_STALL_TICKS = 10;
    private static final int DEFAULT_COLOR = 0x88CC88;

    private byte state = STATE_GROWING;
    private ItemStack potion = ItemStack.EMPTY;
    /** The emitter mouth this cube grows from, and the mouth's facing. */
    private BlockPos anchorMouth;
    private Direction anchorFacing = Direction.DOWN;
    private int sinceGrow;
    private int stuckLife = STUCK_LIFETIME;

    public PotionCubeEntity(EntityType<? extends PotionCubeEntity> type, Level level) {
        super(type, level);
        // The cube may grow past the block it sits in, so it is rendered even when its box is off
        // screen.
        noCulling = true;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DATA_SIZE, MIN_SIZE);
        builder.define(DATA_COLOR, DEFAULT_COLOR);
    }

    public void setPotion(ItemStack stack) {
        potion = stack.copyWithCount(1);
        PotionContents contents = stack.get(DataComponents.POTION_CONTENTS);
        // The result is forced opaque; only the RGB of the potion colour or the default is kept.
        entityData.set(DATA_COLOR, 0xFF000000 | (contents != null ? contents.getColor() : DEFAULT_COLOR) & 0xFFFFFF);
    }

    /** Anchor at the emitter mouth and snap into place. A null facing
     *  defaults to downward. */
    public void anchorTo(BlockPos mouth, Direction facing) {
        this.anchorMouth = mouth.immutable();
        this.anchorFacing = facing != null ? facing : Direction.DOWN;
        repositionToAnchor();
    }

    /**
     * Grow by one step while anchored to the emitter mouth; resets the stall
     * counter and releases the cube once it reaches full size.
     */
    public void grow(float amount) {
        if (state != STATE_GROWING) {
            return;
        }
        sinceGrow = 0;
        // Size is capped at MAX_SIZE, so a large step still stops exactly at full size and
        // releases.
        float size = Math.min(MAX_SIZE, getSize() + amount);
        setSize(size);
        repositionToAnchor();
        if (size >= MAX_SIZE) {
            release();
        }
    }

    public boolean isGrowing() {
        return state == STATE_GROWING;
    }

    private void release() {
        state = STATE_FALLING;
        // Starts the fall with a small downward speed; the tick adds 0.04 each tick after that.
        setDeltaMovement(0, -0.05, 0);
    }

    public float getSize() {
        return entityData.get(DATA_SIZE);
    }

    private void setSize(float size) {
        entityData.set(DATA_SIZE, size);
        // The hitbox is recomputed on the server here and on clients in onSyncedDataUpdated.
        refreshDimensions();
    }

    public int getColor() {
        return entityData.get(DATA_COLOR);
    }

    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> key) {
        if (DATA_SIZE.equals(key)) {
            refreshDimensions();
        }
        super.onSyncedDataUpdated(key);
    }

    @Override
    public EntityDimensions getDimensions(Pose pose) {
        // The hitbox is never narrower than 0.1 even if a saved size is smaller.
        float width = java.lang.Math.max(0.1f, getSize());
        return EntityDimensions.scalable(width, width);
    }

    /** While growing: the cube sits just outside the mouth's facing face and
     *  expands outward along the facing. */
    private void repositionToAnchor() {
        // Without an anchor, as after loading from save, the cube stays where it is.
        if (anchorMouth == null) {
            return;
        }
        float size = getSize();
        // The mouth point is the centre of the face the mouth looks out of; for example facing
        // DOWN at y=64 gives y=64.
        Vec3 mouth = Vec3.atCenterOf(anchorMouth).add(
                anchorFacing.getStepX() * 0.5, anchorFacing.getStepY() * 0.5, anchorFacing.getStepZ() * 0.5);
        // Centre sits half a cube past the mouth's face.
        Vec3 centre = mouth.add(
                anchorFacing.getStepX() * size * 0.5,
                anchorFacing.getStepY() * size * 0.5,
                anchorFacing.getStepZ() * size * 0.5);
        // The entity position is the bottom of its box: drop by half the size.
        setPos(centre.x, centre.y - size * 0.5, centre.z);
    }

    @Override
    public void tick() {
        super.tick();
        // All state changes happen on the server; clients only follow the synced size and colour.
        if (!(level() instanceof ServerLevel server)) {
            return;
        }

        switch (state) {
            case STATE_GROWING -> {
                repositionToAnchor();
                // No grow call for a while: release it rather than hang at the mouth.
                if (++sinceGrow > GROW_STALL_TICKS) {
                    release();
                }
            }
            case STATE_FALLING -> {
                setDeltaMovement(0, getDeltaMovement().y - 0.04, 0);
                move(MoverType.SELF, getDeltaMovement());
                // Any vertical collision counts as landing, so hitting a ceiling also makes it
                // stick.
                if (onGround() || verticalCollision) {
                    state = STATE_STUCK;
                    setDeltaMovement(Vec3.ZERO);
                }
            }
            case STATE_STUCK -> {
                // 1200 ticks is one minute at 20 ticks per second; it then vanishes without
                // bursting.
                if (--stuckLife <= 0) {
                    discard();
                    return;
                }
            }
            default -> {
            }
        }

        // A growing cube never bursts, so it can't pop at the emitter mouth.
        if (state != STATE_GROWING && touchedByLiving(server)) {
            pop(server);
        }
    }

    private boolean touchedByLiving(ServerLevel server) {
        // Inflated so an entity standing beside the cube counts as touching it.
        List<LivingEntity> near = server.getEntitiesOfClass(
                LivingEntity.class, getBoundingBox().inflate(0.1));
        // Any living entity counts, including a player in spectator mode or an armour stand.
        return !near.isEmpty();
    }

    /** Burst: a lingering-style cloud carrying the potion, plus a seeded gas
     *  field. */
    private void pop(ServerLevel server) {
        PotionContents contents = potion.get(DataComponents.POTION_CONTENTS);
        double x = getX();
        double y = getY();
        double z = getZ();

        AreaEffectCloud cloud = new AreaEffectCloud(server, x, y, z);
        cloud.setRadius(3f);
        cloud.setRadiusOnUse(-0.5f);
        cloud.setWaitTime(10);
        // The radius shrinks to zero over the cloud's full duration.
        cloud.setRadiusPerTick(-cloud.getRadius() / (float) cloud.getDuration());
        if (contents != null) {
            cloud.setPotionContents(contents);
        }
        // Forward the mixed instant effects and block entries to the cloud.
        if (cloud instanceof CustomInstantEffectCarrier carrier) {
            carrier.createPotionAlchemy$setInstantEffects(MixedPotionInstantEffects.read(potion));
            carrier.createPotionAlchemy$setBlockEntries(MixedPotionBottleData.read(potion));
        }
        server.addFreshEntity(cloud);

        if (contents != null) {
            // The gas field is seeded only when the potion has contents that resolve to a
            // composition at 250 mB.
            PotionIntake.fromPotionContents(contents, 250).ifPresent(comp ->
                    LingeringGasManager.seed(server, blockPosition(), comp,
                            0xFF000000 | comp.color() & 0xFFFFFF, 600, 60));
        }
        server.sendParticles(ColorParticleOption.create(ParticleTypes.ENTITY_EFFECT, getColor()),
                x, y + getSize() * 0.5, z, 40, 0.3, 0.3, 0.3, 0.1);
        server.playSound(null, blockPosition(), SoundEvents.SLIME_BLOCK_BREAK, SoundSource.NEUTRAL, 0.8f, 1.1f);
        discard();
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        // The anchor is not saved, so a cube loaded while growing doesn't move until it stalls and
        // falls.
        state = tag.getByte("State");
        setSize(tag.getFloat("Size"));
        entityData.set(DATA_COLOR, tag.getInt("Color"));
        // Older saves without StuckLife start with a full lifetime.
        stuckLife = tag.contains("StuckLife") ? tag.getInt("StuckLife") : STUCK_LIFETIME;
        potion = tag.contains("Potion")
                ? ItemStack.parseOptional(registryAccess(), tag.getCompound("Potion"))
                : ItemStack.EMPTY;
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putByte("State", state);
        tag.putFloat("Size", getSize());
        tag.putInt("Color", getColor());
        tag.putInt("StuckLife", stuckLife);
        if (!potion.isEmpty()) {
            tag.put("Potion", potion.save(registryAccess()));
        }
    }
}
