package com.quaberex.createpotionalchemy.neoforge;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Potion sniper: a single-shot gun that is sighted while the item is in use. Shots converge on a
 * point down the sight line, fly fast with little drop and knock back what they hit.
 */
public class PotionSniperItem extends PotionGunItem {

    /** Between-shot reload, in ticks. */
    private static final int COOLDOWN_TICKS = 40;

    /** Launch velocity of the round. */
    private static final float MUZZLE_VELOCITY = 6.0F;

    /** Per-tick gravity on the round. */
    private static final double ROUND_GRAVITY = 0.005;

    /** Knockback the round deals on impact. */
    private static final double SHOT_KNOCKBACK = 1.1;

    /** How far ahead the sight line converges the shot, in blocks. */
    private static final double ZERO_RANGE = 70.0;

    /** Lateral offset of the muzzle while sighted. */
    private static final double MUZZLE_SIDE = 0.18;

    /** Forward muzzle reach down the sights. */
    private static final double SIGHTED_REACH = 1.1;

    /** Forward muzzle reach from the hip. */
    private static final double HIP_REACH = 1.5;

    /** Lateral muzzle offset from the hip. */
    private static final double HIP_MUZZLE_SIDE = 0.49;

    public PotionSniperItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    protected float roundScale() {
        // Full-size round, compared with the sprayer's 0.45.
        return 1.0f;
    }

    @Override
    public float recoilStrength() {
        return 3.0f;
    }

    /** Single-shot, so this is purely the between-shot reload. */
    @Override
    public int cooldownTicks() {
        return COOLDOWN_TICKS;
    }

    /** Not hold-to-fire: one shot per press. */
    @Override
    public boolean automatic() {
        return false;
    }

    @Override
    protected String profileName() {
        return "potion_sniper";
    }

    @Override
    protected float muzzleVelocity() {
        return MUZZLE_VELOCITY;
    }

    /** No spread: the sniper hits where it's sighted. */
    @Override
    protected float launchSpread() {
        return 0.0f;
    }

    @Override
    protected double roundGravity() {
        return ROUND_GRAVITY;
    }

    /** Slender round rather than a lobbed ball. */
    @Override
    protected boolean slenderRound() {
        return true;
    }

    @Override
    protected double impactKnockback() {
        return SHOT_KNOCKBACK;
    }

    @Override
    public Vec3 muzzle(Player player, InteractionHand hand, Vec3 eye, Vec3 look) {
        // Sighted only while this item is the one being used; using any other item leaves the
        // muzzle at the hip position.
        boolean sighted = player.isUsingItem() && player.getUseItem().getItem() == this;
        double reach = sighted ? SIGHTED_REACH : HIP_REACH;
        double stand = sighted ? MUZZLE_SIDE : HIP_MUZZLE_SIDE;
        Vec3 side = acrossBody(player, hand, look);
        Vec3 up = bodyUp(player);
        // Out front, out to the hand's side, and slightly below eye level.
        return eye.add(look.scale(reach)).add(side.scale(stand)).add(up.scale(-0.12));
    }

    /**
     * Converge every shot on a single point down the sight line ({@link #ZERO_RANGE} ahead), so the
     * round flies from the muzzle toward what the crosshair is on.
     */
    @Override
    protected Vec3 aimDirection(Player player, Vec3 muzzle, Vec3 look) {
        // The convergence point is measured from the eye, not the muzzle, so the round crosses the
        // crosshair line 70 blocks out: a muzzle 0.18 to the side angles inward by roughly 0.18/70
        // radians.
        Vec3 sightLine = player.getEyePosition().add(look.scale(ZERO_RANGE));
        Vec3 toward = sightLine.subtract(muzzle);
        // A muzzle sitting on the convergence point would give a zero vector that cannot be
        // normalized; the plain look direction is used instead.
        if (toward.lengthSqr() < 1.0e-6) return look;
        return toward.normalize();
    }

    /** A low-pitched explosion report. */
    @Override
    protected void playFireSound(ServerLevel level, Player player) {
        // Pitch 0.7 lowers the explosion sound below its normal pitch.
        level.playSound(null, player.blockPosition(), SoundEvents.GENERIC_EXPLODE.value(), SoundSource.PLAYERS, 1.0f, 0.7f);
    }

    /** Enters the use state, which sights the sniper (see {@link #muzzle}). */
    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Starting use is what makes isUsingItem true, which muzzle reads to switch to the sighted
        // offsets.
        player.startUsingItem(hand);
        // Consume keeps the stack unchanged and marks the use as handled, so the press does not
        // fall through to other interactions.
        return InteractionResultHolder.consume(stack);
    }

    /** No use animation while sighted. */
    @Override
    public UseAnim getUseAnimation(ItemStack stack) {
        return UseAnim.NONE;
    }

    /** Sighting can be held indefinitely. */
    @Override
    public int getUseDuration(ItemStack stack, LivingEntity user) {
        // 72000 ticks is an hour at 20 ticks per second, long enough that the use never runs out
        // while held.
        return 72000;
    }
}
