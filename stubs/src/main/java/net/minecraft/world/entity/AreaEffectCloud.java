// Stand-in for Minecraft's AreaEffectCloud: a lingering cloud that grows or shrinks and gives its potion's effects to what stands in it.
package net.minecraft.world.entity;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.level.Level;
import java.util.HashMap;
import java.util.Map;

public class AreaEffectCloud extends Entity {
    private PotionContents potionContents = PotionContents.EMPTY;
    private final Map<Entity, Integer> victims = new HashMap<>();
    private float radius = 3.0F;
    private int duration = 600;
    private int waitTime = 20;
    private int reapplicationDelay = 20;
    private float radiusOnUse;
    private float radiusPerTick;
    private LivingEntity owner;

    public AreaEffectCloud(EntityType<? extends AreaEffectCloud> type, Level level) {
        super(type, level);
        setNoGravity(true);
    }

    public AreaEffectCloud(Level level, double x, double y, double z) {
        this(EntityType.AREA_EFFECT_CLOUD, level);
        setPos(x, y, z);
    }

    public float getRadius() {
        return radius;
    }

    /**
     * Stores any value, while the game clamps the radius to between 0 and 32.
     */
    public void setRadius(float radius) {
        this.radius = radius;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setWaitTime(int waitTime) {
        this.waitTime = waitTime;
    }

    public void setRadiusOnUse(float radiusOnUse) {
        this.radiusOnUse = radiusOnUse;
    }

    public void setRadiusPerTick(float radiusPerTick) {
        this.radiusPerTick = radiusPerTick;
    }

    public void setPotionContents(PotionContents contents) {
        potionContents = contents;
    }

    public LivingEntity getOwner() {
        return owner;
    }

    public void setOwner(LivingEntity owner) {
        this.owner = owner;
    }

    public EntityDimensions getDimensions(Pose pose) {
        return EntityDimensions.scalable(radius * 2.0F, 0.5F);
    }

    /**
     * The owner is not saved here, unlike the game, so a reloaded cloud has none.
     */
    protected void addAdditionalSaveData(net.minecraft.nbt.CompoundTag tag) {
        tag.putInt("Duration", duration);
        tag.putInt("WaitTime", waitTime);
        tag.putInt("ReapplicationDelay", reapplicationDelay);
        tag.putFloat("Radius", radius);
        tag.putFloat("RadiusOnUse", radiusOnUse);
        tag.putFloat("RadiusPerTick", radiusPerTick);
        tag.put("potion_contents", net.minecraft.nbt.NbtOps.INSTANCE.fromJava(PotionContents.CODEC.encode(potionContents)));
    }

    protected void readAdditionalSaveData(net.minecraft.nbt.CompoundTag tag) {
        duration = tag.getInt("Duration");
        waitTime = tag.getInt("WaitTime");
        reapplicationDelay = tag.getInt("ReapplicationDelay");
        radius = tag.getFloat("Radius");
        radiusOnUse = tag.getFloat("RadiusOnUse");
        radiusPerTick = tag.getFloat("RadiusPerTick");
        potionContents = PotionContents.CODEC.decode(net.minecraft.nbt.NbtOps.toJava(tag.get("potion_contents")));
    }

    /** Ages the cloud; after the wait, every 5 ticks the living entities inside its radius get the effects (a quarter of their length). */
    public void tick() {
        super.tick();
        // No particles are shown on the client, unlike the game's cloud.
        if (level().isClientSide()) return;
        if (tickCount >= waitTime + duration) {
            discard();
            return;
        }
        boolean waiting = tickCount < waitTime;
        // The radius changes during the wait too, while the game's cloud only starts growing or
        // shrinking after the wait.
        if (radiusPerTick != 0.0F) {
            radius += radiusPerTick;
            if (radius < 0.5F) {
                discard();
                return;
            }
        }
        if (waiting || tickCount % 5 != 0) return;
        victims.entrySet().removeIf(e -> tickCount >= e.getValue());
        if (!potionContents.hasEffects()) {
            victims.clear();
            return;
        }
        for (LivingEntity target : level().getEntitiesOfClass(LivingEntity.class, getBoundingBox())) {
            if (victims.containsKey(target) || !target.isAffectedByPotions()) continue;
            double dx = target.getX() - getX(), dz = target.getZ() - getZ();
            if (dx * dx + dz * dz > radius * radius) continue;
            victims.put(target, tickCount + reapplicationDelay);
            for (MobEffectInstance effect : potionContents.getAllEffects()) {
                if (effect.getEffect().value().isInstantenous()) {
                    effect.getEffect().value().applyInstantenousEffect(this, owner, target, effect.getAmplifier(), 0.5);
                } else {
                    target.addEffect(new MobEffectInstance(effect.getEffect(), effect.isInfiniteDuration() ? MobEffectInstance.INFINITE_DURATION : effect.getDuration() / 4, effect.getAmplifier(),
                            effect.isAmbient(), effect.isVisible()), this);
                }
            }
            // Only the radius changes per use here, while the game's cloud can also lengthen or
            // shorten its duration for each entity it affects.
            if (radiusOnUse != 0.0F) {
                radius += radiusOnUse;
                if (radius < 0.5F) {
                    discard();
                    return;
                }
            }
        }
    }
}
