package com.quaberex.createpotionalchemy.neoforge;

import com.quaberex.createpotionalchemy.potion.BottleType;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.phys.Vec3;

/**
 * The Potion Rocket Launcher: a slow-firing potion gun whose rounds are always
 * delivered as rockets, with a long cooldown and an enlarged utility blast.
 */
public class PotionRocketItem extends PotionGunItem {

    private static final int COOLDOWN_TICKS = 200;
    private static final float MUZZLE_VELOCITY = 2.2f;
    private static final double ROUND_GRAVITY = 0.008;

    public PotionRocketItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public int cooldownTicks() {
        return COOLDOWN_TICKS;
    }

    @Override
    public boolean automatic() {
        return false;
    }

    @Override
    protected String profileName() {
        return "potion_rocket";
    }

    @Override
    protected float muzzleVelocity() {
        return MUZZLE_VELOCITY;
    }

    @Override
    protected float launchSpread() {
        // Spread is small next to the shotgun's 13, so rockets fly nearly straight.
        return 0.5f;
    }

    @Override
    protected double roundGravity() {
        return ROUND_GRAVITY;
    }

    @Override
    protected SprayType delivery(BottleType potion) {
        // Every bottle type fires as a rocket.
        return SprayType.ROCKET;
    }

    @Override
    protected boolean nozzleImpact() {
        return true;
    }

    @Override
    protected float roundScale() {
        return 1.0f;
    }

    @Override
    protected float utilityBlastScale() {
        // Utility rounds burst 2.5 times their normal size.
        return 2.5f;
    }

    @Override
    public float recoilStrength() {
        // Shares the shotgun's recoil strength.
        return 3.0f;
    }

    @Override
    public Vec3 muzzle(Player player, InteractionHand hand, Vec3 eye, Vec3 look) {
        // Forward of the eye, out to the holding hand's side and slightly below.
        return eye
                .add(look.scale(1.63))
                .add(acrossBody(player, hand, look).scale(0.49))
                .add(bodyUp(player).scale(-0.11));
    }

    @Override
    protected void playFireSound(ServerLevel server, Player player) {
        // An explosion sound rather than a dispenser click.
        server.playSound(null, player.blockPosition(), SoundEvents.GENERIC_EXPLODE.value(), SoundSource.PLAYERS, 0.9f, 0.7f);
    }
}
