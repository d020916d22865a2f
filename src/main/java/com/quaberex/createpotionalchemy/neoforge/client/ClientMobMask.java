package com.quaberex.createpotionalchemy.neoforge.client;

import com.quaberex.createpotionalchemy.neoforge.DisguiseSync;
import com.quaberex.createpotionalchemy.neoforge.ModEffects;
import com.quaberex.createpotionalchemy.neoforge.mixin.RabbitJumpAccessor;
import com.quaberex.createpotionalchemy.neoforge.mixin.SheepEatAccessor;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.animal.Chicken;
import net.minecraft.world.entity.animal.Rabbit;
import net.minecraft.world.entity.animal.Sheep;
import net.minecraft.world.entity.animal.frog.Frog;
import net.minecraft.world.entity.monster.EnderMan;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderPlayerEvent;

/**
 * Client-side disguise rendering: a disguised player's own model is replaced by a client-only
 * mob entity, which is kept mirrored to the player each tick.
 * <p>
 * Two parts per disguised player:
 * <ul>
 *   <li><b>Model swap</b> — {@link RenderPlayerEvent.Pre} cancels the player's own render and
 *       draws the mob entity in its place. The mob is never added to the world.</li>
 *   <li><b>Live tick mirror</b> — each client tick the mob copies age, heading, ground state,
 *       pose and animation state from the player, plus species-specific animation drivers.</li>
 * </ul>
 * When the disguise ends the mob is dropped and the normal player render returns.
 */
@EventBusSubscriber(modid = "create_potioneering", value = Dist.CLIENT)
public final class ClientMobMask {
    private ClientMobMask() {
    }

    // Random pools by the environment the player is in.
    private static final EntityType<?>[] LAND_OVERWORLD = {EntityType.ZOMBIE, EntityType.SKELETON,
        EntityType.CREEPER, EntityType.SPIDER, EntityType.HUSK, EntityType.PIGLIN, EntityType.WITCH,
        EntityType.VILLAGER, EntityType.PILLAGER, EntityType.VINDICATOR, EntityType.ENDERMAN,
        EntityType.STRAY, EntityType.CAVE_SPIDER, EntityType.EVOKER,
        EntityType.COW, EntityType.SHEEP, EntityType.PIG, EntityType.WOLF, EntityType.FOX};
    // Only for a player in or under water.
    private static final EntityType<?>[] AQUATIC = {
        EntityType.SQUID, EntityType.GLOW_SQUID, EntityType.COD, EntityType.SALMON,
        EntityType.PUFFERFISH, EntityType.TROPICAL_FISH, EntityType.DOLPHIN, EntityType.DROWNED,
        EntityType.GUARDIAN, EntityType.AXOLOTL, EntityType.TADPOLE};
    private static final EntityType<?>[] LAND_NETHER = {EntityType.ZOMBIFIED_PIGLIN,
        EntityType.PIGLIN, EntityType.PIGLIN_BRUTE, EntityType.HOGLIN, EntityType.MAGMA_CUBE,
        EntityType.BLAZE, EntityType.WITHER_SKELETON, EntityType.STRIDER, EntityType.GHAST,
        EntityType.ENDERMAN};
    /**
     * In the Overworld pool too; the End pool has only two choices.
     */
    private static final EntityType<?>[] LAND_END = {EntityType.ENDERMAN, EntityType.SHULKER};

    /** Mobs never used as a disguise. */
    private static final List<EntityType<?>> UNCOPYABLE = List.of(
        EntityType.ENDER_DRAGON, EntityType.WITHER, EntityType.WARDEN);

    /** What the disguise mob is for: the mob mask, the sheep polymorph, or the wild polymorph. */
    private static final int KIND_MASK = 1;
    /**
     * Kind 0 means no disguise, so kinds start at 1.
     */
    private static final int KIND_SHEEP = 2;
    private static final int KIND_WILD = 3;

    /** A cached disguise mob together with the kind it was built for. */
    private record Disguise(int kind, Entity mask) {
    }

