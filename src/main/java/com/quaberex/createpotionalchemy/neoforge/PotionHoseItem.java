package com.quaberex.createpotionalchemy.neoforge;

import com.quaberex.createpotionalchemy.potion.BottleType;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;

/**
 * The fire-hose nozzle — uses {@link PotionGunItem}'s machinery but with the
 * rounds thrown as a firehose stream: {@link #automatic} and {@link #sustained},
 * re-firing every {@link #COOLDOWN_TICKS} ticks for as long as right-click is
 * held.
 */
public class PotionHoseItem extends PotionGunItem {
    /** Ticks between each throw from this hose while right-click is held — {@link #automatic}. */
    private static final int COOLDOWN_TICKS = 4;

    public PotionHoseItem(Properties properties) {
        super(properties);
    }

    @Override
    public int cooldownTicks() {
        // The hose re-fires every 4 ticks while held, so up to five throws a second.
        return COOLDOWN_TICKS;
    }

    @Override
    public boolean automatic() {
        return true;
    }

    @Override
    protected String profileName() {
        // Profile key for this item; it must stay "potion_hose" for lookups keyed on it.
        return "potion_hose";
    }

    /** Every bottle type is sprayed as a firehose stream. */
    @Override
    protected SprayType delivery(BottleType potion) {
        // The bottle type is ignored here; it only affects thrust strength.
        return SprayType.FIREHOSE;
    }

    @Override
    protected boolean nozzleImpact() {
        return true;
    }

    @Override
    protected float muzzleVelocity() {
        // Faster, flatter and smaller rounds than the gun defaults give the stream its look: 2.4
        // velocity, 3.0 spread, 0.03 gravity, 0.7 scale.
        return 2.4f;
    }

    @Override
    protected float launchSpread() {
        return 3.0f;
    }

    @Override
    protected double roundGravity() {
        return 0.03;
    }

    @Override
    protected float roundScale() {
        return 0.7f;
    }

    @Override
    public float recoilStrength() {
        return 1.2f;
    }

    @Override
    protected double thrustStrength(BottleType potion) {
        // Push strength per bottle type; splash pushes hardest, gas and oil least, and any other
        // type falls back to 0.4.
        return switch (potion) {
            case SPLASH -> 0.5;
            case LINGERING -> 0.4;
            case GAS -> 0.3;
            case OIL -> 0.3;
            default -> 0.4;
        };
    }

    /** Hold right-click down to sustain the stream. */
    @Override
    public boolean sustained() {
        return true;
    }

    @Override
    protected void playFireSound(ServerLevel server, Player player) {
        // A null player plays the sound to every nearby client, including the shooter.
        server.playSound(null, player.blockPosition(),
                SoundEvents.BUBBLE_COLUMN_UPWARDS_INSIDE, SoundSource.PLAYERS, 0.7f, 0.8f);
    }
}
