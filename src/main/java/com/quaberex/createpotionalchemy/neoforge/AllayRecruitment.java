/*
 * Recruits dancing allays on the server. A main-hand bell or note block click, or a main-hand
 * instrument use, finds every living, dancing allay near the source that is not already being
 * recruited, freezes its AI and gravity, and queues a Recruiting entry. After each server tick,
 * every entry is advanced one step along a 60-tick rising spiral that sends particles and progress
 * packets to tracking clients. At the end the allay is recorded for its recruiter and discarded.
 * BUSY holds the UUIDs of queued allays so none is queued twice, and PENDING gathers per-recruiter
 * tallies that are sent as one toast packet at the end of the same tick.
 */
package com.quaberex.createpotionalchemy.neoforge;

import com.quaberex.createpotionalchemy.courier.net.AllayRecruitFxPacket;
import com.quaberex.createpotionalchemy.courier.net.AllayRecruitedToastPacket;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.animal.allay.Allay;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.InstrumentItem;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BellBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.NoteBlock;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

public final class AllayRecruitment {

    /**
     * Inflates the source block's box on every side, so the search spans a 21 by 21 by 21 block
     * cube around it.
     */
    private static final double RECRUIT_RADIUS = 10.0;
    /** Ticks for the full sequence. */
    private static final int DURATION = 60;

    /**
     * Entries leave only through onServerTick when advance returns false, and BUSY must be updated
     * at the same time.
     */
    private static final List<Recruiting> ACTIVE = new ArrayList<>();
    /**
     * UUIDs of allays that currently have an entry in ACTIVE.
     */
    private static final Set<UUID> BUSY = new HashSet<>();
    /** One toast per recruiter per server tick, even if several allays join at once. */
    private static final Map<UUID, Tally> PENDING = new HashMap<>();

    private AllayRecruitment() {}

    /** Starts recruiting every dancing allay around a music source for the given player. */
    public static void onMusicNear(Level level, BlockPos source, Player player) {
        if (!(level instanceof ServerLevel serverLevel) || !(player instanceof ServerPlayer recruiter)) {
            return;
        }
        // Top centre of the source block; the spiral orbits this point and rises from it.
        Vec3 center = new Vec3(source.getX() + 0.5, source.getY() + 1.0, source.getZ() + 0.5);
        AABB area = new AABB(source).inflate(RECRUIT_RADIUS);
        List<Allay> dancers = serverLevel.getEntitiesOfClass(Allay.class, area,
                a -> a.isAlive() && a.isDancing() && !BUSY.contains(a.getUUID()));
        for (Allay allay : dancers) {
            // Freezing AI, gravity and motion leaves advance as the only thing moving the allay.
            allay.setNoAi(true);
            allay.setNoGravity(true);
            allay.setDeltaMovement(Vec3.ZERO);
            BUSY.add(allay.getUUID());
            ACTIVE.add(new Recruiting(serverLevel, allay, center, recruiter.getUUID()));
        }
    }