    /** Each disguised player's mob and disguise kind. */
    private static final Map<UUID, Disguise> MASKS = new HashMap<>();

    @SubscribeEvent
    public static void onRenderPlayer(RenderPlayerEvent.Pre event) {
        Player player = event.getEntity();
        int kind = disguiseKind(player);
        if (kind == 0) {
            return;
        }
        Entity mask = maskFor(player, kind);
        if (mask == null) {
            return;
        }
        // Cancelling stops the player model from drawing, so only the mob is shown.
        event.setCanceled(true);

        float partial = event.getPartialTick();
        float bodyYaw = Mth.rotLerp(partial, player.yBodyRotO, player.yBodyRot);
        mask.moveTo(player.getX(), player.getY(), player.getZ(), player.getYRot(), player.getXRot());
        // Position and rotation are set, copied to the old values, then set again, so old and new
        // match and the mob is not lerped from a stale spot.
        mask.setOldPosAndRot();
        mask.moveTo(player.getX(), player.getY(), player.getZ(), player.getYRot(), player.getXRot());
        EntityRenderDispatcher dx = Minecraft.getInstance().getEntityRenderDispatcher();
        // Draw the mob without the dispatcher's shadow.
        dx.setRenderShadow(false);
        dx.render(mask, 0, 0, 0, bodyYaw, partial, event.getPoseStack(),
            event.getMultiBufferSource(), event.getPackedLight());
        // Shadow rendering is turned back on for all other entities drawn after this one.
        dx.setRenderShadow(true);
    }

