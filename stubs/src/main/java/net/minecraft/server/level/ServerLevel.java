// Stand-in for Minecraft's ServerLevel: the server side of a level, with its data storage and entity lookups by UUID.
// Particles sent to players are accepted and not drawn.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.level.storage.DimensionDataStorage;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage = new DimensionDataStorage();
    private final ServerChunkCache chunkSource = new ServerChunkCache();
    private BlockPos sharedSpawnPos = BlockPos.ZERO;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false);
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public RecipeManager getRecipeManager() {
        return server.getRecipeManager();
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    /** The level's part of a server tick: clock, due block and fluid ticks, entities (each between NeoForge's
     *  entity tick events; a cancelled Pre skips it), then block entities. */
    public void tick(BooleanSupplier hasTimeLeft) {
        tickTime();
        runScheduledTicks();
        for (Entity entity : getAllEntities()) {
            if (entity.isRemoved()) continue;
            if (NeoForge.EVENT_BUS.post(new EntityTickEvent.Pre(entity)).isCanceled()) continue;
            entity.tick();
            if (!entity.isRemoved()) checkInsideBlocks(entity);
            NeoForge.EVENT_BUS.post(new EntityTickEvent.Post(entity));
        }
        tickBlockEntities();
    }

    public ServerChunkCache getChunkSource() {
        return chunkSource;
    }

    public List<ServerPlayer> players() {
        // A fresh list on each call, unlike Minecraft, which returns the level's own list.
        List<ServerPlayer> out = new ArrayList<>();
        for (Entity e : getAllEntities()) if (e instanceof ServerPlayer p) out.add(p);
        return out;
    }

    public Entity getEntity(UUID uuid) {
        for (Entity e : getAllEntities()) if (e.getUUID().equals(uuid)) return e;
        return null;
    }

    public <T extends Entity> List<T> getEntities(EntityTypeTest<Entity, T> test, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : getAllEntities()) {
            T cast = test.tryCast(e);
            if (cast != null && filter.test(cast)) out.add(cast);
        }
        return out;
    }

    /** Adds the entity; as the game's entity tracking does, every player of the level starts tracking it
     *  (PlayerEvent.StartTracking), and a player that joins starts tracking each entity already there. */
    @Override
    public boolean addFreshEntity(Entity entity) {
        if (!super.addFreshEntity(entity)) return false;
        for (net.minecraft.world.entity.player.Player p : players()) {
            if (p != entity) NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.entity.player.PlayerEvent.StartTracking(p, entity));
        }
        if (entity instanceof net.minecraft.world.entity.player.Player joined) {
            for (Entity e : getAllEntities()) {
                if (e != joined) NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.entity.player.PlayerEvent.StartTracking(joined, e));
            }
        }
        return true;
    }

    /** Adds the entity and every entity riding it. */
    public void addFreshEntityWithPassengers(Entity entity) {
        addFreshEntity(entity);
        for (Entity passenger : entity.getPassengers()) addFreshEntityWithPassengers(passenger);
    }

    /** Where players spawn: the position set for the level, the origin until then. */
    public BlockPos getSharedSpawnPos() {
        return sharedSpawnPos;
    }

    /** Raids are not run on this server, so no position is in one. */
    public net.minecraft.world.entity.raid.Raid getRaidAt(BlockPos pos) {
        return null;
    }

    /** Sends particles to the level's players; returns how many players they were sent to. Nothing is drawn. */
    public <T extends ParticleOptions> int sendParticles(T particle, double x, double y, double z, int count,
                                                          double dx, double dy, double dz, double speed) {
        // Counts every player of the level with no distance check; Minecraft counts only players
        // in range.
        return players().size();
    }

    public <T extends ParticleOptions> boolean sendParticles(ServerPlayer player, T particle, boolean longDistance, double x, double y, double z,
                                                              int count, double dx, double dy, double dz, double speed) {
        return player.level() == this;
    }
}
