package com.quaberex.createpotionalchemy.neoforge;

import com.quaberex.createpotionalchemy.potion.BottleType;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;

/**
 * Potion sprayer: a held, automatic stream weapon that fires every potion as a stream.
 */
public class PotionSprayerItem extends PotionGunItem {

    /** Ticks between stream pulses. */
    private static final int COOLDOWN_TICKS = 3;

    public PotionSprayerItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    protected float muzzleVelocity() {
        // Slower than the sniper's 6.0, and spread 1.0 fans the pulses out.
        return 1.7f;
    }

    @Override
    protected float launchSpread() {
        return 1.0f;
    }

    /** Short delay between pulses of the stream. */
    @Override
    public int cooldownTicks() {
        // At 3 ticks per pulse a held trigger fires about 6 or 7 pulses per second at 20 ticks per
        // second.
        return COOLDOWN_TICKS;
    }

    /** Keeps firing while the trigger is held. */
    @Override
    public boolean automatic() {
        return true;
    }

    /** Hold-to-spray. */
    @Override
    public boolean sustained() {
        return true;
    }

    @Override
    protected String profileName() {
        return "potion_sprayer";
    }

    @Override
    protected float roundScale() {
        // Pulses are drawn at 0.45 of the sniper round's size.
        return 0.45f;
    }

    /** Light recoil. */
    @Override
    public float recoilStrength() {
        return 0.6f;
    }

    /** Every potion fires as a {@link SprayType#STREAM}, whatever its bottle type. */
    @Override
    protected SprayType delivery(BottleType potion) {
        return SprayType.STREAM;
    }

    @Override
    protected boolean nozzleImpact() {
        return true;
    }

    /** A high-pitched brewing-stand sound. */
    @Override
    protected void playFireSound(ServerLevel level, Player player) {
        level.playSound(null, player.blockPosition(), SoundEvents.BREWING_STAND_BREW, SoundSource.PLAYERS, 0.5f, 1.6f);
    }
}
