/*
 * Gives a polymorphed player the traits of the mob it is disguised as. `tick` runs once per player
 * tick, and hooks cover item use, locked use and block use. `species` works out the disguise from
 * the active effect, the stored wild type or, on the client, the synced mirror, and every other
 * method branches on that result. Per-player state (kit species, cooldown end ticks, fuse count,
 * sprint flag, carried block id) lives in the player's PersistentData, and `clear` wipes it
 * together with the four transient attribute modifiers. World-changing actions run only on a
 * ServerLevel, while client calls still report whether a use was consumed.
 */
package com.quaberex.createpotionalchemy.neoforge;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Species quirks while POLYMORPH/WILD_POLYMORPH is active. Movement speed follows
 * the disguised mob's default base speed through a transient modifier
 * (mult = mobSpeed/0.23-1); jump, knockback resistance and safe fall distance
 * are adjusted per species the same way.
 */
public final class PolymorphAbilities {

    /** Sheep grazing cooldown — PersistentData value is the game tick it lifts at. */
    public static final String GRAZE_UNTIL = "create_potioneering_poly_graze";

    /** Enderman carry: the held block's flat state id; 0 = empty-handed. */
    public static final String CARRIED_STATE = "create_potioneering_poly_carried";

    // --- server-side state in PersistentData -----------------------------
    private static final String KIT_SPECIES = "create_potioneering_poly_kit";
    /**
     * Each cooldown key holds the game tick at which the cooldown ends and is compared with
     * level.getGameTime(). A missing key reads as 0, which means no cooldown.
     */
    private static final String FIREBALL_CD = "create_potioneering_poly_fireball_cd";
    private static final String CARRY_CD = "create_potioneering_poly_carry_cd";
    /**
     * Counts consecutive sneaking ticks while disguised as a creeper.
     */
    private static final String FUSE_TICKS = "create_potioneering_poly_fuse";
    private static final String RAM_CD = "create_potioneering_poly_ram_cd";
    /**
     * Holds last tick's sprint state so the enderman scream can detect the start of a sprint.
     */
    private static final String SPRINTING = "create_potioneering_poly_sprint";
    /**
     * At 20 ticks per second this is 1.5 seconds.
     */
    private static final int FUSE_LENGTH = 30; // ticks shift-held → boom

    // Normal vanilla mob speed — the 0 point of the speedMultiplierFor tables.
    private static final double NORMAL_MOB_SPEED = 0.23;

    /**
     * Fixed ids let syncModifier and clear find and replace this class's own modifiers without
     * touching other modifiers on the same attributes.
     */
    private static final ResourceLocation SPEED_ID = id("polymorph_speed");
    private static final ResourceLocation JUMP_ID = id("polymorph_jump");
    private static final ResourceLocation KNOCKBACK_ID = id("polymorph_knockback");
    private static final ResourceLocation SAFE_FALL_ID = id("polymorph_safe_fall");

