// Stand-in for Minecraft's DamageSources: makes the damage sources the mod names, one DamageType per kind (explosions are in IS_EXPLOSION).
package net.minecraft.world.damagesource;

import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/**
 * Each call makes a new source, while the game's DamageSources keeps one shared instance for each
 * kind without entities; the types here are fixed statics rather than taken from the level's
 * registry.
 */
public class DamageSources {
    private static final DamageType MAGIC = new DamageType("magic", 0.0F);
    private static final DamageType INDIRECT_MAGIC = new DamageType("indirectMagic", 0.0F);
    private static final DamageType EXPLOSION = new DamageType("explosion", 0.1F);
    private static final DamageType PLAYER_EXPLOSION = new DamageType("explosion.player", 0.1F);
    private static final DamageType GENERIC = new DamageType("generic", 0.0F);
    private static final DamageType MOB_ATTACK = new DamageType("mob", 0.1F);
    private static final DamageType PLAYER_ATTACK = new DamageType("player", 0.1F);
    private static final DamageType DRY_OUT = new DamageType("dryout", 0.1F);
    private static final DamageType FREEZE = new DamageType("freeze", 0.0F);
    private static final DamageType IN_FIRE = new DamageType("inFire", 0.1F);
    private static final DamageType ON_FIRE = new DamageType("onFire", 0.0F);
    private static final DamageType LIGHTNING_BOLT = new DamageType("lightningBolt", 0.1F);
    private static final DamageType FIREBALL = new DamageType("fireball", 0.1F);
    private static final DamageType UNATTRIBUTED_FIREBALL = new DamageType("onFire", 0.1F);

    static {
        DamageTypeTags.IS_EXPLOSION.add(EXPLOSION, PLAYER_EXPLOSION);
    }

    public DamageSource magic() {
        return new DamageSource(MAGIC);
    }

    public DamageSource indirectMagic(Entity source, Entity cause) {
        return new DamageSource(INDIRECT_MAGIC, source, cause);
    }

    public DamageSource explosion(Entity source, Entity cause) {
        return new DamageSource(cause instanceof Player ? PLAYER_EXPLOSION : EXPLOSION, source, cause);
    }

    public DamageSource generic() {
        return new DamageSource(GENERIC);
    }

    public DamageSource mobAttack(LivingEntity mob) {
        return new DamageSource(MOB_ATTACK, mob, mob);
    }

    public DamageSource playerAttack(Player player) {
        return new DamageSource(PLAYER_ATTACK, player, player);
    }

    public DamageSource dryOut() {
        return new DamageSource(DRY_OUT);
    }

    public DamageSource freeze() {
        return new DamageSource(FREEZE);
    }

    public DamageSource inFire() {
        return new DamageSource(IN_FIRE);
    }

    public DamageSource onFire() {
        return new DamageSource(ON_FIRE);
    }

    public DamageSource lightningBolt() {
        return new DamageSource(LIGHTNING_BOLT);
    }

    public DamageSource fireball(Entity fireball, Entity cause) {
        return new DamageSource(cause == null ? UNATTRIBUTED_FIREBALL : FIREBALL, fireball, cause);
    }
}
