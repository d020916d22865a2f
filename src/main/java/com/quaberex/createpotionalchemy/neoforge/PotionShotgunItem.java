package com.quaberex.createpotionalchemy.neoforge;

import com.quaberex.createpotionalchemy.neoforge.client.GunAnimation;
import com.quaberex.createpotionalchemy.potion.BottleType;
import com.quaberex.createpotionalchemy.potion.MixedPotionComposition;
import com.quaberex.createpotionalchemy.potion.MixedPotionProcessor;

import java.util.Optional;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stats;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.fluids.FluidStack;

/**
 * The Potion Shotgun: a double-barrelled potion gun. Each barrel fires a cluster of
 * short-lived pellets charged by the loaded fluid.
 *
 * <p>{@link #fire} fires the left barrel and {@link #use} (right-click) the right one.
 * Fired barrels are tracked in a spent-barrel data component; the backtank is drained
 * and the cooldown started only once both barrels have been spent.
 */
public class PotionShotgunItem extends PotionGunItem {

    /** Barrel masks: the left barrel is fired by {@link #fire}, the right by right-click. */
    public static final int LEFT_BARREL = 1 << 0;
    public static final int RIGHT_BARREL = 1 << 1;
    private static final int BOTH_BARRELS = LEFT_BARREL | RIGHT_BARREL;

    private static final int COOLDOWN_TICKS = 30;
    private static final float MUZZLE_VELOCITY = 1.6f;
    private static final float LAUNCH_SPREAD = 13.0f;
    private static final double ROUND_GRAVITY = 0.06;
    private static final int PELLETS_PER_BARREL = 5;
    private static final int PELLET_LIFESPAN_TICKS = 40;
    /**
     * Each barrel is offset 0.09 blocks from the muzzle centre, so the two bores sit 0.18 apart.
     */
    private static final double BARREL_SPACING = 0.09;