    /** The cached disguise mob, rebuilt if the disguise kind changed. */
    private static Entity maskFor(Player player, int kind) {
        Disguise current = MASKS.get(player.getUUID());
        // The same mob is reused while the kind holds, keeping its animation state across frames.
        if (current != null && current.kind() == kind) {
            return current.mask();
        }
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null) {
            return null;
        }
        EntityType<?> type = switch (kind) {
            case KIND_SHEEP -> EntityType.SHEEP;
            // Wild type comes from the synced data; if it is null, no mob is made and the player
            // renders normally.
            case KIND_WILD -> DisguiseSync.clientWildType(player);
            default -> chooseDisguise(player, level);
        };
        Entity mask = type == null ? null : type.create(level);
        if (mask == null) {
            return null;
        }
        // A MASK-kind mob stays fixed after its first pick, until the kind changes or the entry is
        // dropped.
        MASKS.put(player.getUUID(), new Disguise(kind, mask));
        return mask;
    }

    /** The mob a worn head suggests, else the nearest living mob within range, else a random
     *  pick for the environment. */
    private static EntityType<?> chooseDisguise(Player player, ClientLevel level) {
        EntityType<?> worn = headDisguise(player);
        if (worn != null) {
            return worn;
        }
        // Only mobs within 10 blocks of the player's box count; the closest by squared distance
        // wins.
        Mob nearest = level.getEntitiesOfClass(Mob.class,
                player.getBoundingBox().inflate(10), mob -> mob.isAlive()
                    && !UNCOPYABLE.contains(mob.getType()))
            .stream().min(Comparator.comparingDouble(player::distanceToSqr)).orElse(null);
        return nearest != null ? nearest.getType() : rollDisguise(player, level);
    }

    /** The mob whose head or skull the player wears, if any. */
    private static EntityType<?> headDisguise(Player player) {
        Item head = player.getItemBySlot(EquipmentSlot.HEAD).getItem();
        EntityType<?> type = null;
        if (head == Items.ZOMBIE_HEAD) {
            type = EntityType.ZOMBIE;
        } else if (head == Items.SKELETON_SKULL) {
            type = EntityType.SKELETON;
        } else if (head == Items.WITHER_SKELETON_SKULL) {
            type = EntityType.WITHER_SKELETON;
        } else if (head == Items.CREEPER_HEAD) {
            type = EntityType.CREEPER;
        } else if (head == Items.PIGLIN_HEAD) {
            type = EntityType.PIGLIN;
        }
        return type != null && !UNCOPYABLE.contains(type) ? type : null;
    }

    /** A random mob for the environment the player is in; aquatic forms are picked only for
     *  someone in or under water. */
    private static EntityType<?> rollDisguise(Player player, ClientLevel level) {
        EntityType<?>[] pool;
        if (player.isInWater() || player.isUnderWater()) {
            pool = AQUATIC;
        } else if (level.dimension() == Level.NETHER) {
            pool = LAND_NETHER;
        } else if (level.dimension() == Level.END) {
            pool = LAND_END;
        } else {
            pool = LAND_OVERWORLD;
        }
        // Each mob in the chosen pool has an equal chance.
        return pool[level.random.nextInt(pool.length)];
    }

    /**
     * Mirrors each disguised player onto their mob once per tick. Entries are dropped when the
     * player is gone, the disguise kind changed, or the mob belongs to another level.
     */
    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) {
            // Without a level every mob is dropped, e.g. when leaving a world.
            MASKS.clear();
            return;
        }
        if (MASKS.isEmpty()) {
            return;
        }
        MASKS.entrySet().removeIf(entry -> {
            Player p = mc.level.getPlayerByUUID(entry.getKey());
            Entity mask = entry.getValue().mask();
            // A mob made in a previous level is dropped after a dimension change; the next render
            // builds a fresh one.
            if (p != null && disguiseKind(p) == entry.getValue().kind() && mask.level() == mc.level) {
                mirror(p, mask);
                return false;
            }
            return true;
        });
    }

    /**
     * What a player is currently disguised as, from the effect or the synced disguise flags;
     * 0 for none.
     */
    private static int disguiseKind(Player player) {
        // The order sets precedence: sheep polymorph over wild polymorph over mob mask. Flag bits
        // 64, 128 and 2 are the synced forms of each.
        if (player.hasEffect(ModEffects.POLYMORPH) || DisguiseSync.clientHas(player, 64)) {
            return KIND_SHEEP;
        }
        if (player.hasEffect(ModEffects.WILD_POLYMORPH) || DisguiseSync.clientHas(player, 128)) {
            return KIND_WILD;
        }
        if (player.hasEffect(ModEffects.MOB_MASK) || DisguiseSync.clientHas(player, 2)) {
            return KIND_MASK;
        }
        return 0;
    }

    /** Copy live state so the mob plays the player's motion and actions. */
    private static void mirror(Player player, Entity mask) {
        // Read before it is overwritten, so a takeoff can be told from an airborne frame.
        boolean maskWasOnGround = mask.onGround();
        // Age is copied because renderers use tickCount for idle animation timing.
        mask.tickCount = player.tickCount;
        mask.setYRot(player.getYRot());
        mask.yRotO = player.yRotO;
        mask.setXRot(player.getXRot());
        mask.xRotO = player.xRotO;
        mask.setOnGround(player.onGround());
        mask.setShiftKeyDown(player.isShiftKeyDown());
        mask.setSprinting(player.isSprinting());
        mask.setSwimming(player.isSwimming());
        mask.setPose(player.getPose());
        if (mask instanceof LivingEntity living) {
            // Body and head turn separately.
            living.yBodyRot = player.yBodyRot;
            living.yBodyRotO = player.yBodyRotO;
            living.yHeadRot = player.yHeadRot;
            living.yHeadRotO = player.yHeadRotO;
            living.setDeltaMovement(player.getDeltaMovement());
            // Drive the limb cycle from the player's own walk animation speed.
            living.walkAnimation.update(player.walkAnimation.speed(), 1.0F);
            // Mirror the attack swing.
            living.attackAnim = player.attackAnim;
            living.oAttackAnim = player.oAttackAnim;
            living.swinging = player.swinging;
        }
        mirrorSpecies(player, mask, maskWasOnGround);
    }

    /** Drive species-specific animation state the generic mirror above doesn't cover. */
    private static void mirrorSpecies(Player player, Entity mask, boolean maskWasOnGround) {
        if (mask instanceof EnderMan enderman) {
            // Sprinting makes the enderman look creepy, via its target.
            if (enderman.isCreepy() != player.isSprinting()) {
                // setTarget is called only on a change, so an unchanged state makes no call.
                enderman.setTarget(player.isSprinting() ? player : null);
            }
            // The synced carried block renders in the mob's hands.
            int carried = DisguiseSync.clientCarriedId(player);
            // Carried id 0 means empty hands.
            enderman.setCarriedBlock(carried == 0 ? null : Block.stateById(carried));
        } else if (mask instanceof Chicken chicken) {
            // Wings spread while airborne and fold on landing; the mob's own aiStep doesn't run,
            // so the flap fields are advanced here.
            chicken.oFlap = chicken.flap;
            chicken.oFlapSpeed = chicken.flapSpeed;
            boolean airborne = !player.onGround() && !player.isInWater();
            // Speed rises 1.2 per tick in the air and falls 0.3 on the ground, clamped to 0..1.
            chicken.flapSpeed = Mth.clamp(chicken.flapSpeed + (airborne ? 4.0F : -1.0F) * 0.3F, 0.0F, 1.0F);
            if (airborne && chicken.flapping < 1.0F) {
                chicken.flapping = 1.0F;
            }
            // flapping decays 10% per tick, but being airborne keeps resetting it to 1.
            chicken.flapping *= 0.9F;
            chicken.flap += chicken.flapping * 2.0F;
        } else if (mask instanceof Rabbit rabbit) {
            // The hop is a timed animation: jumpTicks counts up to the jump duration, and a
            // duration of 0 means no hop is running.
            RabbitJumpAccessor jump = (RabbitJumpAccessor) rabbit;
            int ticks = jump.createPotionAlchemy$jumpTicks();
            int duration = jump.createPotionAlchemy$jumpDuration();
            // Takeoff: the mask was on the ground last tick and the player is now rising.
            boolean tookOff = maskWasOnGround && !player.onGround()
                && player.getDeltaMovement().y > 0;
            // A hop runs only while duration is nonzero and ticks is below it.
            if (duration != 0 && ticks < duration) {
                // Mid-hop: advance the timer.
                jump.createPotionAlchemy$setJumpTicks(ticks + 1);
            } else {
                // Between hops: reset, then start a new hop on takeoff or while walking.
                jump.createPotionAlchemy$setJumpTicks(0);
                jump.createPotionAlchemy$setJumpDuration(0);
                boolean moving = player.onGround() && player.walkAnimation.speed() > 0.06F;
                if (tookOff) {
                    // A takeoff gives a 10-tick hop; a ground walk faster than 0.06 gives an
                    // 8-tick hop.
                    jump.createPotionAlchemy$setJumpDuration(10);
                } else if (moving) {
                    jump.createPotionAlchemy$setJumpDuration(8);
                }
            }
        } else if (mask instanceof Sheep sheep) {
            SheepEatAccessor eat = (SheepEatAccessor) sheep;
            // Start a 40-tick eat animation while the grazing flag is synced, and count it down
            // here since the mob doesn't tick itself.
            if (DisguiseSync.clientHas(player, 256) && eat.createPotionAlchemy$eatAnimationTick() <= 0) {
                eat.createPotionAlchemy$setEatAnimationTick(40);
            }
            if (eat.createPotionAlchemy$eatAnimationTick() > 0) {
                eat.createPotionAlchemy$setEatAnimationTick(eat.createPotionAlchemy$eatAnimationTick() - 1);
            }
        } else if (mask instanceof Frog frog) {
            // A long-jump pose while airborne with horizontal motion, else mirror the player's.
            boolean leaping = !player.onGround() && !player.isInWater()
                && player.getDeltaMovement().horizontalDistanceSqr() > 0.04;
            frog.setPose(leaping ? Pose.LONG_JUMPING : player.getPose());
        }
    }
}
