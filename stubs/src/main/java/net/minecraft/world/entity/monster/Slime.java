// Stand-in for Minecraft's Slime: a mob whose size scales its box and health; a tiny one drops slime balls, a bigger one splits on death.
package net.minecraft.world.entity.monster;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class Slime extends Mob implements Enemy {
    private int size = 1;
    private boolean wasOnGround;

    public Slime(EntityType<? extends Slime> type, Level level) {
        super(type, level);
        moveControl = new SlimeMoveControl(this);
    }

    /** A new slime gets a size of 1, 2 or 4. */
    public net.minecraft.world.entity.SpawnGroupData finalizeSpawn(net.minecraft.server.level.ServerLevel level,
            net.minecraft.world.DifficultyInstance difficulty, net.minecraft.world.entity.MobSpawnType spawnType,
            net.minecraft.world.entity.SpawnGroupData spawnGroupData) {
        // The difficulty is ignored here; Minecraft makes the bigger sizes likelier under higher
        // regional difficulty.
        setSize(1 << random.nextInt(3), true);
        return super.finalizeSpawn(level, difficulty, spawnType, spawnGroupData);
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size, boolean resetHealth) {
        this.size = Math.max(1, Math.min(size, 127));
        // Only max health follows the size here; Minecraft also scales movement speed and attack
        // damage with it.
        getAttribute(net.minecraft.world.entity.ai.attributes.Attributes.MAX_HEALTH).setBaseValue(this.size * this.size);
        if (resetHealth) setHealth(getMaxHealth());
    }

    /** On landing, its particles burst around it. */
    public void tick() {
        super.tick();
        if (onGround() && !wasOnGround)
            for (int i = 0; i < size * 8; i++) level().addParticle(getParticleType(), getX() + random.nextFloat() - 0.5, getY(), getZ() + random.nextFloat() - 0.5, 0, 0, 0);
        wasOnGround = onGround();
    }

    protected net.minecraft.core.particles.ParticleOptions getParticleType() {
        return net.minecraft.core.particles.ParticleTypes.ITEM_SLIME;
    }

    /** A slime bigger than 1 that dies splits into 2 to 4 slimes of half its size around it. */
    public void remove(RemovalReason reason) {
        if (level() != null && !level().isClientSide() && size > 1 && isDeadOrDying()) {
            int children = 2 + random.nextInt(3);
            float spread = getBbWidth() / 4.0F;
            for (int i = 0; i < children; i++) {
                // Children here do not take the parent's custom name, no-AI flag or persistence,
                // as Minecraft's do.
                Slime child = (Slime) getType().create(level());
                child.setSize(size / 2, true);
                child.moveTo(getX() + (i % 2 - 0.5F) * spread, getY() + 0.5, getZ() + (i / 2 - 0.5F) * spread, random.nextFloat() * 360.0F, 0.0F);
                level().addFreshEntity(child);
            }
        }
        super.remove(reason);
    }

    public boolean isTiny() {
        return size <= 1;
    }

    public EntityDimensions getDimensions(Pose pose) {
        return super.getDimensions(pose).scale(size);
    }

    protected int getExperienceReward() {
        return size;
    }

    public net.minecraft.sounds.SoundSource getSoundSource() {
        return net.minecraft.sounds.SoundSource.HOSTILE;
    }

    /** The slime loot table: a tiny slime drops 0 to 2 slime balls. */
    protected void dropFromLootTable(DamageSource source, boolean hitByPlayer) {
        // Looting is ignored here; the game's slime loot table adds a bonus for it.
        if (isTiny()) {
            int n = random.nextInt(3);
            if (n > 0) spawnAtLocation(new ItemStack(Items.SLIME_BALL, n));
        }
    }

    /** The slime's hopping move control: the direction it faces and the speed it wants. */
    static class SlimeMoveControl extends net.minecraft.world.entity.ai.control.MoveControl {
        private float yRot;
        private boolean isAggressive;

        SlimeMoveControl(Slime slime) {
            super(slime);
            yRot = slime.getYRot() * 180.0F / (float) Math.PI;
        }

        public void setDirection(float yRot, boolean aggressive) {
            this.yRot = yRot;
            isAggressive = aggressive;
        }

        public void setWantedMovement(double speed) {
            speedModifier = speed;
        }
    }

    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // The wasOnGround flag is not saved here; Minecraft stores it as well.
        tag.putInt("Size", size - 1);
    }

    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        setSize(tag.getInt("Size") + 1, false);
    }
}
