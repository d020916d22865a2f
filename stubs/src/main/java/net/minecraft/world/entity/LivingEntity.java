// Stand-in for Minecraft's LivingEntity: keeps health, absorption, attributes, active effects, equipment, item use and the last attackers;
// damage (with a raised shield's block), healing, death, drops and effect changes post NeoForge's events as the host does.
package net.minecraft.world.entity;

import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent;
import net.neoforged.neoforge.event.entity.living.LivingExperienceDropEvent;
import net.neoforged.neoforge.event.entity.living.LivingHealEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingKnockBackEvent;
import net.neoforged.neoforge.event.entity.living.LivingShieldBlockEvent;
import net.neoforged.neoforge.event.entity.living.LivingUseTotemEvent;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class LivingEntity extends Entity {
    /** The particles of the active effects, synced to clients; the mod clears them through its accessor. */
    private static final EntityDataAccessor<List<ParticleOptions>> DATA_EFFECT_PARTICLES =
            SynchedEntityData.defineId(LivingEntity.class, EntityDataSerializers.PARTICLES);
    private final Map<Holder<Attribute>, AttributeInstance> attributes = new HashMap<>();
    private final Map<MobEffect, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private float health;
    private float absorptionAmount;
    private LivingEntity lastHurtByMob;
    private LivingEntity lastHurtMob;
    private Player lastHurtByPlayer;
    private int lastHurtByMobTimestamp;
    private int lastHurtMobTimestamp;
    private int lastHurtByPlayerTime;
    private boolean dead;
    private ItemStack useItem = ItemStack.EMPTY;
    private int useItemRemaining;
    private InteractionHand usedItemHand = InteractionHand.MAIN_HAND;
    public float yBodyRot;
    public float yBodyRotO;
    public float yHeadRot;
    public float yHeadRotO;
    public int hurtTime;
    public int hurtDuration;
    public int deathTime;
    public float xxa;
    public float zza;
    protected boolean jumping;
    public boolean swinging;
    public int swingTime;
    public float attackAnim;
    public float oAttackAnim;
    public final WalkAnimationState walkAnimation = new WalkAnimationState();

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        AttributeSupplier supplier = DefaultAttributes.getSupplier(type);
        if (supplier != null) supplier.baseValues().forEach((attribute, value) -> getAttribute(attribute).setBaseValue(value));
        health = getMaxHealth();
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DATA_EFFECT_PARTICLES, List.of());
    }

    public static AttributeSupplier.Builder createLivingAttributes() {
        return AttributeSupplier.builder().add(Attributes.MAX_HEALTH).add(Attributes.KNOCKBACK_RESISTANCE).add(Attributes.MOVEMENT_SPEED)
                .add(Attributes.ARMOR).add(Attributes.ARMOR_TOUGHNESS).add(Attributes.MAX_ABSORPTION).add(Attributes.STEP_HEIGHT)
                .add(Attributes.SCALE).add(Attributes.GRAVITY).add(Attributes.SAFE_FALL_DISTANCE).add(Attributes.FALL_DAMAGE_MULTIPLIER)
                .add(Attributes.JUMP_STRENGTH).add(Attributes.EXPLOSION_KNOCKBACK_RESISTANCE).add(Attributes.WATER_MOVEMENT_EFFICIENCY)
                .add(Attributes.MOVEMENT_EFFICIENCY).add(Attributes.ATTACK_KNOCKBACK);
    }

    // ---- attributes and size ----

    /** The entity's instance of an attribute: base value from the type's default attributes, made on first use. */
    public AttributeInstance getAttribute(Holder<Attribute> attribute) {
        // Minecraft gives null for an attribute the type does not have; this stub makes an
        // instance for any attribute asked for.
        return attributes.computeIfAbsent(attribute, AttributeInstance::new);
    }

    public double getAttributeValue(Holder<Attribute> attribute) {
        return getAttribute(attribute).getValue();
    }

    public float getScale() {
        return (float) getAttributeValue(Attributes.SCALE);
    }

    public EntityDimensions getDimensions(Pose pose) {
        return super.getDimensions(pose).scale(getScale());
    }

    protected double getDefaultGravity() {
        return getAttributeValue(Attributes.GRAVITY);
    }

    public float getSpeed() {
        return (float) getAttributeValue(Attributes.MOVEMENT_SPEED);
    }

    public boolean isPickable() {
        return !isRemoved();
    }

    /** Invisible by the flag or while the invisibility effect is active. */
    public boolean isInvisible() {
        return super.isInvisible() || hasEffect(net.minecraft.world.effect.MobEffects.INVISIBILITY);
    }

    // ---- head and body rotation ----

    public float getYHeadRot() {
        return yHeadRot;
    }

    public void setYHeadRot(float rot) {
        yHeadRot = rot;
    }

    public void setYBodyRot(float rot) {
        yBodyRot = rot;
    }

    // ---- health ----

    public float getHealth() {
        return health;
    }

    public void setHealth(float health) {
        this.health = Math.max(0.0F, Math.min(health, getMaxHealth()));
    }

    public float getMaxHealth() {
        return (float) getAttributeValue(Attributes.MAX_HEALTH);
    }

    public float getAbsorptionAmount() {
        return absorptionAmount;
    }

    public void setAbsorptionAmount(float amount) {
        absorptionAmount = Math.max(0.0F, Math.min(amount, (float) getAttributeValue(Attributes.MAX_ABSORPTION)));
    }

    /** Heals by the amount (after LivingHealEvent) while alive. */
    public void heal(float amount) {
        LivingHealEvent event = NeoForge.EVENT_BUS.post(new LivingHealEvent(this, amount));
        if (event.isCanceled() || event.getAmount() <= 0.0F) return;
        if (health > 0.0F) setHealth(health + event.getAmount());
    }

    public boolean isAffectedByPotions() {
        return true;
    }

    public boolean isInvertedHealAndHarm() {
        return false;
    }

    // ---- damage and death ----

    /**
     * Takes damage: LivingIncomingDamageEvent may cancel or change it; a raised shield facing the source blocks it all
     * (LivingShieldBlockEvent, unless cancelled); absorption is used up first, then health;
     * LivingDamageEvent.Post follows. At zero health the entity dies. False when no damage was taken.
     */
    public boolean hurt(DamageSource source, float amount) {
        if (level() == null || level().isClientSide() || isRemoved() || isDeadOrDying()) return false;
        LivingIncomingDamageEvent incoming = NeoForge.EVENT_BUS.post(new LivingIncomingDamageEvent(this, source, amount));
        if (incoming.isCanceled()) return false;
        amount = incoming.getAmount();
        if (amount <= 0.0F) return false;
        LivingShieldBlockEvent shield = NeoForge.EVENT_BUS.post(new LivingShieldBlockEvent(this, source, isDamageSourceBlocked(source)));
        if (!shield.isCanceled() && shield.getBlocked()) return false;
        if (source.getEntity() instanceof LivingEntity attacker) {
            setLastHurtByMob(attacker);
            attacker.setLastHurtMob(this);
            if (attacker instanceof Player player) {
                lastHurtByPlayer = player;
                lastHurtByPlayerTime = 100;
            }
        }
        // No armor, toughness or resistance reduction and no invulnerability ticks apply here,
        // unlike Minecraft, so repeated hits all land in full.
        float absorbed = Math.min(absorptionAmount, amount);
        setAbsorptionAmount(absorptionAmount - absorbed);
        float dealt = amount - absorbed;
        if (dealt > 0.0F) setHealth(health - dealt);
        hurtTime = hurtDuration = 10;
        hurtMarked = true;
        NeoForge.EVENT_BUS.post(new LivingDamageEvent.Post(this, source, dealt));
        if (isDeadOrDying() && !checkTotemDeathProtection(source)) die(source);
        return true;
    }

    /** A raised shield blocks damage whose direct source stands in front of the entity (by its head's facing). */
    private boolean isDamageSourceBlocked(DamageSource source) {
        Entity from = source.getDirectEntity();
        if (!isBlocking() || from == null) return false;
        double yaw = Math.toRadians(getYHeadRot());
        Vec3 facing = new Vec3(-Math.sin(yaw), 0.0, Math.cos(yaw));
        Vec3 toMe = position().subtract(from.position());
        return new Vec3(toMe.x, 0.0, toMe.z).normalize().dot(facing) < 0.0;
    }

    /** A totem of undying in either hand (after LivingUseTotemEvent) is used up instead of dying: health 1, effects reset, regeneration, absorption and fire resistance. */
    private boolean checkTotemDeathProtection(DamageSource source) {
        // Minecraft skips the totem for damage that bypasses invulnerability; this stub offers it
        // for any damage.
        for (InteractionHand hand : InteractionHand.values()) {
            ItemStack held = getItemInHand(hand);
            if (!held.is(net.minecraft.world.item.Items.TOTEM_OF_UNDYING)) continue;
            if (NeoForge.EVENT_BUS.post(new LivingUseTotemEvent(this, source)).isCanceled()) return false;
            held.shrink(1);
            setHealth(1.0F);
            removeAllEffects();
            addEffect(new MobEffectInstance(net.minecraft.world.effect.MobEffects.REGENERATION, 900, 1));
            addEffect(new MobEffectInstance(net.minecraft.world.effect.MobEffects.ABSORPTION, 100, 1));
            addEffect(new MobEffectInstance(net.minecraft.world.effect.MobEffects.FIRE_RESISTANCE, 800, 0));
            return true;
        }
        return false;
    }

    /** Dies (unless LivingDeathEvent is cancelled): drops the death loot and experience, then is removed as killed. */
    public void die(DamageSource source) {
        if (isRemoved() || dead) return;
        if (NeoForge.EVENT_BUS.post(new LivingDeathEvent(this, source)).isCanceled()) {
            if (health <= 0.0F) health = Float.MIN_VALUE;
            return;
        }
        dead = true;
        if (level() != null && !level().isClientSide()) {
            dropAllDeathLoot(source);
            dropExperience(source);
        }
        tickDeath();
    }

    /** The body stays for its death animation in the host; here it goes at once. */
    protected void tickDeath() {
        deathTime++;
        remove(RemovalReason.KILLED);
    }

    private void dropAllDeathLoot(DamageSource source) {
        List<ItemEntity> drops = new ArrayList<>();
        captureDrops(drops);
        dropFromLootTable(source, lastHurtByPlayer != null);
        dropCustomDeathLoot(source, lastHurtByPlayer != null);
        captureDrops(null);
        if (!NeoForge.EVENT_BUS.post(new LivingDropsEvent(this, source, drops)).isCanceled()) {
            for (ItemEntity item : drops) level().addFreshEntity(item);
        }
    }

    /** The loot table's drops: the stand-in has no loot tables, so only kinds that name their drops give any. */
    protected void dropFromLootTable(DamageSource source, boolean hitByPlayer) {}

    protected void dropCustomDeathLoot(DamageSource source, boolean hitByPlayer) {}

    /** Experience for a player's kill, after LivingExperienceDropEvent; it lands as one orb. */
    private void dropExperience(DamageSource source) {
        if (lastHurtByPlayer == null) return;
        LivingExperienceDropEvent event = NeoForge.EVENT_BUS.post(new LivingExperienceDropEvent(this, getExperienceReward()));
        if (event.isCanceled() || event.getDroppedExperience() <= 0) return;
        level().addFreshEntity(new ExperienceOrb(level(), getX(), getY(), getZ(), event.getDroppedExperience()));
    }

    protected int getExperienceReward() {
        return 0;
    }

    public boolean isDeadOrDying() {
        return health <= 0.0F;
    }

    public boolean isAlive() {
        return !isRemoved() && health > 0.0F;
    }

    public LivingEntity getLastHurtByMob() {
        return lastHurtByMob;
    }

    public void setLastHurtByMob(LivingEntity mob) {
        lastHurtByMob = mob;
        lastHurtByMobTimestamp = tickCount;
    }

    public LivingEntity getLastHurtMob() {
        return lastHurtMob;
    }

    public void setLastHurtMob(Entity entity) {
        lastHurtMob = entity instanceof LivingEntity living ? living : null;
        lastHurtMobTimestamp = tickCount;
    }

    public int getLastHurtMobTimestamp() {
        return lastHurtMobTimestamp;
    }

    /** The attacker is forgotten when it dies or after 100 ticks; so is the player credit for a kill. */
    private void forgetOldAttackers() {
        if (lastHurtByMob != null && (!lastHurtByMob.isAlive() || tickCount - lastHurtByMobTimestamp > 100)) setLastHurtByMob(null);
        if (lastHurtByPlayerTime > 0 && --lastHurtByPlayerTime == 0) lastHurtByPlayer = null;
    }

    /** Landing after a fall posts LivingFallEvent (as NeoForge's CommonHooks.onLivingFall); no fall damage is dealt on the stand-in. */
    public boolean causeFallDamage(float fallDistance, float multiplier) {
        NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.entity.living.LivingFallEvent(this, fallDistance));
        return false;
    }

    /** Pushes the entity away from the given direction (after LivingKnockBackEvent), less by its knockback resistance. */
    public void knockback(double strength, double x, double z) {
        LivingKnockBackEvent event = NeoForge.EVENT_BUS.post(new LivingKnockBackEvent(this, (float) strength, x, z));
        if (event.isCanceled()) return;
        strength = event.getStrength() * (1.0 - getAttributeValue(Attributes.KNOCKBACK_RESISTANCE));
        if (strength <= 0.0) return;
        hasImpulse = true;
        Vec3 old = getDeltaMovement();
        Vec3 push = new Vec3(event.getRatioX(), 0.0, event.getRatioZ()).normalize().scale(strength);
        setDeltaMovement(old.x / 2.0 - push.x, onGround() ? Math.min(0.4, old.y / 2.0 + strength) : old.y, old.z / 2.0 - push.z);
    }

    /** Drops from the spot to the first floor below, and goes there if the box fits without blocks or liquid; else stays. */
    public boolean randomTeleport(double x, double y, double z, boolean broadcastTeleport) {
        // broadcastTeleport is ignored here; Minecraft sends the teleport particle event to
        // clients when it is true.
        Level level = level();
        if (level == null) return false;
        double ox = getX(), oy = getY(), oz = getZ();
        BlockPos pos = BlockPos.containing(x, y, z);
        boolean floor = false;
        while (!floor && pos.getY() > level.getMinBuildHeight()) {
            BlockPos below = pos.below();
            if (!level.getBlockState(below).getCollisionShape(level, below).isEmpty()) floor = true;
            else {
                y--;
                pos = below;
            }
        }
        if (floor) {
            teleportTo(x, y, z);
            if (fitsFreely(level)) return true;
        }
        teleportTo(ox, oy, oz);
        return false;
    }

    private boolean fitsFreely(Level level) {
        AABB box = getBoundingBox().deflate(1.0E-7);
        for (BlockPos p : BlockPos.betweenClosed(BlockPos.containing(box.minX, box.minY, box.minZ), BlockPos.containing(box.maxX, box.maxY, box.maxZ))) {
            if (!level.getFluidState(p).isEmpty()) return false;
            for (AABB shape : level.getBlockState(p).getCollisionShape(level, p).toAabbs()) if (shape.move(p).intersects(box)) return false;
        }
        return true;
    }

    public boolean onClimbable() {
        return !isSpectator() && level() != null && level().getBlockState(blockPosition()).is(net.minecraft.tags.BlockTags.CLIMBABLE);
    }

    public boolean isFallFlying() {
        // Always false in this stub; Minecraft reads the elytra gliding flag.
        return false;
    }

    // ---- effects ----

    public Collection<MobEffectInstance> getActiveEffects() {
        return activeEffects.values();
    }

    public boolean hasEffect(Holder<MobEffect> effect) {
        return activeEffects.containsKey(effect.value());
    }

    public MobEffectInstance getEffect(Holder<MobEffect> effect) {
        return activeEffects.get(effect.value());
    }

    public boolean canBeAffected(MobEffectInstance effect) {
        // Always true here; in Minecraft some entity types refuse certain effects.
        return true;
    }

    public boolean addEffect(MobEffectInstance effect) {
        return addEffect(effect, null);
    }

    /** Adds the effect, or strengthens or lengthens the one already active (MobEffectEvent.Applicable may refuse it); true when anything changed. */
    public boolean addEffect(MobEffectInstance effect, Entity source) {
        MobEffectEvent.Applicable applicable = NeoForge.EVENT_BUS.post(new MobEffectEvent.Applicable(this, effect));
        if (applicable.getResult() == MobEffectEvent.Applicable.Result.DO_NOT_APPLY) return false;
        if (applicable.getResult() == MobEffectEvent.Applicable.Result.DEFAULT && !canBeAffected(effect)) return false;
        MobEffectInstance existing = activeEffects.get(effect.getEffect().value());
        if (existing == null) {
            activeEffects.put(effect.getEffect().value(), effect);
            effect.getEffect().value().addAttributeModifiers(this, effect.getAmplifier());
            NeoForge.EVENT_BUS.post(new MobEffectEvent.Added(this, effect));
            return true;
        }
        if (existing.update(effect)) {
            effect.getEffect().value().addAttributeModifiers(this, existing.getAmplifier());
            NeoForge.EVENT_BUS.post(new MobEffectEvent.Added(this, existing));
            return true;
        }
        return false;
    }

    public boolean removeEffect(Holder<MobEffect> effect) {
        // No MobEffectEvent.Remove is posted here, so listeners cannot keep the effect, unlike
        // NeoForge.
        MobEffectInstance removed = activeEffects.remove(effect.value());
        if (removed != null) effect.value().removeAttributeModifiers(this);
        return removed != null;
    }

    /** Nothing on a client level; on the server removes every effect, leaving through one exit whether or not any was held. */
    public boolean removeAllEffects() {
        if (level().isClientSide) return false;
        boolean removed = false;
        for (MobEffectInstance e : new ArrayList<>(activeEffects.values())) removed |= removeEffect(e.getEffect());
        return removed;
    }

    /** Counts every active effect down one tick; those that ran out post MobEffectEvent.Expired and are removed. */
    protected void tickEffects() {
        List<MobEffectInstance> expired = new ArrayList<>();
        for (MobEffectInstance e : activeEffects.values()) if (!e.tick()) expired.add(e);
        for (MobEffectInstance e : expired) {
            NeoForge.EVENT_BUS.post(new MobEffectEvent.Expired(this, e));
            removeEffect(e.getEffect());
        }
    }

    public void tick() {
        super.tick();
        yBodyRotO = yBodyRot;
        yHeadRotO = yHeadRot;
        if (hurtTime > 0) hurtTime--;
        forgetOldAttackers();
        updateSwingTime();
        tickEffects();
        updatingUsingItem();
    }

    // ---- equipment and hands ----

    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return equipment.getOrDefault(slot, ItemStack.EMPTY);
    }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        equipment.put(slot, stack);
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return getItemBySlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        setItemSlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }

    public ItemStack getMainHandItem() {
        return getItemBySlot(EquipmentSlot.MAINHAND);
    }

    public ItemStack getOffhandItem() {
        return getItemBySlot(EquipmentSlot.OFFHAND);
    }

    public Iterable<ItemStack> getArmorSlots() {
        List<ItemStack> out = new ArrayList<>();
        for (EquipmentSlot slot : EquipmentSlot.values()) if (slot.getType() == EquipmentSlot.Type.HUMANOID_ARMOR) out.add(getItemBySlot(slot));
        return out;
    }

    /** Starts the arm swing (6 ticks long). */
    public void swing(InteractionHand hand) {
        // The hand is ignored and the swing always lasts 6 ticks; in Minecraft haste and mining
        // fatigue change its length.
        if (!swinging || swingTime >= 3 || swingTime < 0) {
            swingTime = -1;
            swinging = true;
        }
    }

    private void updateSwingTime() {
        if (swinging) {
            if (++swingTime >= 6) {
                swingTime = 0;
                swinging = false;
            }
        } else {
            swingTime = 0;
        }
        oAttackAnim = attackAnim;
        attackAnim = swingTime / 6.0F;
    }

    // ---- using an item ----

    /** Starts using the item in the hand for its use duration. */
    public void startUsingItem(InteractionHand hand) {
        ItemStack stack = getItemInHand(hand);
        if (stack.isEmpty() || isUsingItem()) return;
        useItem = stack;
        usedItemHand = hand;
        // No LivingEntityUseItemEvent.Start or Tick is posted here, so listeners cannot cancel the
        // use or change its duration, unlike NeoForge.
        useItemRemaining = stack.getItem().getUseDuration(stack, this);
    }

    public boolean isUsingItem() {
        return !useItem.isEmpty() && useItemRemaining > 0;
    }

    public ItemStack getUseItem() {
        return useItem;
    }

    /** Counts the use down; when it runs out (server side) the item finishes and its result (after LivingEntityUseItemEvent.Finish) goes in the hand. */
    private void updatingUsingItem() {
        if (useItem.isEmpty()) return;
        if (getItemInHand(usedItemHand) != useItem) {
            stopUsingItem();
            return;
        }
        if (--useItemRemaining > 0) return;
        if (level() != null && !level().isClientSide()) {
            ItemStack used = useItem.copy();
            ItemStack result = useItem.getItem().finishUsingItem(useItem, level(), this);
            result = NeoForge.EVENT_BUS.post(new LivingEntityUseItemEvent.Finish(this, used, result)).getResultStack();
            if (result != useItem) setItemInHand(usedItemHand, result);
        }
        stopUsingItem();
    }

    public void stopUsingItem() {
        useItem = ItemStack.EMPTY;
        useItemRemaining = 0;
    }

    public boolean isBlocking() {
        // The shield blocks from the first tick of use; Minecraft waits until 5 ticks have passed.
        return isUsingItem() && useItem.getItem().getUseAnimation(useItem) == net.minecraft.world.item.UseAnim.BLOCK;
    }

    /** Eating uses up one item of the stack (Item.finishUsingItem calls this for foods). */
    public ItemStack eat(Level level, ItemStack food) {
        food.consume(1, this);
        return food;
    }

    /** Whether using items costs nothing (creative players). */
    public boolean hasInfiniteMaterials() {
        return false;
    }
}