    private PolymorphAbilities() {}

    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("create_potioneering", path);
    }

    /** The currently disguised mob, or null (not polymorphed / wild without type). */
    public static net.minecraft.world.entity.EntityType<?> species(Player player) {
        // POLYMORPH is checked first, so it means sheep even when WILD_POLYMORPH is also active.
        if (player.hasEffect(ModEffects.POLYMORPH)) return net.minecraft.world.entity.EntityType.SHEEP;
        if (player.hasEffect(ModEffects.WILD_POLYMORPH)) {
            var data = player.getPersistentData();
            String stored = data.getString("create_potioneering_poly_wild_type");
            // An empty string, which is also what getString gives for a missing key, means no
            // stored type. On the server that ends in null, so tick strips the kit.
            if (!stored.isEmpty()) {
                return net.minecraft.core.registries.BuiltInRegistries.ENTITY_TYPE
                        .get(net.minecraft.resources.ResourceLocation.parse(stored));
            }
            // On the client, with no stored type, the type mirrored by DisguiseSync is used
            // instead.
            if (player.level().isClientSide) {
                return DisguiseSync.clientWildType(player);
            }
        }
        return null;
    }

    /** Per player tick while disguised; world-changing effects gate server-side inside. */
    public static void tick(Player player) {
        var species = species(player);
        // Runs every tick when not disguised; clear returns at once when no kit is recorded, so
        // this stays cheap.
        if (species == null) {
            clear(player);
            return;
        }
        var data = player.getPersistentData();
        String key = net.minecraft.core.registries.BuiltInRegistries.ENTITY_TYPE
                .getKey(species).toString();
        // A mismatch means the first tick of a disguise or a new species. clear must run before
        // putString, because clear removes KIT_SPECIES and would otherwise erase the new key.
        if (!key.equals(data.getString(KIT_SPECIES))) {
            clear(player); // species changed via re-cast
            data.putString(KIT_SPECIES, key);
            // Re-size the hitbox to the new species.
            player.refreshDimensions();
        }

        // Runs every tick; syncModifier leaves unchanged amounts alone, so a steady disguise does
        // no attribute work.
        applyAttributes(player, species);

        if (species == net.minecraft.world.entity.EntityType.CHICKEN) {
            // With a 60-tick duration, topUp re-applies slow falling whenever fewer than 30 ticks
            // remain, so it never runs out.
            topUp(player, MobEffects.SLOW_FALLING, 60, 0);
        } else if (species == net.minecraft.world.entity.EntityType.BLAZE) {
            // Fire ticks are zeroed every tick, so burning never lasts past one tick.
            player.setRemainingFireTicks(0);
            topUp(player, MobEffects.FIRE_RESISTANCE, 60, 0);
        } else if (species == net.minecraft.world.entity.EntityType.ZOMBIE) {
            // Refilling air every tick means the player never drowns.
            player.setAirSupply(player.getMaxAirSupply());
        } else if (species == net.minecraft.world.entity.EntityType.ENDERMAN) {
            player.setAirSupply(player.getMaxAirSupply());
            endermanScream(player);
        } else if (species == net.minecraft.world.entity.EntityType.ARMADILLO
                && player.isShiftKeyDown()) {
            // Rolled up: resistance-backed (attribute sync above sees sneaking).
            topUp(player, MobEffects.DAMAGE_RESISTANCE, 20, 1);
        } else if (species == net.minecraft.world.entity.EntityType.CREEPER) {
            creeperFuse(player);
        } else if (species == net.minecraft.world.entity.EntityType.GOAT) {
            goatRam(player);
        }
    }

    /** Goat: sprinting into a mob headbutts the nearest one (proximity check). */
    private static void goatRam(Player player) {
        // Only the server applies damage and sound.
        if (!(player.level() instanceof net.minecraft.server.level.ServerLevel level)) return;
        if (!player.isSprinting()) return;
        // A squared horizontal movement below 0.01 means moving slower than 0.1 blocks per tick.
        if (player.getKnownMovement().horizontalDistanceSqr() < 0.01) return; // not actually moving
        var data = player.getPersistentData();
        long now = level.getGameTime();
        if (data.getLong(RAM_CD) > now) return;
        net.minecraft.world.entity.LivingEntity target = null;
        double best = Double.MAX_VALUE;
        // Searches the player's box grown by 0.4 blocks on each side, skipping the player, dead
        // entities and allies.
        for (var e : level.getEntitiesOfClass(net.minecraft.world.entity.LivingEntity.class,
                player.getBoundingBox().inflate(0.4),
                e -> e != player && e.isAlive() && !e.isAlliedTo(player))) {
            // Squared distance is enough to pick the nearest one.
            double d = e.distanceToSqr(player);
            if (d < best) {
                best = d;
                target = e;
            }
        }
        if (target == null) return;
        // The 30-tick cooldown is set only once a target is found, so sprinting without contact
        // keeps checking every tick.
        data.putLong(RAM_CD, now + 30);
        target.hurt(player.damageSources().playerAttack(player), 2.0f);
        // LivingEntity.knockback pushes opposite to the given vector, so passing target-to-player
        // drives the target away from the player.
        target.knockback(2.2, player.getX() - target.getX(), player.getZ() - target.getZ());
        // Marking the target makes the server send its new velocity to clients.
        target.hurtMarked = true;
        level.playSound(null, player.blockPosition(), net.minecraft.sounds.SoundEvents.GOAT_RAM_IMPACT,
                net.minecraft.sounds.SoundSource.PLAYERS, 1.0f, 1.0f);
    }

    /** Enderman scream: the stare sound plays on the first tick of each sprint. */
    private static void endermanScream(Player player) {
        if (!(player.level() instanceof net.minecraft.server.level.ServerLevel level)) return;
        var data = player.getPersistentData();
        boolean sprinting = player.isSprinting();
        if (sprinting && !data.getBoolean(SPRINTING)) {
            level.playSound(null, player.blockPosition(), net.minecraft.sounds.SoundEvents.ENDERMAN_STARE,
                    net.minecraft.sounds.SoundSource.HOSTILE, 2.5f, 1.0f);
        }
        data.putBoolean(SPRINTING, sprinting);
    }

    /** Speed follows the disguised mob's base movement speed (mobSpeed/0.23-1 as a
     *  total multiplier); jump, knockback resistance and safe fall per species. */
    private static void applyAttributes(Player player, net.minecraft.world.entity.EntityType<?> species) {
        double mult = speedMultiplierFor(species);
        double extraJump = 0.0;
        double extraKb = 0.0;
        double safeFall = 0.0;
        // Only one branch matches. Any value left at 0.0 makes syncModifier remove that modifier,
        // so switching to a species without the trait clears it.
        if (species == net.minecraft.world.entity.EntityType.RABBIT) {
            extraJump += 0.2;
            safeFall = 4.0;
        } else if (species == net.minecraft.world.entity.EntityType.GOAT) {
            extraJump += 0.28;
            safeFall = 10.0;
        } else if (species == net.minecraft.world.entity.EntityType.FROG) {
            extraJump += 0.14;
            safeFall = 6.0;
        } else if (species == net.minecraft.world.entity.EntityType.COW) {
            extraKb = 1.0;        // cow: knockback resistance
        } else if (species == net.minecraft.world.entity.EntityType.ARMADILLO
                && player.isShiftKeyDown()) {
            extraKb = 1.0;        // rolled up: knockback resistance
        }

        // ADD_MULTIPLIED_TOTAL scales the final speed by (1 + mult), so a mult of 0.5 gives 1.5
        // times the normal speed.
        syncModifier(player, Attributes.MOVEMENT_SPEED, SPEED_ID, mult,
                AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
        syncModifier(player, Attributes.JUMP_STRENGTH, JUMP_ID, extraJump,
                AttributeModifier.Operation.ADD_VALUE);
        syncModifier(player, Attributes.KNOCKBACK_RESISTANCE, KNOCKBACK_ID, extraKb,
                AttributeModifier.Operation.ADD_VALUE);
        syncModifier(player, Attributes.SAFE_FALL_DISTANCE, SAFE_FALL_ID, safeFall,
                AttributeModifier.Operation.ADD_VALUE);
    }

    /** Converts the disguise entity's default-attribute base speed into a player
     *  ADD_MULTIPLIED_TOTAL step, clamped to [-0.5, 1.5]. */
    private static double speedMultiplierFor(net.minecraft.world.entity.EntityType<?> species) {
        // Species without default attributes get 0.0, which removes the speed modifier.
        if (!net.minecraft.world.entity.ai.attributes.DefaultAttributes.hasSupplier(species)) return 0.0;
        var supplier = net.minecraft.world.entity.ai.attributes.DefaultAttributes.getSupplier(
                (net.minecraft.world.entity.EntityType<? extends LivingEntity>) species);
        if (!supplier.hasAttribute(Attributes.MOVEMENT_SPEED)) return 0.0;
        double mobSpeed = supplier.getBaseValue(Attributes.MOVEMENT_SPEED);
        // For example, a base speed of 0.46 gives 0.46/0.23−1 = 1.0, which doubles speed. A base
        // of 0.1 gives −0.565, clamped to −0.5 (half speed). A base of 0.23 gives 0, so no
        // modifier.
        return net.minecraft.util.Mth.clamp(mobSpeed / NORMAL_MOB_SPEED - 1.0, -0.5, 1.5);
    }

    private static void syncModifier(LivingEntity entity, net.minecraft.core.Holder<net.minecraft.world.entity.ai.attributes.Attribute> attr,
            ResourceLocation modId, double amount,
            AttributeModifier.Operation op) {
        var inst = entity.getAttribute(attr);
        // Attributes the entity lacks are skipped silently.
        if (inst == null) return;
        var existing = inst.getModifier(modId);
        // Zero means no change from normal, so the modifier is removed rather than kept at 0.
        if (amount == 0.0) {
            if (existing != null) inst.removeModifier(modId);
            return;
        }
        // Amounts come from the same fixed computation each tick, so an unchanged disguise returns
        // here.
        if (existing != null && existing.amount() == amount) return; // already correct
        // The old modifier is removed first so the same id is never added twice.
        inst.removeModifier(modId);
        inst.addTransientModifier(new AttributeModifier(modId, amount, op));
    }

    private static void topUp(LivingEntity entity, net.minecraft.core.Holder<net.minecraft.world.effect.MobEffect> effect,
            int duration, int amplifier) {
        var current = entity.getEffect(effect);
        // Refreshes when the effect is absent, has a different amplifier, or has less than half
        // its duration left. With duration 20, it is renewed once under 10 ticks remain.
        if (current == null || current.getAmplifier() != amplifier
                || current.getDuration() < duration / 2) {
            // Ambient, with no particles and no icon.
            entity.addEffect(new MobEffectInstance(effect, duration, amplifier, true, false, false));
        }
    }

    /** Strip every species mutation (also called before applying a new kit).
     *  A carried block is dropped as an item. */
    public static void clear(LivingEntity entity) {
        var data = entity.getPersistentData();
        // KIT_SPECIES marks an applied kit; without it tick has set nothing, so there is nothing
        // to undo.
        if (!data.contains(KIT_SPECIES)) return;
        data.remove(KIT_SPECIES);
        data.remove(GRAZE_UNTIL);
        data.remove(FIREBALL_CD);
        data.remove(CARRY_CD);
        data.remove(FUSE_TICKS);
        data.remove(RAM_CD);
        data.remove(SPRINTING);
        // Read before removal so the block can still be dropped.
        int carried = data.getInt(CARRIED_STATE);
        data.remove(CARRIED_STATE);
        // On the client the id is discarded without a drop.
        if (carried != 0 && entity.level() instanceof net.minecraft.server.level.ServerLevel sl) {
            // Drop the carried block.
            ItemStack drop = new ItemStack(
                    net.minecraft.world.level.block.Block.stateById(carried).getBlock());
            // A block with no item form yields an empty stack, and then nothing is spawned.
            if (!drop.isEmpty()) {
                sl.addFreshEntity(new net.minecraft.world.entity.item.ItemEntity(sl,
                        entity.getX(), entity.getY() + 0.5, entity.getZ(), drop));
            }
        }
        // Every id is removed from all four attributes; removing an id that is not present does
        // nothing.
        for (var id : new ResourceLocation[] { SPEED_ID, JUMP_ID, KNOCKBACK_ID, SAFE_FALL_ID }) {
            removeModifier(entity, Attributes.MOVEMENT_SPEED, id);
            removeModifier(entity, Attributes.JUMP_STRENGTH, id);
            removeModifier(entity, Attributes.KNOCKBACK_RESISTANCE, id);
            removeModifier(entity, Attributes.SAFE_FALL_DISTANCE, id);
        }
        entity.refreshDimensions(); // back to the real body's hitbox
    }

    private static void removeModifier(LivingEntity entity, net.minecraft.core.Holder<net.minecraft.world.entity.ai.attributes.Attribute> attr,
            ResourceLocation modId) {
        var inst = entity.getAttribute(attr);
        if (inst != null) inst.removeModifier(modId);
    }

    /** Species gate for "this item is usable". Skeleton: bows (and any
     *  ProjectileWeaponItem) only. */
    public static boolean allowsItem(Player player, ItemStack stack) {
        // False for every other species and for any non-projectile weapon.
        return species(player) == net.minecraft.world.entity.EntityType.SKELETON
                && stack.getItem() instanceof net.minecraft.world.item.ProjectileWeaponItem;
    }

    /** Blaze "use" through the generic locked-use hook: shoots a fireball. */
    public static void onLockedUse(Player player) {
        if (species(player) == net.minecraft.world.entity.EntityType.BLAZE
                && player.level() instanceof net.minecraft.server.level.ServerLevel sl) {
            shootFireball(player, sl);
        }
    }

    /** Species block interactions. Returns true when the use was consumed. */
    public static boolean useOnBlock(Player player, net.minecraft.world.level.Level level,
            BlockPos pos, net.minecraft.core.Direction face) {
        var species = species(player);
        if (species == net.minecraft.world.entity.EntityType.SHEEP) {
            // "Eating grass": sneaking or looking down at a grass block turns it
            // to dirt, restoring some hunger.
            if (level.getBlockState(pos).is(net.minecraft.world.level.block.Blocks.GRASS_BLOCK)
                    && (player.isShiftKeyDown() || player.getXRot() > 45.0f)) {
                // The client changes nothing, but still reports the use as consumed, matching the
                // server.
                if (level instanceof net.minecraft.server.level.ServerLevel sl) {
                    graze(player, sl, pos);
                }
                return true;
            }
            // A sheep not grazing a grass block falls through to normal use.
            return false;
        }
        if (species == net.minecraft.world.entity.EntityType.ENDERMAN) {
            return endermanCarry(player, level, pos, face);
        }
        if (species == net.minecraft.world.entity.EntityType.BLAZE) {
            // The fireball is server-only; shootFireball applies its own cooldown.
            if (level instanceof net.minecraft.server.level.ServerLevel sl) shootFireball(player, sl);
            return true; // blazes never place
        }
        // Other species keep normal block use.
        return false;
    }

    private static void graze(Player player, net.minecraft.server.level.ServerLevel level, BlockPos pos) {
        var data = player.getPersistentData();
        long now = level.getGameTime();
        // Grazing at tick 1000 stores 1040, so clicks from tick 1001 through 1039 are ignored.
        if (data.getLong(GRAZE_UNTIL) > now) return; // still on cooldown
        data.putLong(GRAZE_UNTIL, now + 40L);        // 2s cooldown
        level.levelEvent(2001, pos, net.minecraft.world.level.block.Block.getId(level.getBlockState(pos)));
        level.setBlockAndUpdate(pos, net.minecraft.world.level.block.Blocks.DIRT.defaultBlockState());
        level.playSound(null, pos, net.minecraft.sounds.SoundEvents.GENERIC_EAT,
                net.minecraft.sounds.SoundSource.PLAYERS, 1.0f, 0.9f);
        // Adds 2 seconds of regeneration and one point of food.
        player.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 40, 0, false, false, true));
        player.getFoodData().eat(1, 0.4f);
    }

    /** Enderman carry: empty-handed pick-up of carriable blocks, then place them
     *  again. Returns true when the use was consumed (also during the cooldown). */
    private static boolean endermanCarry(Player player, net.minecraft.world.level.Level level,
            BlockPos pos, net.minecraft.core.Direction face) {
        var data = player.getPersistentData();
        long now = level.getGameTime();
        // Swallowing clicks for 5 ticks after a pick-up or placement keeps a held use button from
        // undoing the action at once.
        if (data.getLong(CARRY_CD) > now) return true; // mid-animation beat
        // On the client this reads the mirrored id, so both sides agree on pick-up versus
        // placement.
        var held = carriedState(player);
        if (held == null) {
            var state = level.getBlockState(pos);
            // Returning false lets the normal use of an uncarriable block go ahead.
            if (!canCarry(level, pos, state)) return false;
            if (level instanceof net.minecraft.server.level.ServerLevel sl) {
                // The full state id is stored before removing the block, so placement restores it
                // with its properties.
                data.putInt(CARRIED_STATE, net.minecraft.world.level.block.Block.getId(state));
                data.putLong(CARRY_CD, now + 5L);
                sl.removeBlock(pos, false);
                sl.playSound(null, pos, state.getSoundType().getBreakSound(),
                        net.minecraft.sounds.SoundSource.PLAYERS, 0.8f, 1.0f);
            }
            return true;
        }
        // Place into the clicked cell if it is replaceable, otherwise against the clicked face.
        BlockPos target = level.getBlockState(pos).canBeReplaced() ? pos : pos.relative(face);
        // Fails when the target is occupied or the held block could not stand there, leaving the
        // carried block held.
        if (!level.getBlockState(target).canBeReplaced() || !held.canSurvive(level, target)) {
            return false;
        }
        // The client reports success without changing anything.
        if (level instanceof net.minecraft.server.level.ServerLevel sl) {
            sl.setBlockAndUpdate(target, held);
            data.remove(CARRIED_STATE);
            data.putLong(CARRY_CD, now + 5L);
            sl.playSound(null, target, held.getSoundType().getPlaceSound(),
                    net.minecraft.sounds.SoundSource.PLAYERS, 0.8f, 1.0f);
        }
        return true;
    }

    private static boolean canCarry(net.minecraft.world.level.Level level, BlockPos pos,
            net.minecraft.world.level.block.state.BlockState state) {
        // A negative destroy speed marks unbreakable blocks. Blocks with block entities are
        // excluded, and only full-cube collision shapes qualify.
        return !state.isAir()
                && state.getDestroySpeed(level, pos) >= 0.0f
                && !state.hasBlockEntity()
                && state.isCollisionShapeFullBlock(level, pos);
    }

    /** Server: the stored state. Client: the synced mirror from DisguiseSync. */
    private static net.minecraft.world.level.block.state.BlockState carriedState(Player player) {
        int raw = player.level().isClientSide
                ? DisguiseSync.clientCarriedId(player)
                : player.getPersistentData().getInt(CARRIED_STATE);
        // Zero means empty-handed.
        return raw == 0 ? null : net.minecraft.world.level.block.Block.stateById(raw);
    }

    /** Blaze: a small fireball along the look vector, with a 2s cooldown. */
    private static void shootFireball(Player player, net.minecraft.server.level.ServerLevel level) {
        var data = player.getPersistentData();
        long now = level.getGameTime();
        if (data.getLong(FIREBALL_CD) > now) return;
        data.putLong(FIREBALL_CD, now + 40L); // 2s
        net.minecraft.world.phys.Vec3 look = player.getLookAngle();
        // The look vector becomes the fireball's direction, and the player is its owner.
        var shot = new net.minecraft.world.entity.projectile.SmallFireball(
                level, player, look);
        // Spawns 0.8 blocks ahead of the eye along the look direction.
        var eye = player.getEyePosition().add(look.scale(0.8));
        shot.setPos(eye.x, eye.y, eye.z); // don't spawn inside our own body
        level.addFreshEntity(shot);
        level.playSound(null, player.blockPosition(),
                net.minecraft.sounds.SoundEvents.BLAZE_SHOOT,
                net.minecraft.sounds.SoundSource.PLAYERS, 1.0f, 1.1f);
    }

    /** Hold shift to prime; after FUSE_LENGTH ticks the disguise ends and the
     *  player explodes (no block damage), shielded by a brief resistance. */
    private static void creeperFuse(Player player) {
        // The fuse only counts on the server.
        if (!(player.level() instanceof net.minecraft.server.level.ServerLevel level)) return;
        var data = player.getPersistentData();
        if (!player.isShiftKeyDown()) {
            data.remove(FUSE_TICKS); // released = defused
            return;
        }
        // A missing key reads as 0, so the first sneaking tick gives 1 and plays the priming sound
        // once.
        int fuse = data.getInt(FUSE_TICKS) + 1;
        data.putInt(FUSE_TICKS, fuse);
        if (fuse == 1) {
            level.playSound(null, player.blockPosition(),
                    net.minecraft.sounds.SoundEvents.CREEPER_PRIMED,
                    net.minecraft.sounds.SoundSource.PLAYERS, 1.0f, 0.5f);
        }
        // Reached on the 30th consecutive sneaking tick.
        if (fuse >= FUSE_LENGTH) {
            data.remove(FUSE_TICKS);
            // Both effects are removed since either may be active. On the next tick species
            // returns null and tick clears the kit.
            player.removeEffect(ModEffects.POLYMORPH);
            player.removeEffect(ModEffects.WILD_POLYMORPH);
            // Resistance at amplifier 4 is applied before the blast, so the player is shielded
            // from their own explosion for 10 ticks.
            player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 10, 4, false, false, false));
            // ExplosionInteraction.NONE leaves blocks intact; the player is passed as the source
            // entity.
            level.explode(player, player.getX(), player.getY(), player.getZ(), 3.0f, net.minecraft.world.level.Level.ExplosionInteraction.NONE);
        }
    }
}