    /** Bells and note blocks right-clicked with the main hand count as music. */
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (event.getLevel().isClientSide || event.getHand() != InteractionHand.MAIN_HAND) {
            return;
        }
        Block block = event.getLevel().getBlockState(event.getPos()).getBlock();
        if (block instanceof BellBlock || block instanceof NoteBlock) {
            onMusicNear(event.getLevel(), event.getPos(), event.getEntity());
        }
    }

    /** Playing an instrument item with the main hand counts as music at the player's position. */
    public static void onUseInstrument(PlayerInteractEvent.RightClickItem event) {
        if (event.getLevel().isClientSide || event.getHand() != InteractionHand.MAIN_HAND) {
            return;
        }
        if (event.getItemStack().getItem() instanceof InstrumentItem) {
            onMusicNear(event.getLevel(), event.getEntity().blockPosition(), event.getEntity());
        }
    }

    /**
     * Entries are advanced before the flush, so tallies that finish adds to PENDING are sent in
     * the same tick. A recruiter who is offline at flush time gets no toast, and the tally is
     * still cleared.
     */
    public static void onServerTick(ServerTickEvent.Post event) {
        if (ACTIVE.isEmpty()) {
            return;
        }
        Iterator<Recruiting> it = ACTIVE.iterator();
        while (it.hasNext()) {
            Recruiting r = it.next();
            if (!advance(r)) {
                // Frees the UUID so a cancelled allay that is still alive can be recruited again
                // later.
                BUSY.remove(r.allay.getUUID());
                it.remove();
            }
        }
        if (!PENDING.isEmpty()) {
            MinecraftServer server = event.getServer();
            for (Map.Entry<UUID, Tally> e : PENDING.entrySet()) {
                ServerPlayer recruiter = server.getPlayerList().getPlayer(e.getKey());
                if (recruiter != null) {
                    PacketDistributor.sendToPlayer(recruiter,
                            new AllayRecruitedToastPacket(e.getValue().lastName, e.getValue().count));
                }
            }
            PENDING.clear();
        }
    }

    /** One tick of the recruit spiral: lift, spin, sparkle, broadcast. @return false once finished or cancelled. */
    private static boolean advance(Recruiting r) {
        Allay allay = r.allay;
        // The sequence is cancelled if the allay dies or moves to another level; clearFx stops the
        // client FX and restores AI and gravity.
        if (!allay.isAlive() || allay.level() != r.level) {
            clearFx(r);
            return false;
        }
        r.ticks++;
        // At tick 30, progress is 0.5, so the radius is 1.5 * 0.5 + 0.24 = 0.99 and the height is
        // centre + 1.0. At tick 60 it reaches 0.24 and + 2.0.
        float progress = Math.min(1.0f, r.ticks / (float) DURATION);

        // Set every tick so the allay is not blocked by collisions while setPos moves it.
        allay.noPhysics = true;
        // Advances 0.375 radians per tick, so 60 ticks give 22.5 radians, about 3.6 turns.
        double angle = r.ticks * 0.375;
        double radius = 1.5 * (1.0 - progress) + 0.24;       // spiral tightens as progress grows
        double x = r.center.x + Math.cos(angle) * radius;
        double z = r.center.z + Math.sin(angle) * radius;
        double y = r.center.y + 2.0 * progress;
        allay.setDeltaMovement(Vec3.ZERO);
        allay.setPos(x, y, z);
        allay.setYRot((float) Math.toDegrees(-angle));

        // Hearts appear on even ticks only, which is 30 over a full sequence.
        if (r.ticks % 2 == 0) {
            r.level.sendParticles(ParticleTypes.HEART, x, y + 0.4, z, 1, 0.2, 0.2, 0.2, 0.0);
        }
        // Random velocity colors each note differently.
        r.level.sendParticles(ParticleTypes.NOTE, x, y + 0.6, z, 0,
                allay.getRandom().nextDouble(), 0.0, 0.0, 1.0);

        broadcastFx(r, progress);

        // On the final tick, finish records and removes the allay, and false drops the entry.
        if (r.ticks >= DURATION) {
            finish(r);
            return false;
        }
        return true;
    }

    private static void finish(Recruiting r) {
        Allay allay = r.allay;
        r.level.playSound(null, allay.getX(), allay.getY(), allay.getZ(),
                SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 1.0f, 1.0f);
        r.level.sendParticles(ParticleTypes.HEART, allay.getX(), allay.getY() + 0.5, allay.getZ(),
                4, 0.3, 0.3, 0.3, 0.0);

        // The recruiter is looked up by UUID. If they are offline the allay is still discarded but
        // is not recorded or tallied.
        ServerPlayer recruiter = r.level.getServer().getPlayerList().getPlayer(r.recruiterId);
        if (recruiter != null) {
            // Allays without a custom name are recorded and shown as "Allay".
            String name = allay.hasCustomName() ? allay.getCustomName().getString() : "Allay";
            RecruitedAllays.recruit(recruiter, allay.getUUID(), name);
            PENDING.computeIfAbsent(r.recruiterId, k -> new Tally()).add(name);
        }

        // progress 1 -> clients stop the FX
        broadcastFx(r, 1.0f);
        // Discarded only after the final FX packet, because that broadcast targets players still
        // tracking the entity.
        allay.discard();
    }

    private static void broadcastFx(Recruiting r, float progress) {
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(r.allay,
                new AllayRecruitFxPacket(r.allay.getId(), progress));
    }

    /**
     * Progress 1.0 is the signal that makes clients stop the FX.
     */
    private static void clearFx(Recruiting r) {
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(r.allay,
                new AllayRecruitFxPacket(r.allay.getId(), 1.0f));
        if (r.allay.isAlive()) {
            r.allay.setNoAi(false);
            r.allay.setNoGravity(false);
        }
    }

    /**
     * Per-recruiter total for one tick. For example, if three allays finish in the same tick,
     * count is 3 and lastName is the third allay's name.
     */
    private static final class Tally {
        private int count;
        private String lastName = "Allay";

        private void add(String name) {
            count++;
            lastName = name;
        }
    }

    /**
     * Per-allay sequence state. ticks starts at 0 and is incremented before use, so the first
     * spiral frame is tick 1.
     */
    private static final class Recruiting {
        private final ServerLevel level;
        private final Allay allay;
        private final Vec3 center;
        private final UUID recruiterId;
        private int ticks;

        private Recruiting(ServerLevel level, Allay allay, Vec3 center, UUID recruiterId) {
            this.level = level;
            this.allay = allay;
            this.center = center;
            this.recruiterId = recruiterId;
        }
    }
}
