// Stand-in for Minecraft's Level: keeps block states, block entities and entities in maps.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.ticks.LevelTicks;
import net.neoforged.neoforge.capabilities.BlockCapability;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD = key("overworld");
    public static final ResourceKey<Level> NETHER = key("the_nether");
    public static final ResourceKey<Level> END = key("the_end");

    private final Map<ChunkPos, LevelChunk> chunks = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();
    private final ResourceKey<Level> dimension;
    private final DimensionType dimensionType;
    public final boolean isClientSide;
    /**
     * Seeded with 0, so each level here rolls the same sequence; vanilla seeds a level's random
     * unpredictably.
     */
    public final RandomSource random = RandomSource.create(0L);
    private final GameRules gameRules = new GameRules();
    private final LevelTicks<Block> blockTicks = new LevelTicks<>();
    private final LevelTicks<Fluid> fluidTicks = new LevelTicks<>();
    private final net.minecraft.world.TickRateManager tickRateManager = new net.minecraft.world.TickRateManager();
    /** Weather, 0 (clear) to 1; a server level sets them. */
    protected float rainLevel;
    protected float thunderLevel;
    private final net.minecraft.world.level.lighting.LevelLightEngine lightEngine = new net.minecraft.world.level.lighting.LevelLightEngine();
    private final net.minecraft.world.level.biome.Biome biome = new net.minecraft.world.level.biome.Biome();
    private long gameTime;
    private long dayTime;

    protected Level(ResourceKey<Level> dimension, boolean clientSide) {
        this.dimension = dimension;
        this.isClientSide = clientSide;
        this.dimensionType = dimension.equals(NETHER) ? new DimensionType(false, true) : new DimensionType(!dimension.equals(END), false);
    }

    private static ResourceKey<Level> key(String name) {
        return ResourceKey.create(net.minecraft.core.registries.Registries.DIMENSION, ResourceLocation.withDefaultNamespace(name));
    }

    public net.minecraft.world.damagesource.DamageSources damageSources() {
        return new net.minecraft.world.damagesource.DamageSources();
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public DimensionType dimensionType() {
        return dimensionType;
    }

    public boolean isClientSide() {
        return isClientSide;
    }

    public RandomSource getRandom() {
        return random;
    }

    public GameRules getGameRules() {
        return gameRules;
    }

    public net.minecraft.world.TickRateManager tickRateManager() {
        return tickRateManager;
    }

    public long getGameTime() {
        return gameTime;
    }

    public long getDayTime() {
        return dayTime;
    }

    // (added by H3 for Mob.finalizeSpawn callers) the level's difficulty, NORMAL unless set
    private net.minecraft.world.Difficulty difficulty = net.minecraft.world.Difficulty.NORMAL;

    public net.minecraft.world.Difficulty getDifficulty() {
        return difficulty;
    }

    public net.minecraft.world.DifficultyInstance getCurrentDifficultyAt(BlockPos pos) {
        // Passes zero inhabited time and zero moon brightness; vanilla takes them from the chunk
        // and the moon phase.
        return new net.minecraft.world.DifficultyInstance(getDifficulty(), getDayTime(), 0L, 0.0F);
    }

    /** Advances the level clock (game time and time of day) by one tick. */
    public void tickTime() {
        gameTime++;
        dayTime++;
    }

    public boolean isDay() {
        // Judges by the clock alone: day is ticks 0 to 12999 and 23000 to 23999 of every 24000, so
        // tick 13000 is night; vanilla asks whether sky darkening is under 4, which weather also
        // raises.
        long t = dayTime % 24000L;
        return dimensionType.hasSkyLight() && (t < 13000L || t >= 23000L);
    }

    public boolean isNight() {
        return dimensionType.hasSkyLight() && !isDay();
    }

    public int getMoonPhase() {
        return (int) (dayTime / 24000L % 8L + 8L) % 8;
    }

    public boolean isRaining() {
        return rainLevel > 0.2f;
    }

    public boolean isThundering() {
        return rainLevel * thunderLevel > 0.9f;
    }

    public boolean isRainingAt(BlockPos pos) {
        // Skips vanilla's biome check, so cold and dry places count as raining too.
        return isRaining() && canSeeSky(pos);
    }

    public abstract MinecraftServer getServer();

    public RegistryAccess registryAccess() {
        return RegistryAccess.EMPTY;
    }

    public abstract RecipeManager getRecipeManager();

    // ---- height ----

    public int getMinBuildHeight() {
        // The overworld's -64 bottom and 384 height hold in every dimension here; vanilla reads
        // them from the dimension type, which gives the Nether and the End 0 and 256.
        return -64;
    }

    public int getHeight() {
        return 384;
    }

    public boolean isLoaded(BlockPos pos) {
        // Any position within build height counts; vanilla also needs its chunk to be loaded.
        return !isOutsideBuildHeight(pos);
    }

    // ---- what the renderer reads (no shading, lighting or biomes here) ----

    public float getShade(Direction direction, boolean shade) {
        return 1.0f;
    }

    public net.minecraft.world.level.lighting.LevelLightEngine getLightEngine() {
        return lightEngine;
    }

    public int getBlockTint(BlockPos pos, ColorResolver resolver) {
        return resolver.getColor(biome, pos.getX(), pos.getZ());
    }

    // ---- blocks ----

    public BlockState getBlockState(BlockPos pos) {
        LevelChunk chunk = chunks.get(new ChunkPos(pos));
        return chunk == null ? Blocks.AIR.defaultBlockState() : chunk.getBlockState(pos);
    }

    /** The chunk holding the position (made empty on first use). */
    public LevelChunk getChunkAt(BlockPos pos) {
        return getChunk(pos.getX() >> 4, pos.getZ() >> 4);
    }

    public LevelChunk getChunk(int x, int z) {
        return chunks.computeIfAbsent(new ChunkPos(x, z), p -> new LevelChunk(this, p));
    }

    public BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos.immutable());
    }

    /** Stores the state in its chunk; the old block's onRemove and the new block's onPlace run, then the neighbours hear of it, as in the host. */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        return setBlock(pos, state, flags, 512);
    }

    private boolean setBlock(BlockPos pos, BlockState state, int flags, int recursionLeft) {
        BlockPos key = pos.immutable();
        if (isOutsideBuildHeight(key)) return false;
        boolean moved = (flags & Block.UPDATE_MOVE_BY_PISTON) != 0;
        BlockState old = getChunkAt(key).setBlockState(key, state, moved);
        if (old == null) return false;
        if (!isClientSide) old.onRemove(this, key, state, moved);
        BlockEntity be = blockEntities.get(key);
        if (be != null && (old.getBlock() != state.getBlock() || !state.hasBlockEntity())) {
            be.setRemoved();
            blockEntities.remove(key);
            be = null;
        }
        if (getBlockState(key) != state) return true;
        if (be != null) be.setBlockState(state);
        else if (state.getBlock() instanceof EntityBlock entityBlock) {
            BlockEntity created = entityBlock.newBlockEntity(key, state);
            if (created != null) setBlockEntity(created);
        }
        if (!isClientSide) state.onPlace(this, key, old, moved);
        if ((flags & Block.UPDATE_NEIGHBORS) != 0) updateNeighborsAt(key, state.getBlock());
        if ((flags & Block.UPDATE_KNOWN_SHAPE) == 0 && recursionLeft > 0) updateNeighbourShapes(key, state, flags & ~(Block.UPDATE_NEIGHBORS | Block.UPDATE_SUPPRESS_DROPS), recursionLeft - 1);
        return true;
    }

    /** Lets each neighbour reshape itself to the changed block (updateShape); a neighbour that turns to air is broken. */
    private void updateNeighbourShapes(BlockPos pos, BlockState state, int flags, int recursionLeft) {
        for (Direction d : Direction.values()) {
            BlockPos at = pos.relative(d);
            BlockState neighbour = getBlockState(at);
            if (neighbour.isAir()) continue;
            BlockState reshaped = neighbour.updateShape(d.getOpposite(), state, this, at, pos);
            if (reshaped == neighbour) continue;
            if (reshaped.isAir()) destroyBlock(at, (flags & Block.UPDATE_SUPPRESS_DROPS) == 0, null);
            else setBlock(at, reshaped, flags, recursionLeft);
        }
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        return setBlock(pos, state, Block.UPDATE_ALL);
    }

    /** Tells the six neighbours that the block at the position changed. */
    public void updateNeighborsAt(BlockPos pos, Block changed) {
        for (Direction d : Direction.values()) {
            BlockPos at = pos.relative(d);
            BlockState neighbour = getBlockState(at);
            // Neighbours hear at once, in DOWN, UP, NORTH, SOUTH, WEST, EAST order; vanilla queues
            // them in west, east, down, up, north, south order.
            if (!neighbour.isAir()) neighbour.handleNeighborChanged(this, at, changed, pos, false);
        }
    }

    public void setBlockEntity(BlockEntity be) {
        be.setLevel(this);
        be.clearRemoved();
        blockEntities.put(be.getBlockPos(), be);
    }

    public void removeBlockEntity(BlockPos pos) {
        BlockEntity be = blockEntities.remove(pos.immutable());
        if (be != null) be.setRemoved();
    }

    public boolean removeBlock(BlockPos pos, boolean isMoving) {
        return setBlock(pos, getFluidState(pos).createLegacyBlock(), Block.UPDATE_ALL | (isMoving ? Block.UPDATE_MOVE_BY_PISTON : 0));
    }

    public boolean destroyBlock(BlockPos pos, boolean drop) {
        return destroyBlock(pos, drop, null);
    }

    public boolean destroyBlock(BlockPos pos, boolean drop, Entity breaker) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) return false;
        if (drop) Block.dropResources(state, this, pos, getBlockEntity(pos), breaker, net.minecraft.world.item.ItemStack.EMPTY);
        return setBlock(pos, getFluidState(pos).createLegacyBlock(), Block.UPDATE_ALL);
    }

    /** True when no block stands above the position, up to the build limit. */
    public boolean canSeeSky(BlockPos pos) {
        // Any non-air block counts as cover, glass and leaves included; vanilla asks whether full
        // sky light reaches the spot.
        for (int y = pos.getY() + 1; y < getMinBuildHeight() + getHeight(); y++)
            if (!getBlockState(new BlockPos(pos.getX(), y, pos.getZ())).isAir()) return false;
        return true;
    }

    /** Sky light (less the darkening) or the light the block itself gives, whichever is brighter. */
    public int getRawBrightness(BlockPos pos, int darkening) {
        int sky = dimensionType.hasSkyLight() && canSeeSky(pos) ? 15 - darkening : 0;
        // Block light is only the block's own emission, not light spread from nearby sources as in
        // vanilla; air beside a torch under a roof at night gives 0.
        return Math.max(Math.max(sky, 0), getBlockState(pos).getLightEmission());
    }

    public int getMaxLocalRawBrightness(BlockPos pos) {
        // The darkening jumps between 0 and 11 as isDay flips; vanilla's changes gradually over
        // dusk and dawn.
        return getRawBrightness(pos, isDay() ? 0 : 11);
    }

    public int getSignal(BlockPos pos, Direction direction) {
        // Reads only the block's own signal; vanilla also lets a solid block pass on strong power
        // it gets from its neighbours.
        return getBlockState(pos).getSignal(this, pos, direction);
    }

    public boolean hasNeighborSignal(BlockPos pos) {
        return getBestNeighborSignal(pos) > 0;
    }

    public int getBestNeighborSignal(BlockPos pos) {
        int best = 0;
        for (Direction d : Direction.values()) best = Math.max(best, getSignal(pos.relative(d), d));
        return best;
    }

    public boolean noCollision(Entity entity) {
        return noCollision(entity, entity.getBoundingBox());
    }

    /** True when no block's collision shape (as the entity sees it) overlaps the box. */
    public boolean noCollision(Entity entity, AABB box) {
        // Only blocks within the box's own block range are checked, so a fence just below the box
        // is missed although its collision is 1.5 tall; vanilla widens the range and also counts
        // the world border and entities such as boats.
        for (BlockPos p : BlockPos.betweenClosed(BlockPos.containing(box.minX, box.minY, box.minZ), BlockPos.containing(box.maxX, box.maxY, box.maxZ))) {
            BlockState state = getBlockState(p);
            if (state.isAir()) continue;
            for (AABB part : state.getCollisionShape(this, p, entity == null ? CollisionContext.empty() : CollisionContext.of(entity)).toAabbs())
                if (part.move(p).intersects(box)) return false;
        }
        return true;
    }

    /** Calls entityInside of every block the entity's box is in (the host does this as the entity moves). */
    public void checkInsideBlocks(Entity entity) {
        AABB box = entity.getBoundingBox().deflate(1.0E-7);
        for (BlockPos p : BlockPos.betweenClosed(BlockPos.containing(box.minX, box.minY, box.minZ), BlockPos.containing(box.maxX, box.maxY, box.maxZ))) {
            BlockState state = getBlockState(p);
            if (!state.isAir()) state.entityInside(this, p, entity);
            if (entity.isRemoved()) return;
        }
    }

    // ---- ticks ----

    public void scheduleTick(BlockPos pos, Block block, int delay) {
        blockTicks.schedule(pos, block, gameTime + delay);
    }

    public void scheduleTick(BlockPos pos, Fluid fluid, int delay) {
        fluidTicks.schedule(pos, fluid, gameTime + delay);
    }

    public LevelTicks<Block> getBlockTicks() {
        return blockTicks;
    }

    /** Runs the block and fluid ticks that are due (a server level's part of a tick). */
    public void runScheduledTicks() {
        if (!(this instanceof ServerLevel server)) return;
        blockTicks.tick(gameTime, (pos, block) -> {
            BlockState state = getBlockState(pos);
            if (state.is(block)) state.tick(server, pos, random);
        });
        fluidTicks.tick(gameTime, (pos, fluid) -> {
            FluidState state = getFluidState(pos);
            if (state.is(fluid)) state.tick(this, pos);
        });
    }

    /** Ticks every block entity through the ticker its block hands out. */
    public void tickBlockEntities() {
        for (BlockEntity be : new ArrayList<>(blockEntities.values())) {
            if (be.isRemoved() || blockEntities.get(be.getBlockPos()) != be) continue;
            BlockState state = getBlockState(be.getBlockPos());
            if (state.getBlock() instanceof EntityBlock entityBlock) tickBlockEntity(entityBlock, state, be, be.getType());
        }
    }

    @SuppressWarnings("unchecked")
    private <T extends BlockEntity> void tickBlockEntity(EntityBlock block, BlockState state, BlockEntity be, BlockEntityType<T> type) {
        BlockEntityTicker<T> ticker = block.getTicker(this, state, type);
        if (ticker != null) ticker.tick(this, be.getBlockPos(), state, (T) be);
    }

    // ---- what only shows to players (sound, particles, block cracks): accepted, nothing happens ----

    public void playSound(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {}

    public void playSound(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {}

    public void playLocalSound(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch, boolean distanceDelay) {}

    public void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {}

    public void levelEvent(int type, BlockPos pos, int data) {}

    public void gameEvent(Entity source, Holder<GameEvent> event, Vec3 pos) {}

    public void gameEvent(Entity source, Holder<GameEvent> event, BlockPos pos) {}

    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {}

    public void setBlocksDirty(BlockPos pos, BlockState oldState, BlockState newState) {}

    public void destroyBlockProgress(int breakerId, BlockPos pos, int progress) {}

    public void broadcastEntityEvent(Entity entity, byte event) {}

    /** Tells comparators next to the block that its output changed (no comparators are kept here). */
    public void updateNeighbourForOutputSignal(BlockPos pos, Block block) {}

    // ---- explosions ----

    public Explosion explode(Entity source, double x, double y, double z, float radius, ExplosionInteraction interaction) {
        return explode(source, x, y, z, radius, false, interaction);
    }

    /** Damages and pushes the entities around, and breaks the blocks in reach unless the interaction keeps them. */
    public Explosion explode(Entity source, double x, double y, double z, float radius, boolean fire, ExplosionInteraction interaction) {
        // DESTROY_WITH_DECAY is never chosen, so every broken block drops; under vanilla's default
        // rules, block and mob blasts drop each block with chance 1/radius, and TNT drops them
        // all.
        Explosion.BlockInteraction blocks = switch (interaction) {
            case NONE -> Explosion.BlockInteraction.KEEP;
            case MOB -> gameRules.getBoolean(GameRules.RULE_MOBGRIEFING) ? Explosion.BlockInteraction.DESTROY : Explosion.BlockInteraction.KEEP;
            case TRIGGER -> Explosion.BlockInteraction.TRIGGER_BLOCK;
            default -> Explosion.BlockInteraction.DESTROY;
        };
        Explosion explosion = new Explosion(this, source, x, y, z, radius, fire, blocks);
        if (!isClientSide) {
            explosion.explode();
            explosion.finalizeExplosion(true);
        }
        return explosion;
    }

    public enum ExplosionInteraction {
        NONE, BLOCK, MOB, TNT, TRIGGER
    }

    // ---- capabilities (NeoForge) ----

    public <T, C> T getCapability(BlockCapability<T, C> capability, BlockPos pos, C context) {
        return capability.getCapability(this, pos, context);
    }

    // ---- entities ----

    /** Adds the entity unless an EntityJoinLevelEvent listener cancels it. */
    public boolean addFreshEntity(Entity entity) {
        if (entities.contains(entity)) return false;
        entity.setLevel(this);
        if (net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.entity.EntityJoinLevelEvent(entity, this)).isCanceled()) return false;
        entities.add(entity);
        return true;
    }

    /** Takes an entity off the level's list, telling EntityLeaveLevelEvent listeners. */
    public void removeEntity(Entity entity) {
        if (entities.remove(entity)) net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent(entity, this));
    }

    public List<Entity> getAllEntities() {
        return List.copyOf(entities);
    }

    public Entity getEntity(int id) {
        for (Entity e : entities) if (e.getId() == id) return e;
        return null;
    }

    public List<? extends Player> players() {
        List<Player> out = new ArrayList<>();
        for (Entity e : entities) if (e instanceof Player p) out.add(p);
        return out;
    }

    public Player getPlayerByUUID(UUID uuid) {
        for (Player p : players()) if (p.getUUID().equals(uuid)) return p;
        return null;
    }

    public Player getNearestPlayer(Entity entity, double maxDistance) {
        return getNearestPlayer(entity.getX(), entity.getY(), entity.getZ(), maxDistance, false);
    }

    /** The nearest player within the distance (any distance when negative); creative and spectator players count unless the flag asks otherwise. */
    public Player getNearestPlayer(double x, double y, double z, double maxDistance, boolean creativeCounts) {
        // The flag is ignored and every player counts, spectators included; vanilla always skips
        // spectators and, with the flag set, creative players as well.
        Player best = null;
        double bestDist = -1;
        for (Player p : players()) {
            double d = p.distanceToSqr(x, y, z);
            if ((maxDistance < 0 || d < maxDistance * maxDistance) && (best == null || d < bestDist)) {
                best = p;
                bestDist = d;
            }
        }
        return best;
    }

    /** True when a living, non-spectator player is within the distance (any distance when negative). */
    public boolean hasNearbyAlivePlayer(double x, double y, double z, double distance) {
        for (Player p : players())
            if (p.isAlive() && !p.isSpectator() && (distance < 0 || p.distanceToSqr(x, y, z) < distance * distance)) return true;
        return false;
    }

    /** The entity of the class in the box nearest the point that passes the conditions as seen from the source. */
    public <T extends net.minecraft.world.entity.LivingEntity> T getNearestEntity(Class<? extends T> type,
            net.minecraft.world.entity.ai.targeting.TargetingConditions conditions, net.minecraft.world.entity.LivingEntity source,
            double x, double y, double z, AABB box) {
        T best = null;
        double bestDist = Double.MAX_VALUE;
        for (T e : getEntitiesOfClass(type, box, e -> true)) {
            if (!conditions.test(source, e)) continue;
            double d = e.distanceToSqr(x, y, z);
            if (d < bestDist) {
                bestDist = d;
                best = e;
            }
        }
        return best;
    }

    public List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : entities) if (e != except && e.getBoundingBox().intersects(box) && filter.test(e)) out.add(e);
        return out;
    }

    public List<Entity> getEntities(Entity except, AABB box) {
        return getEntities(except, box, e -> true);
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<? extends T> type, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : entities) if (type.isInstance(e) && e.getBoundingBox().intersects(box) && filter.test(type.cast(e))) out.add(type.cast(e));
        return out;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
        return getEntitiesOfClass(type, box, e -> true);
    }
}