    public PotionShotgunItem(Item.Properties properties) {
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
    public float recoilStrength() {
        return 3.0f;
    }

    @Override
    public boolean clientPredictsCooldown() {
        // The cooldown starts only once both barrels are spent, which the client
        // can't predict.
        return false;
    }

    @Override
    protected String profileName() {
        return "potion_shotgun";
    }

    @Override
    protected float muzzleVelocity() {
        return MUZZLE_VELOCITY;
    }

    @Override
    protected float launchSpread() {
        return LAUNCH_SPREAD;
    }

    @Override
    protected double roundGravity() {
        return ROUND_GRAVITY;
    }

    @Override
    public Vec3 muzzle(Player player, InteractionHand hand, Vec3 eye, Vec3 look) {
        // Forward of the eye, out to the holding hand's side and slightly below.
        return eye.add(look.scale(1.5)).add(acrossBody(player, hand, look).scale(0.49)).add(bodyUp(player).scale(-0.11));
    }

    /** Bitmask of the barrels fired since the last cooldown. */
    public static int spentBarrels(ItemStack shotgun) {
        Integer spent = shotgun.get(ModDataComponents.SPENT_BARRELS.get());
        // Bits outside the two barrel masks are ignored, so stray stored values cannot count as
        // spent barrels.
        return spent == null ? 0 : spent & BOTH_BARRELS;
    }

    private static void setSpentBarrels(ItemStack shotgun, int mask) {
        if (mask == 0) {
            // An empty mask is stored by removing the component, so an unfired gun carries no
            // extra data.
            shotgun.remove(ModDataComponents.SPENT_BARRELS.get());
        } else {
            shotgun.set(ModDataComponents.SPENT_BARRELS.get(), mask);
        }
    }

    /** True when the given barrel has not been fired yet. */
    public static boolean barrelLoaded(ItemStack shotgun, int barrel) {
        return (spentBarrels(shotgun) & barrel) == 0;
    }

    @Override
    public void fire(ServerLevel server, Player player, InteractionHand hand) {
        fireBarrel(server, player, hand, LEFT_BARREL);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack shotgun = player.getItemInHand(hand);
        if (level instanceof ServerLevel server) {
            fireBarrel(server, player, hand, RIGHT_BARREL);
        } else if (barrelLoaded(shotgun, RIGHT_BARREL) && !reloading(level, shotgun)) {
            // Client-side recoil kick for the right barrel.
            GunAnimation.kick(recoilStrength());
        }
        return InteractionResultHolder.consume(shotgun);
    }

    /**
     * Fires one barrel's pellets. Once both barrels are spent, the backtank fluid is
     * drained, the cooldown starts and both barrels are reloaded.
     */
    public void fireBarrel(ServerLevel server, Player player, InteractionHand hand, int barrel) {
        ItemStack shotgun = player.getItemInHand(hand);
        if (!(shotgun.getItem() instanceof PotionShotgunItem) || reloading(server, shotgun)) {
            return;
        }
        int spent = spentBarrels(shotgun);
        // A barrel already fired can't fire again until both have been spent and reloaded.
        if ((spent & barrel) != 0) {
            return;
        }
        // Loads from the backtank before reading ammo, so the shot uses the fluid now in the gun.
        reloadFromBacktank(player, shotgun);

        FluidStack ammo = PotionBacktankItem.fluidOf(shotgun);
        UtilityAmmo plain = UtilityAmmo.of(ammo);
        Optional<MixedPotionProcessor.Resolved> resolved = plain != null
                ? Optional.empty()
                : CreatePotionFluidAccess.resolve(ammo, 250);
        // Ammo that is neither utility nor resolvable potion plays a fail click and spends no
        // barrel.
        if (plain == null && resolved.isEmpty()) {
            server.playSound(null, player.blockPosition(), SoundEvents.DISPENSER_FAIL, SoundSource.PLAYERS, 0.6f, 1.2f);
            return;
        }
        // Utility ammo takes precedence over potion fluid.
        MixedPotionComposition mix = plain != null ? null : resolved.get().composition();
        BottleType potion = plain != null ? BottleType.REGULAR : resolved.get().bottleType();
        ItemStack bottled = plain != null ? ItemStack.EMPTY : SprayType.bottle(mix);
        if (bottled == null)
            return; // no bottle for this mix

        Vec3 eye = sightedEye(player);
        Vec3 look = player.getLookAngle();
        Vec3 centre = muzzle(player, hand, eye, look);
        // The barrels sit side by side along the horizontal axis across the holding hand.
        double yawRad = Math.toRadians(player.getYRot());
        // True when the firing hand is on the right side of the body, e.g. main hand with a right
        // main arm, or off hand with a left one.
        boolean rightHanded = (hand == InteractionHand.MAIN_HAND) == (player.getMainArm() == HumanoidArm.RIGHT);
        // Horizontal unit vector across the body from yaw alone, flipped for left-handed holds, so
        // pitch never shifts the bores up or down.
        Vec3 side = new Vec3(-Math.cos(yawRad), 0.0, -Math.sin(yawRad)).scale(rightHanded ? 1.0 : -1.0);
        Vec3 bore = centre.add(side.scale(barrel == RIGHT_BARREL ? BARREL_SPACING : -BARREL_SPACING));
        // Aims from the actual bore, so each barrel's pellets converge on the sighted point.
        Vec3 aim = aimDirection(player, bore, look);

        for (int pellet = 0; pellet < PELLETS_PER_BARREL; pellet++) {
            MixedPotionProjectile round = new MixedPotionProjectile(server, bore.x, bore.y, bore.z);
            round.setOwner(player);
            if (plain != null) {
                round.setUtility(plain);
                round.setItem(plain.colouredRound());
            } else {
                round.setItem(bottled.copy());
                round.setGasCharacter(resolved.get().gasType());
            }
            round.setSpray(delivery(potion), potion, 0);
            round.setCustomImpact(SprayProfiles.handheldStage(profileName(), potion, 0));
            round.setGravity(roundGravity());
            round.setRenderScale(roundScale());
            round.setLifespan(PELLET_LIFESPAN_TICKS);
            round.shoot(aim.x, aim.y, aim.z, muzzleVelocity(), launchSpread());
            server.addFreshEntity(round);
        }
        spent |= barrel;
        if (spent == BOTH_BARRELS) {
            // Both barrels spent: drain the stage's amount (at least 1 mB, at most
            // what is loaded), start the cooldown and reload both barrels.
            int drain = Math.min(ammo.getAmount(), Math.max(1,
                    SprayProfiles.handheldStage(profileName(), potion, 0).drainMb()));
            // Creative players fire without losing fluid, but the cooldown still starts.
            if (!player.getAbilities().instabuild) {
                ammo.shrink(drain);
                PotionBacktankItem.setFluid(shotgun, ammo);
            }
            beginCooldown(server, shotgun);
            spent = 0;
        }
        setSpentBarrels(shotgun, spent);
        player.awardStat(Stats.ITEM_USED.get(this));

        playFireSound(server, player);
    }

    @Override
    protected void playFireSound(ServerLevel server, Player player) {
        server.playSound(null, player.blockPosition(), SoundEvents.GENERIC_EXPLODE.value(), SoundSource.PLAYERS, 0.7f, 0.9f);
    }
}
