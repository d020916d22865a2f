// Stand-in for Minecraft's Entity: keeps its level, position, motion, rotation, tags, persistent data, synced data, flags, fire/air/freeze
// counters and riding links; move() collides with block boxes and keeps the fall distance (landing calls causeFallDamage), and nothing else of the host's physics runs.
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.core.Direction;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Tracks an entity's position, motion, rotation, fire, air and riding links, and saves and loads
 * them to a tag. The constructor calls defineSynchedData before any subclass field initialisers
 * run, so overrides must not read their own fields. tick only records the previous position,
 * counts the tick and counts fire down, so the rest of the game's per-tick behaviour never happens
 * here.
 */
public abstract class Entity extends net.neoforged.neoforge.attachment.AttachmentHolder {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    private final EntityType<?> type;
    private Level level;
    private int id = NEXT_ID.getAndIncrement();
    private UUID uuid = UUID.randomUUID();
    private Vec3 position = Vec3.ZERO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private float yRot;
    private float xRot;
    private final Set<String> tags = new HashSet<>();
    private CompoundTag persistentData = new CompoundTag();
    private RemovalReason removalReason;
    private boolean onGround;
    private boolean noGravity;
    private Component customName;
    protected final RandomSource random = RandomSource.create();
    public int tickCount;
    public float fallDistance;
    protected final SynchedEntityData entityData;
    public boolean hurtMarked;
    public boolean hasImpulse;
    public boolean horizontalCollision;
    public boolean verticalCollision;
    public boolean noCulling;
    public boolean verticalCollisionBelow;
    public boolean noPhysics;
    public double xo, yo, zo;
    public double xOld, yOld, zOld;
    public float yRotO, xRotO;
    private int remainingFireTicks;
    private int airSupply = getMaxAirSupply();
    private int ticksFrozen;
    private boolean invisible;
    private boolean glowingTag;
    private boolean silent;
    private boolean shiftKeyDown;
    private boolean sprinting;
    private boolean swimming;
    private boolean customNameVisible;
    private Pose pose = Pose.STANDING;
    private Entity vehicle;
    private final List<Entity> passengers = new ArrayList<>();
    private Collection<ItemEntity> capturedDrops;

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder(this);
        defineSynchedData(builder);
        entityData = builder.build();
    }

    /** Each entity class defines its synced values (with their defaults) here. */
    protected void defineSynchedData(SynchedEntityData.Builder builder) {}

    public SynchedEntityData getEntityData() {
        return entityData;
    }

    public void onSyncedDataUpdated(EntityDataAccessor<?> key) {}

    public EntityType<?> getType() {
        return type;
    }

    public Level level() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public UUID getUUID() {
        return uuid;
    }

    public void setUUID(UUID uuid) {
        this.uuid = uuid;
    }

    public RandomSource getRandom() {
        return random;
    }

    /** Remembers the old position and rotation, counts the tick and burns the fire down. */
    public void tick() {
        // Fire only counts down here, one tick per call. The game's base tick also hurts a burning
        // entity and updates its water and lava contact, and none of that runs in this stub.
        setOldPosAndRot();
        tickCount++;
        if (remainingFireTicks > 0) remainingFireTicks--;
    }

    public void setOldPosAndRot() {
        xo = xOld = getX();
        yo = yOld = getY();
        zo = zOld = getZ();
        yRotO = yRot;
        xRotO = xRot;
    }

    public MinecraftServer getServer() {
        return level == null ? null : level.getServer();
    }

    public Vec3 position() {
        return position;
    }

    public double getX() {
        return position.x;
    }

    public double getY() {
        return position.y;
    }

    public double getZ() {
        return position.z;
    }

    public double getEyeY() {
        return position.y + getEyeHeight();
    }

    public float getEyeHeight() {
        return getDimensions(pose).eyeHeight();
    }

    public Vec3 getEyePosition() {
        return new Vec3(getX(), getEyeY(), getZ());
    }

    /** Between the old and the current eye position (partialTicks 0 to 1). */
    public Vec3 getEyePosition(float partialTicks) {
        double x = xo + (getX() - xo) * partialTicks;
        double y = yo + (getY() - yo) * partialTicks + getEyeHeight();
        double z = zo + (getZ() - zo) * partialTicks;
        return new Vec3(x, y, z);
    }

    /** The height at the given fraction of the box (0 feet, 1 top). */
    public double getY(double fraction) {
        return getY() + getBbHeight() * fraction;
    }

    /** What the entity looks at within the distance: the first block outline (and fluid, when asked) along its view. */
    public net.minecraft.world.phys.HitResult pick(double distance, float partialTicks, boolean hitFluids) {
        Vec3 from = getEyePosition(partialTicks);
        Vec3 to = from.add(getViewVector(partialTicks).scale(distance));
        return level.clip(new net.minecraft.world.level.ClipContext(from, to, net.minecraft.world.level.ClipContext.Block.OUTLINE,
                hitFluids ? net.minecraft.world.level.ClipContext.Fluid.ANY : net.minecraft.world.level.ClipContext.Fluid.NONE, this));
    }

    public net.minecraft.core.RegistryAccess registryAccess() {
        return level.registryAccess();
    }

    public BlockPos blockPosition() {
        return BlockPos.containing(position);
    }

    public int getBlockX() {
        return blockPosition().getX();
    }

    public int getBlockY() {
        return blockPosition().getY();
    }

    public int getBlockZ() {
        return blockPosition().getZ();
    }

    public ChunkPos chunkPosition() {
        return new ChunkPos(blockPosition());
    }

    public void setPos(double x, double y, double z) {
        position = new Vec3(x, y, z);
    }

    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        setYRot(yRot);
        setXRot(xRot);
        setOldPosAndRot();
    }

    public void moveTo(double x, double y, double z) {
        // Leaves xo, yo and zo unchanged, so getEyePosition(partialTicks) still interpolates from
        // the earlier spot. The game's three-argument moveTo goes through the five-argument one,
        // which also resets the old position and rotation.
        setPos(x, y, z);
    }

    public void teleportTo(double x, double y, double z) {
        setPos(x, y, z);
    }

    public Vec3 getDeltaMovement() {
        return deltaMovement;
    }

    public void setDeltaMovement(Vec3 v) {
        deltaMovement = v;
    }

    public void setDeltaMovement(double x, double y, double z) {
        deltaMovement = new Vec3(x, y, z);
    }

    public void push(double x, double y, double z) {
        deltaMovement = deltaMovement.add(x, y, z);
        hasImpulse = true;
    }

    public void lerpMotion(double x, double y, double z) {
        setDeltaMovement(x, y, z);
    }

    /** What the entity is known to be moving by: its motion. */
    public Vec3 getKnownMovement() {
        return deltaMovement;
    }

    public final double getGravity() {
        return isNoGravity() ? 0.0 : getDefaultGravity();
    }

    protected double getDefaultGravity() {
        return 0.0;
    }

    protected void applyGravity() {
        double g = getGravity();
        if (g != 0.0) setDeltaMovement(deltaMovement.add(0.0, -g, 0.0));
    }

    /** Moves by the offset, stopped by the collision boxes of the blocks on the way (Y first, then X and Z), and records the collisions. */
    public void move(MoverType type, Vec3 movement) {
        // Block shapes are the only obstacles. The game's move() also steps up onto low blocks and
        // collides with other entities and the world border, and none of that happens here.
        if (noPhysics || level == null) {
            setPos(getX() + movement.x, getY() + movement.y, getZ() + movement.z);
            return;
        }
        movement = maybeBackOffFromEdge(movement, type);
        AABB box = getBoundingBox();
        List<AABB> solids = new ArrayList<>();
        AABB reach = box.expandTowards(movement).inflate(1.0E-7);
        BlockPos lo = BlockPos.containing(reach.minX, reach.minY, reach.minZ);
        BlockPos hi = BlockPos.containing(reach.maxX, reach.maxY, reach.maxZ);
        for (BlockPos pos : BlockPos.betweenClosed(lo, hi)) {
            var state = level.getBlockState(pos);
            if (state.isAir()) continue;
            for (AABB shape : state.getCollisionShape(level, pos).toAabbs()) solids.add(shape.move(pos));
        }
        double dy = movement.y;
        for (AABB s : solids) dy = clipAxis(s, box, dy, 1);
        box = box.move(0.0, dy, 0.0);
        double dx = movement.x;
        double dz = movement.z;
        if (Math.abs(dx) >= Math.abs(dz)) {
            for (AABB s : solids) dx = clipAxis(s, box, dx, 0);
            box = box.move(dx, 0.0, 0.0);
            for (AABB s : solids) dz = clipAxis(s, box, dz, 2);
        } else {
            for (AABB s : solids) dz = clipAxis(s, box, dz, 2);
            box = box.move(0.0, 0.0, dz);
            for (AABB s : solids) dx = clipAxis(s, box, dx, 0);
        }
        boolean hitX = dx != movement.x, hitZ = dz != movement.z;
        horizontalCollision = hitX || hitZ;
        verticalCollision = dy != movement.y;
        verticalCollisionBelow = verticalCollision && movement.y < 0.0;
        onGround = verticalCollisionBelow;
        setPos(getX() + dx, getY() + dy, getZ() + dz);
        checkFallDamage(dy, onGround);
        if (horizontalCollision) setDeltaMovement(hitX ? 0.0 : deltaMovement.x, deltaMovement.y, hitZ ? 0.0 : deltaMovement.z);
        if (verticalCollision) setDeltaMovement(deltaMovement.x, 0.0, deltaMovement.z);
    }

    /** The movement trimmed so as not to step off an edge: a plain entity keeps it whole. */
    protected Vec3 maybeBackOffFromEdge(Vec3 movement, MoverType type) {
        return movement;
    }

    /** As the game's move() does: a fall adds to fallDistance; on landing the distance goes to causeFallDamage and is reset. */
    protected void checkFallDamage(double y, boolean onGround) {
        if (onGround) {
            if (fallDistance > 0.0F) causeFallDamage(fallDistance, 1.0F);
            resetFallDistance();
        } else if (y < 0.0) {
            fallDistance -= (float) y;
        }
    }

    /** A plain entity takes no fall damage. */
    public boolean causeFallDamage(float fallDistance, float multiplier) {
        return false;
    }

    /** How far the moving box may go along one axis (0 x, 1 y, 2 z) before it meets the solid box. */
    private static double clipAxis(AABB solid, AABB box, double offset, int axis) {
        double[] sMin = {solid.minX, solid.minY, solid.minZ}, sMax = {solid.maxX, solid.maxY, solid.maxZ};
        double[] bMin = {box.minX, box.minY, box.minZ}, bMax = {box.maxX, box.maxY, box.maxZ};
        for (int i = 0; i < 3; i++) {
            if (i != axis && (sMax[i] <= bMin[i] + 1.0E-7 || sMin[i] >= bMax[i] - 1.0E-7)) return offset;
        }
        if (offset > 0.0 && sMin[axis] >= bMax[axis] - 1.0E-7) return Math.min(offset, sMin[axis] - bMax[axis]);
        if (offset < 0.0 && sMax[axis] <= bMin[axis] + 1.0E-7) return Math.max(offset, sMax[axis] - bMin[axis]);
        return offset;
    }

    public float getYRot() {
        return yRot;
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public void setXRot(float xRot) {
        this.xRot = xRot;
    }

    /** Turns by a mouse movement, 0.15 degree a unit: yaw and pitch, and their previous values alike. */
    public void turn(double yRot, double xRot) {
        float dx = (float) xRot * 0.15F, dy = (float) yRot * 0.15F;
        setXRot(getXRot() + dx);
        setYRot(getYRot() + dy);
        xRotO += dx;
        yRotO += dy;
    }

    public Vec3 getViewVector(float partialTicks) {
        // partialTicks is ignored, so the current rotation is always used. The game interpolates
        // between the previous and current yaw and pitch.
        return getLookAngle();
    }

    /** The horizontal direction the entity faces. */
    public Direction getDirection() {
        int i = Math.floorMod((int) Math.floor(yRot / 90.0 + 0.5), 4);
        return new Direction[] {Direction.SOUTH, Direction.WEST, Direction.NORTH, Direction.EAST}[i];
    }

    public Vec3 getLookAngle() {
        double yaw = Math.toRadians(-yRot), pitch = Math.toRadians(-xRot);
        double cos = Math.cos(pitch);
        return new Vec3(Math.sin(yaw) * cos, Math.sin(pitch), Math.cos(yaw) * cos);
    }

    /** The size for a pose; the box follows it at once (refreshDimensions has nothing left to do). */
    public EntityDimensions getDimensions(Pose pose) {
        return type.getDimensions();
    }

    public void refreshDimensions() {}

    public float getBbWidth() {
        return getDimensions(pose).width();
    }

    public float getBbHeight() {
        return getDimensions(pose).height();
    }

    public Pose getPose() {
        return pose;
    }

    public void setPose(Pose pose) {
        this.pose = pose;
    }

    public boolean isShiftKeyDown() {
        return shiftKeyDown;
    }

    public void setShiftKeyDown(boolean down) {
        shiftKeyDown = down;
    }

    public boolean isCrouching() {
        return pose == Pose.CROUCHING;
    }

    public boolean isSprinting() {
        return sprinting;
    }

    public void setSprinting(boolean sprinting) {
        this.sprinting = sprinting;
    }

    public boolean isSwimming() {
        return swimming;
    }

    public void setSwimming(boolean swimming) {
        this.swimming = swimming;
    }

    public boolean isInvisible() {
        return invisible;
    }

    public void setGlowingTag(boolean glowing) {
        glowingTag = glowing;
    }

    public boolean isSilent() {
        return silent;
    }

    public boolean isPickable() {
        return false;
    }

    public boolean isSpectator() {
        return false;
    }

    public boolean isAlliedTo(Entity other) {
        return false;
    }

    /** What touching the player does (picking an item up, for one); nothing for plain entities. */
    public void playerTouch(net.minecraft.world.entity.player.Player player) {}

    /** Plain entities take no damage. */
    public boolean hurt(DamageSource source, float amount) {
        return false;
    }

    public void resetFallDistance() {
        fallDistance = 0.0F;
    }

    // ---- fire, air, freezing ----

    public int getRemainingFireTicks() {
        return remainingFireTicks;
    }

    public void setRemainingFireTicks(int ticks) {
        remainingFireTicks = ticks;
    }

    public void igniteForSeconds(float seconds) {
        setRemainingFireTicks(Math.max(remainingFireTicks, (int) (seconds * 20.0F)));
    }

    public void clearFire() {
        setRemainingFireTicks(0);
    }

    public boolean isOnFire() {
        return remainingFireTicks > 0;
    }

    public int getMaxAirSupply() {
        return 300;
    }

    public int getAirSupply() {
        return airSupply;
    }

    public void setAirSupply(int air) {
        airSupply = air;
    }

    public int getTicksFrozen() {
        return ticksFrozen;
    }

    public void setTicksFrozen(int ticks) {
        ticksFrozen = ticks;
    }

    public int getTicksRequiredToFreeze() {
        return 140;
    }

    // ---- fluids around the entity (from the level's fluid states) ----

    public boolean isInWater() {
        return touchesFluid(FluidTags.WATER);
    }

    public boolean isInLava() {
        return touchesFluid(FluidTags.LAVA);
    }

    public boolean isInWaterOrBubble() {
        // Bubble columns are not counted here, so this is the same as isInWater. The game's
        // version also returns true inside a bubble column.
        return isInWater();
    }

    public boolean isInWaterRainOrBubble() {
        // Bubble columns are not counted here either. The game's version includes them alongside
        // water and rain.
        return isInWater() || (level != null && level.isRainingAt(blockPosition()));
    }

    public boolean isUnderWater() {
        return isEyeInFluid(FluidTags.WATER);
    }

    public boolean isEyeInFluid(TagKey<Fluid> tag) {
        if (level == null) return false;
        BlockPos eye = BlockPos.containing(getX(), getEyeY(), getZ());
        FluidState fluid = level.getFluidState(eye);
        return fluid.is(tag) && getEyeY() < eye.getY() + fluid.getAmount() / 9.0;
    }

    /** Whether a block with suffocating collision fills the eye position. */
    public boolean isInWall() {
        if (level == null || noPhysics) return false;
        BlockPos eye = BlockPos.containing(getX(), getEyeY(), getZ());
        var state = level.getBlockState(eye);
        if (state.isAir()) return false;
        for (AABB shape : state.getCollisionShape(level, eye).toAabbs()) if (shape.move(eye).contains(getX(), getEyeY(), getZ())) return true;
        return false;
    }

    /** NeoForge: how deep the entity stands in fluid of the given type (0 when not in it). */
    public double getFluidTypeHeight(net.neoforged.neoforge.fluids.FluidType fluidType) {
        double best = 0.0;
        if (level == null) return best;
        AABB box = getBoundingBox();
        for (BlockPos pos : BlockPos.betweenClosed(BlockPos.containing(box.minX, box.minY, box.minZ), BlockPos.containing(box.maxX, box.maxY, box.maxZ))) {
            FluidState fluid = level.getFluidState(pos);
            if (fluid.isEmpty() || fluid.getType().getFluidType() != fluidType) continue;
            double top = pos.getY() + fluid.getAmount() / 9.0;
            if (top >= box.minY) best = Math.max(best, top - box.minY);
        }
        return best;
    }

    private boolean touchesFluid(TagKey<Fluid> tag) {
        if (level == null) return false;
        AABB box = getBoundingBox().deflate(0.001);
        for (BlockPos pos : BlockPos.betweenClosed(BlockPos.containing(box.minX, box.minY, box.minZ), BlockPos.containing(box.maxX, box.maxY, box.maxZ))) {
            FluidState fluid = level.getFluidState(pos);
            if (fluid.is(tag) && pos.getY() + fluid.getAmount() / 9.0 >= box.minY) return true;
        }
        return false;
    }

    // ---- sounds: nothing is played ----

    public SoundSource getSoundSource() {
        return SoundSource.NEUTRAL;
    }

    public void playSound(SoundEvent sound, float volume, float pitch) {}

    // ---- rendering hints ----

    public boolean shouldRenderAtSqrDistance(double distance) {
        double d = getBoundingBox().getSize() * 64.0;
        return distance < d * d;
    }

    public AABB getBoundingBoxForCulling() {
        return getBoundingBox();
    }

    // ---- riding ----

    public boolean startRiding(Entity vehicle) {
        return startRiding(vehicle, false);
    }

    public boolean startRiding(Entity vehicle, boolean force) {
        if (vehicle == this.vehicle || vehicle == this) return false;
        for (Entity v = vehicle.vehicle; v != null; v = v.vehicle) if (v == this) return false;
        if (!force && !vehicle.canAddPassenger(this)) return false;
        if (isPassenger()) stopRiding();
        setPose(Pose.STANDING);
        this.vehicle = vehicle;
        vehicle.passengers.add(this);
        return true;
    }

    protected boolean canAddPassenger(Entity passenger) {
        return passengers.isEmpty();
    }

    public void stopRiding() {
        if (vehicle != null) {
            vehicle.passengers.remove(this);
            vehicle = null;
        }
    }

    public void ejectPassengers() {
        for (Entity p : new ArrayList<>(passengers)) p.stopRiding();
    }

    public boolean isPassenger() {
        return vehicle != null;
    }

    public boolean isVehicle() {
        return !passengers.isEmpty();
    }

    public Entity getVehicle() {
        return vehicle;
    }

    public List<Entity> getPassengers() {
        return List.copyOf(passengers);
    }

    public boolean hasPassenger(Entity entity) {
        return passengers.contains(entity);
    }

    public AABB getBoundingBox() {
        double w = getBbWidth() / 2.0;
        return new AABB(getX() - w, getY(), getZ() - w, getX() + w, getY() + getBbHeight(), getZ() + w);
    }

    public double distanceToSqr(Entity other) {
        return position.distanceToSqr(other.position);
    }

    public double distanceToSqr(Vec3 v) {
        return position.distanceToSqr(v);
    }

    public double distanceToSqr(double x, double y, double z) {
        return position.distanceToSqr(x, y, z);
    }

    public float distanceTo(Entity other) {
        return (float) Math.sqrt(distanceToSqr(other));
    }

    public net.minecraft.world.damagesource.DamageSources damageSources() {
        return level.damageSources();
    }

    /** NeoForge's per-entity data that the mod keeps its own keys in. */
    public CompoundTag getPersistentData() {
        return persistentData;
    }

    public boolean onGround() {
        return onGround;
    }

    public void setOnGround(boolean onGround) {
        this.onGround = onGround;
    }

    public boolean isNoGravity() {
        return noGravity;
    }

    public void setNoGravity(boolean noGravity) {
        this.noGravity = noGravity;
    }

    public Component getCustomName() {
        return customName;
    }

    public void setCustomName(Component name) {
        customName = name;
    }

    public void setCustomNameVisible(boolean visible) {
        customNameVisible = visible;
    }

    public boolean hasCustomName() {
        return customName != null;
    }

    public Component getName() {
        return customName != null ? customName : Component.translatable(type.getDescriptionId());
    }

    public Component getDisplayName() {
        return getName();
    }

    public boolean isAlive() {
        return !isRemoved();
    }

    public boolean isRemoved() {
        return removalReason != null;
    }

    public void remove(RemovalReason reason) {
        removalReason = reason;
        ejectPassengers();
        stopRiding();
        if (level != null) level.removeEntity(this);
    }

    public void discard() {
        remove(RemovalReason.DISCARDED);
    }

    public void kill() {
        remove(RemovalReason.KILLED);
    }

    public ItemEntity spawnAtLocation(ItemStack stack) {
        return spawnAtLocation(stack, 0.0F);
    }

    /** Drops the stack here; while drops are captured (a death in progress) it is kept for LivingDropsEvent instead. */
    public ItemEntity spawnAtLocation(ItemStack stack, float yOffset) {
        if (stack.isEmpty() || level == null || level.isClientSide()) return null;
        ItemEntity item = new ItemEntity(level, getX(), getY() + yOffset, getZ(), stack);
        if (capturedDrops != null) capturedDrops.add(item);
        else level.addFreshEntity(item);
        return item;
    }

    /** NeoForge: starts (with a collection) or ends (with null) capturing this entity's drops. */
    public Collection<ItemEntity> captureDrops(Collection<ItemEntity> value) {
        Collection<ItemEntity> old = capturedDrops;
        capturedDrops = value;
        return old;
    }

    /** Saves the entity with its type id (and its passengers); false for a passenger, a removed entity or a player. */
    public boolean save(CompoundTag tag) {
        return !isPassenger() && saveAsPassenger(tag);
    }

    public boolean saveAsPassenger(CompoundTag tag) {
        ResourceLocation id = net.minecraft.core.registries.BuiltInRegistries.ENTITY_TYPE.getKey(type);
        if (isRemoved() || id == null || type == EntityType.PLAYER) return false;
        tag.putString("id", id.toString());
        saveWithoutId(tag);
        return true;
    }

    /** Writes the saved state: position, motion, rotation, tags, persistent data, fire, air and passengers. */
    public CompoundTag saveWithoutId(CompoundTag tag) {
        // The keys differ from the game's saves, which hold position, motion and rotation as the
        // lists "Pos", "Motion" and "Rotation". Motion is not saved at all, and CustomName is
        // plain text, not the game's JSON text component. A tag written by the game therefore
        // loads at 0, 0, 0 here.
        tag.putDouble("X", getX());
        tag.putDouble("Y", getY());
        tag.putDouble("Z", getZ());
        tag.putFloat("YRot", yRot);
        tag.putFloat("XRot", xRot);
        tag.putUUID("UUID", uuid);
        if (!persistentData.isEmpty()) tag.put("NeoForgeData", persistentData.copy());
        net.minecraft.nbt.ListTag tagList = new net.minecraft.nbt.ListTag();
        for (String t : tags) tagList.add(net.minecraft.nbt.StringTag.valueOf(t));
        tag.put("Tags", tagList);
        tag.putShort("Fire", (short) remainingFireTicks);
        tag.putShort("Air", (short) airSupply);
        if (ticksFrozen > 0) tag.putInt("TicksFrozen", ticksFrozen);
        if (noGravity) tag.putBoolean("NoGravity", true);
        if (customName != null) tag.putString("CustomName", customName.getString());
        if (!passengers.isEmpty()) {
            net.minecraft.nbt.ListTag riders = new net.minecraft.nbt.ListTag();
            for (Entity p : passengers) {
                CompoundTag rider = new CompoundTag();
                if (p.saveAsPassenger(rider)) riders.add(rider);
            }
            if (!riders.isEmpty()) tag.put("Passengers", riders);
        }
        addAdditionalSaveData(tag);
        return tag;
    }

    public void load(CompoundTag tag) {
        setPos(tag.getDouble("X"), tag.getDouble("Y"), tag.getDouble("Z"));
        yRot = tag.getFloat("YRot");
        xRot = tag.getFloat("XRot");
        if (tag.hasUUID("UUID")) uuid = tag.getUUID("UUID");
        persistentData = tag.getCompound("NeoForgeData").copy();
        tags.clear();
        net.minecraft.nbt.ListTag tagList = tag.getList("Tags", net.minecraft.nbt.Tag.TAG_STRING);
        for (int i = 0; i < tagList.size(); i++) tags.add(tagList.getString(i));
        remainingFireTicks = tag.getShort("Fire");
        if (tag.contains("Air")) airSupply = tag.getShort("Air");
        ticksFrozen = tag.getInt("TicksFrozen");
        noGravity = tag.getBoolean("NoGravity");
        // Reads the name back as literal text, which matches what saveWithoutId writes. A JSON
        // component name saved by the game would show as its raw JSON.
        if (tag.contains("CustomName")) customName = Component.literal(tag.getString("CustomName"));
        readAdditionalSaveData(tag);
    }

    protected void addAdditionalSaveData(CompoundTag tag) {}

    protected void readAdditionalSaveData(CompoundTag tag) {}

    public String toString() {
        return getClass().getSimpleName() + "['" + getName().getString() + "'/" + id + ", x=" + getX() + ", y=" + getY() + ", z=" + getZ() + "]";
    }

    public enum RemovalReason {
        KILLED, DISCARDED, UNLOADED_TO_CHUNK
    }
}
