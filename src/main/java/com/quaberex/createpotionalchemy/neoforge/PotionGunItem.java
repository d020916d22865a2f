package com.quaberex.createpotionalchemy.neoforge;

import com.quaberex.createpotionalchemy.neoforge.client.PotionGunRenderer;
import com.quaberex.createpotionalchemy.potion.BottleType;
import com.quaberex.createpotionalchemy.potion.MixedPotionComposition;
import com.quaberex.createpotionalchemy.potion.MixedPotionProcessor;
import com.simibubi.create.foundation.item.CustomArmPoseItem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stats;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.SlotAccess;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ClickAction;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.registries.DeferredHolder;

/**
 * Handheld weapon that fires the potion held in its magazine as a projectile
 * ({@link MixedPotionProjectile}), or pours it as a stream when {@link #sustained}.
 * Fitting a nozzle block turns the gun into one of its sibling weapons.
 */
public class PotionGunItem extends Item implements CustomArmPoseItem {

    /** Capacity of the gun's magazine in mB. */
    public static final int MAGAZINE_MB = 1000;

    /** Ticks between shots. */
    private static final int COOLDOWN_TICKS = 8;

    public PotionGunItem(Properties properties) {
        super(properties);
    }

    /** Ticks the weapon spends between shots. Subclasses override for their cycle time. */
    public int cooldownTicks() {
        return COOLDOWN_TICKS;
    }

    /** True while the reload started by the last shot is still running. */
    public boolean reloading(Level level, ItemStack stack) {
        Long ready = stack.get(ModDataComponents.RELOAD_READY.get());
        // No ready time stored means the gun has never started a reload.
        return ready != null && level.getGameTime() < ready;
    }

    /** Fraction of the reload that has elapsed, {@code 0..1}; 1 when not reloading. */
    public float reloadProgress(Level level, ItemStack stack, float partialTick) {
        Long ready = stack.get(ModDataComponents.RELOAD_READY.get());
        if (ready == null) {
            return 1.0f;
        }
        // Game time and partial tick together give a smooth value between ticks; max(1, ...) below
        // guards a zero cooldown.
        float remaining = (ready - level.getGameTime()) - partialTick;
        if (remaining <= 0.0f) {
            return 1.0f;
        }
        return Mth.clamp(1.0f - remaining / Math.max(1, cooldownTicks()), 0.0f, 1.0f);
    }

    /** Starts the reload; the ready time is stored on the stack. */
    public void beginCooldown(Level level, ItemStack stack) {
        stack.set(ModDataComponents.RELOAD_READY.get(), level.getGameTime() + cooldownTicks());
    }

    /** Whether the weapon fires on the bolt cycle or once per press. */
    public boolean automatic() {
        return true;
    }

    /** Profile name used to look up this weapon's stages in {@link SprayProfiles}. */
    protected String profileName() {
        return "potion_gun";
    }

    /** Launch speed in blocks/tick. */
    protected float muzzleVelocity() { return 2.8f; }
    /** Aim spread handed to the projectile's {@code shoot}. */
    protected float launchSpread() { return 2.2f; }
    /** Gravity applied to the round. */
    protected double roundGravity() { return 0.03; }
    /** Whether the round is fired as a dart. */
    protected boolean slenderRound() { return false; }
    /** Blast size of a utility round relative to the plain one; {@code 1} is the same size. */
    protected float utilityBlastScale() { return 1.0f; }
    /** Extra knockback the round deals on impact. */
    protected double impactKnockback() { return 0.0; }

    /**
     * Eye position used for aiming. For a player whose effective up is down the eye is
     * mirrored to the other end of the bounding box.
     */
    public static Vec3 sightedEye(Player player) {
        Vec3 eye = player.getEyePosition();
        if (Reorient.effectiveUp(player) != Direction.DOWN) {
            return eye;
        }
        // Mirrors the eye across the box's vertical centre: an eye at height h in a box of height
        // H moves up by H - 2h, e.g. 1.8 - 2*1.62 = -1.44 when the box is 1.8 tall with the eye at
        // 1.62.
        return eye.add(0, (double) player.getBbHeight() - (double) player.getEyeHeight() * 2, 0);
    }

    /** The player's "up" as a unit vector in their own frame — world up unless inverted. */
    protected static Vec3 bodyUp(Player player) {
        return Vec3.atLowerCornerOf(Reorient.effectiveUp(player).getNormal());
    }

    /**
     * The sideways direction of the holding hand, derived against the player's own up,
     * flipped for the off-hand side.
     */
    protected static Vec3 acrossBody(Player player, InteractionHand hand, Vec3 look) {
        // True when the hand in use is on the right side: the main hand of a right-armed player or
        // the off hand of a left-armed one.
        boolean rightHand = (hand == InteractionHand.MAIN_HAND) == (player.getMainArm() == HumanoidArm.RIGHT);
        Vec3 up = bodyUp(player);
        Vec3 across = look.cross(up);
        // When look is nearly parallel to up the cross product has almost no length and
        // normalising it would blow up.
        if (across.lengthSqr() < 1.0e-4) {
            // Aiming dead along up — there is no horizontal to lean onto, so fall back to
            // the facing-derived right rather than dividing by zero and firing nowhere.
            double yaw = Math.toRadians(player.getYRot());
            // Uses the yaw's sideways direction and flips it for an inverted player so right stays
            // right in their own frame.
            across = new Vec3(-Math.cos(yaw), 0, -Math.sin(yaw)).scale(up.y < 0 ? -1 : 1);
        } else {
            across = across.normalize();
        }
        return rightHand ? across : across.reverse();
    }

    /**
     * Where a round leaves the barrel: ahead of the eye, out to the holding hand's side and
     * slightly below, measured in the player's own frame.
     */
    public Vec3 muzzle(Player player, InteractionHand hand, Vec3 eye, Vec3 look) {
        return eye
            .add(look.scale(0.9))
            .add(acrossBody(player, hand, look).scale(0.35))
            .add(bodyUp(player).scale(-0.15));
    }

    /** The direction a round flies — the look direction by default. */
    protected Vec3 aimDirection(Player player, Vec3 muzzle, Vec3 look) {
        return look;
    }

    /** Plays the launch sound. */
    protected void playFireSound(ServerLevel level, Player player) {
        level.playSound(null, player.blockPosition(), SoundEvents.GENERIC_EXPLODE.value(),
            SoundSource.PLAYERS, 0.5f, 1.6f);
    }

    /** Provides the custom held-item renderer. */
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            @OnlyIn(Dist.CLIENT)
            private PotionGunRenderer renderer;

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                // Built lazily on first use so the renderer is only created on the client where it
                // is asked for.
                if (renderer == null) {
                    renderer = new PotionGunRenderer();
                }
                return renderer;
            }
        });
    }

    /** Holds the gun like a charged crossbow unless the player is swinging. */
    @Override
    public HumanoidModel.ArmPose getArmPose(ItemStack stack, AbstractClientPlayer player, InteractionHand hand) {
        return player.swinging ? null : HumanoidModel.ArmPose.CROSSBOW_HOLD;
    }

    /**
     * Re-equips only when the slot or the item changes, not whenever the stack's data does —
     * the reload timer rewrites the stack on every shot.
     */
    @Override
    public boolean shouldCauseReequipAnimation(ItemStack oldStack, ItemStack newStack, boolean slotChanged) {
        // Comparing items only stops the arm from bobbing every time a shot rewrites the reload
        // timer.
        return slotChanged || oldStack.getItem() != newStack.getItem();
    }

    /** The spray type this weapon launches a potion as. */
    protected SprayType delivery(BottleType potion) {
        return SprayProfiles.defaultTypeFor(potion);
    }

    /** Whether the round keeps its spray type's own impact rather than this weapon's
     *  handheld profile stage. */
    protected boolean nozzleImpact() { return false; }

    /** Render scale of the round. */
    protected float roundScale() { return 0.5f; }

    /** Recoil applied to the shooter when firing. */
    public float recoilStrength() { return 2.0f; }

    /** Push-back on the shooter while pouring; zero for none. */
    protected double thrustStrength(BottleType potion) { return 0.0; }

    /** Whether holding the trigger pours a continuous stream instead of firing rounds. */
    public boolean sustained() { return false; }

    /** Whether the client should predict this gun's cooldown. */
    public boolean clientPredictsCooldown() {
        return true;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        // Passes so right-click does nothing here; shots go through fire instead.
        return InteractionResultHolder.pass(player.getItemInHand(hand));
    }

    /** The gun never breaks blocks. */
    @Override
    public boolean canAttackBlock(BlockState state, Level level, BlockPos pos, Player player) {
        return false;
    }

    /** Fires one round from the magazine, if it is loaded and not reloading. */
    public void fire(ServerLevel level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // The held stack may no longer be a potion gun by the time the fire request is handled, so
        // it is checked again here.
        if (!(stack.getItem() instanceof PotionGunItem) || reloading(level, stack)) {
            return;
        }

        if (sustained()) {
            pour(level, player, hand, stack);
            return;
        }

        // Reloads before reading the magazine so a shot can be fired from a backtank even when the
        // gun itself is empty.
        reloadFromBacktank(player, stack);
        FluidStack magazine = PotionBacktankItem.fluidOf(stack);
        UtilityAmmo utility = UtilityAmmo.of(magazine);
        // Utility ammo skips potion resolution entirely; composition then stays null and every
        // later use of it is guarded by utility == null.
        Optional<MixedPotionProcessor.Resolved> bottle = utility != null
            ? Optional.empty()
            : CreatePotionFluidAccess.resolve(magazine, 250);
        if (utility == null && bottle.isEmpty()) {
            // Nothing usable loaded: just a dry click.
            level.playSound(null, player.blockPosition(), SoundEvents.DISPENSER_FAIL,
                SoundSource.PLAYERS, 0.6f, 1.2f);
            return;
        }

        MixedPotionComposition composition = utility != null ? null : bottle.get().composition();
        BottleType bottleType = utility != null ? BottleType.REGULAR : bottle.get().bottleType();

        // Never drains more than the magazine holds and never less than 1 mB, so a zero drainMb
        // stage still uses up ammo.
        int drain = Math.min(magazine.getAmount(), Math.max(1,
            SprayProfiles.handheldStage(profileName(), bottleType, 0).drainMb()));
        ItemStack ammoStack = utility != null
            ? ItemStack.EMPTY
            : SprayType.bottle(composition);
        if (ammoStack == null) {
            return;
        }

        Vec3 eye = sightedEye(player);
        Vec3 look = player.getLookAngle();
        Vec3 origin = muzzle(player, hand, eye, look);
        MixedPotionProjectile projectile = new MixedPotionProjectile(level, origin.x, origin.y, origin.z);
        projectile.setOwner(player);
        if (utility != null) {
            // Utility ammo renders as its coloured round.
            projectile.setUtility(utility);
            projectile.setUtilityScale(utilityBlastScale());
            projectile.setItem(utility.colouredRound());
        } else {
            // A potion round renders as the potion's own bottle.
            projectile.setItem(ammoStack);
        }
        projectile.setSpray(delivery(bottleType), bottleType, 0);
        if (!nozzleImpact()) {
            // Without the nozzle's own impact the round uses this weapon's handheld stage.
            projectile.setCustomImpact(SprayProfiles.handheldStage(profileName(), bottleType, 0));
        }
        if (utility == null) {
            projectile.setGasCharacter(bottle.get().gasType());
        }
        if (slenderRound()) {
            projectile.setDart();
        }
        projectile.setImpactKnockback(impactKnockback());
        projectile.setGravity(roundGravity());
        projectile.setRenderScale(roundScale());
        Vec3 direction = aimDirection(player, origin, look);
        projectile.shoot(direction.x, direction.y, direction.z, muzzleVelocity(), launchSpread());
        level.addFreshEntity(projectile);

        // Creative players fire without draining the magazine, though the cooldown still applies.
        if (!player.getAbilities().instabuild) {
            magazine.shrink(drain);
            PotionBacktankItem.setFluid(stack, magazine);
        }
        // The cooldown is written to the stack, so it travels with the item rather than with the
        // player.
        beginCooldown(level, stack);
        player.awardStat(Stats.ITEM_USED.get(this));
        playFireSound(level, player);
    }

    /** Spray state keyed by player, pruned periodically of entries that have not streamed
     *  recently. */
    private static final Map<UUID, SprayState> BEAM_STATES = new HashMap<>();
    private static final int BEAM_STATE_FORGET = 60;
    private static long lastBeamSweep = Long.MIN_VALUE;

    /** Fraction of the horizontal thrust applied while the player stands on the ground. */
    private static final double PLANTED_THRUST = 0.25;

    /** Upper bound on the vertical motion that thrust can lift a player to. */
    static final double MAX_THRUST_LIFT = 2.22;
    /** The vanilla gravity terminal speed, and the shape of its approach. */
    private static final double TERMINAL_SPEED = 3.92;
    private static final double FALL_DRAG = 0.98;

    /**
     * Held fire: sprays a stream along the aim, pushes the shooter back and drains the
     * magazine for one tick's worth.
     */
    private void pour(ServerLevel level, Player player, InteractionHand hand, ItemStack stack) {
        reloadFromBacktank(player, stack);
        FluidStack magazine = PotionBacktankItem.fluidOf(stack);
        UtilityAmmo utility = UtilityAmmo.of(magazine);
        Optional<MixedPotionProcessor.Resolved> bottle = utility != null
            ? Optional.empty()
            : CreatePotionFluidAccess.resolve(magazine, 250);
        if (utility == null && bottle.isEmpty()) {
            return;
        }

        MixedPotionComposition composition = utility != null ? null : bottle.get().composition();
        BottleType bottleType = utility != null ? BottleType.REGULAR : bottle.get().bottleType();
        SprayType type = delivery(bottleType);

        Vec3 eye = sightedEye(player);
        Vec3 look = player.getLookAngle();
        Vec3 origin = muzzle(player, hand, eye, look);
        Vec3 direction = aimDirection(player, origin, look);
        SprayState state = beamState(level, player);
        StreamSpray.fire(level, origin, direction, type, composition, bottleType,
            utility != null ? utility.tint() : 0xFF000000 | (composition.color() & 0xFFFFFF),
            state, player, utility);
        // Strength is spread across the cooldown because pour runs once per tick of held fire;
        // max(1, ...) avoids dividing by zero when a subclass returns zero ticks.
        thrust(player, direction, thrustStrength(bottleType) / Math.max(1, cooldownTicks()));
        if (!player.getAbilities().instabuild) {
            // One shot's drain spread over the cooldown, at least 1 mB per tick; e.g. 100 mB over
            // 8 ticks drains 12 mB a tick, the remainder lost to integer division.
            int perTick = Math.max(1, SprayProfiles.handheldStage(profileName(), bottleType, 0).drainMb()
                / Math.max(1, cooldownTicks()));
            magazine.shrink(Math.min(magazine.getAmount(), perTick));
            PotionBacktankItem.setFluid(stack, magazine);
        }
    }

    private static SprayState beamState(ServerLevel level, Player player) {
        long now = level.getGameTime();
        // Sweeps at most once every BEAM_STATE_FORGET ticks, so players who stopped streaming are
        // dropped without scanning the map on every call; Long.MIN_VALUE marks that no sweep has
        // run yet and avoids overflow in the subtraction.
        if (lastBeamSweep == Long.MIN_VALUE || now - lastBeamSweep > BEAM_STATE_FORGET) {
            lastBeamSweep = now;
            BEAM_STATES.values().removeIf(state -> now - state.lastStreamTick > BEAM_STATE_FORGET);
        }
        // One SprayState per player UUID, reused across ticks so the stream keeps its state
        // between calls.
        return BEAM_STATES.computeIfAbsent(player.getUUID(), uuid -> new SprayState());
    }

    /** Fires a single utility round from the magazine. */
    private void firePlain(ServerLevel level, Player player, InteractionHand hand, ItemStack stack,
            FluidStack magazine, UtilityAmmo utility) {
        Vec3 eye = sightedEye(player);
        Vec3 look = player.getLookAngle();
        Vec3 origin = muzzle(player, hand, eye, look);
        MixedPotionProjectile projectile = new MixedPotionProjectile(level, origin.x, origin.y, origin.z);
        projectile.setOwner(player);
        projectile.setUtility(utility);
        projectile.setImpactKnockback(impactKnockback());
        projectile.setGravity(roundGravity());
        projectile.setRenderScale(roundScale());
        if (slenderRound()) {
            projectile.setDart();
        }
        Vec3 direction = aimDirection(player, origin, look);
        projectile.shoot(direction.x, direction.y, direction.z, muzzleVelocity(), launchSpread());
        level.addFreshEntity(projectile);
        if (!player.getAbilities().instabuild) {
            magazine.shrink(Math.min(magazine.getAmount(),
                Math.max(1, SprayProfiles.handheldStage(profileName(), BottleType.REGULAR, 0).drainMb())));
            PotionBacktankItem.setFluid(stack, magazine);
        }
        beginCooldown(level, stack);
        player.awardStat(Stats.ITEM_USED.get(this));
        playFireSound(level, player);
    }

    /** Pushes the player opposite to {@code aim} by {@code strength}. */
    private void thrust(Player player, Vec3 aim, double strength) {
        // A zero or near-zero aim cannot be normalised, so it is skipped rather than producing a
        // NaN push.
        if (strength <= 0.0 || aim.lengthSqr() < 1.0e-6) {
            return;
        }
        Vec3 kick = aim.normalize().scale(-strength);
        // On the ground only a quarter of the horizontal push applies; vertical push is never
        // scaled this way.
        double planted = player.onGround() ? PLANTED_THRUST : 1.0;
        Vec3 motion = player.getDeltaMovement();
        double dy = motion.y;
        if (kick.y > 0) {
            // Upward thrust never lifts vertical motion past MAX_THRUST_LIFT.
            dy += Math.max(0, Math.min(kick.y, MAX_THRUST_LIFT - motion.y));
        } else {
            dy += kick.y;
        }
        player.setDeltaMovement(
            motion.x + kick.x * planted,
            dy,
            motion.z + kick.z * planted);
        // Flags the motion change so the server sends the new velocity to the client.
        player.hurtMarked = true;
        if (kick.y > 0) {
            // Upward thrust also eases the fall the player was in.
            arrestFall(player, dy);
        }
    }

    /**
     * Clears the fall distance when the player is rising; otherwise caps it at the distance
     * a vanilla fall would need to reach the current downward speed.
     */
    private static void arrestFall(Player player, double verticalMotion) {
        if (verticalMotion >= 0) {
            player.fallDistance = 0;
            return;
        }
        // Only ever lowers fallDistance, so thrust can soften a fall but never make it worse.
        player.fallDistance = (float) Math.min(player.fallDistance, equivalentFall(-verticalMotion));
    }

    /** Distance fallen under vanilla gravity and drag before reaching {@code speed}, in
     *  closed form; speeds are capped just below terminal. */
    private static double equivalentFall(double speed) {
        if (speed <= 0) {
            return 0;
        }
        // Capping just under 3.92 keeps the log argument positive; at v equal to terminal, 1 - v/T
        // is zero and the log is negative infinity.
        double reachable = Math.min(speed, 3.91608);
        // Under vanilla physics speed after n ticks is T(1 - 0.98^n), so n = ln(1 - v/T)/ln 0.98,
        // and the distance is T*n minus v/(1 - 0.98); the result is in blocks.
        return TERMINAL_SPEED * (Math.log(1.0 - reachable / TERMINAL_SPEED) / Math.log(FALL_DRAG))
            - reachable / (1.0 - FALL_DRAG);
    }

    // ------- nozzle chamber, and maintenance --------------------------------------------

    /**
     * Right-clicking the gun with a stack on the cursor: swaps a nozzle, or otherwise fills
     * the gun from the stack.
     */
    @Override
    public boolean overrideOtherStackedOnMe(ItemStack gun, ItemStack other, Slot slot, ClickAction action,
            Player player, SlotAccess cursor) {
        // Only right-clicks with something on the cursor are handled; everything else falls
        // through to vanilla stacking.
        if (action != ClickAction.SECONDARY || other.isEmpty()) {
            return false;
        }
        if (swapNozzle(gun, other, slot, player, cursor)) {
            return true;
        }
        return fillFrom(gun, other, player);
    }

    /**
     * Right-clicking a slot with the gun on the cursor: an empty slot takes the gun with its
     * nozzle pulled off, a nozzle in the slot is fitted, and anything else fills the gun.
     */
    @Override
    public boolean overrideStackedOnOther(ItemStack self, Slot slot, ClickAction action, Player player) {
        if (action != ClickAction.SECONDARY) {
            return false;
        }
        ItemStack other = slot.getItem();
        if (other.isEmpty()) {
            return pullNozzleIntoSlot(self, slot, player);
        }
        if (fitNozzleFromSlot(self, other, slot, player)) {
            return true;
        }
        if (!fillFrom(self, other, player)) {
            return false;
        }
        // Writes back only if the slot still holds the same stack object, so a slot that fillFrom
        // replaced is left alone.
        if (slot.getItem() == other) {
            slot.set(other);
        }
        return true;
    }

    // ------- nozzle chamber dispatch ----------------------------------------------------
    //
    // The fitted nozzle is stored in the FITTED_NOZZLE component on the item itself; fitting
    // one turns the gun into the weapon that nozzle stands for.

    /** The fitted nozzle of a gun stack, or {@code null} for none. */
    public static SprayType fittedNozzle(ItemStack gun) {
        String id = gun.get(ModDataComponents.FITTED_NOZZLE.get());
        if (id == null) {
            return null;
        }
        // Matches the stored name against the enum; a name that no longer matches any type reads
        // as no nozzle.
        for (SprayType type : SprayType.values()) {
            if (type.name().equals(id)) {
                return type;
            }
        }
        return null;
    }

    /** Stamps (or, for {@code null}, clears) a gun stack's nozzle. */
    private static void setFittedNozzle(ItemStack gun, SprayType type) {
        if (type == null) {
            gun.remove(ModDataComponents.FITTED_NOZZLE.get());
        } else {
            gun.set(ModDataComponents.FITTED_NOZZLE.get(), type.name());
        }
    }

    /** The spray type a nozzle item stands for, or {@code null} if the stack is no nozzle. */
    private static SprayType nozzleType(ItemStack stack) {
        for (SprayType type : SprayType.values()) {
            DeferredHolder<Block, NozzleBlock> holder = ModBlocks.NOZZLES.get(type);
            if (holder != null && stack.is(holder.get().asItem())) {
                return type;
            }
        }
        return null;
    }

    /** The weapon a nozzle turns the gun into, or {@code null} for types with none. */
    private static Item weaponFor(SprayType type) {
        return switch (type) {
            case STREAM -> ModItems.POTION_SPRAYER.get();
            case FIREHOSE -> ModItems.POTION_HOSE.get();
            case ATOMIZER -> ModItems.POTION_THROWER.get();
            case BUCKSHOT -> ModItems.POTION_SHOTGUN.get();
            case SLUG -> ModItems.POTION_SNIPER.get();
            case ROCKET -> ModItems.POTION_ROCKET.get();
            default -> null;
        };
    }

    /**
     * Pulls the fitted nozzle off: a bare gun goes into the empty slot and the nozzle is
     * handed back to the player.
     */
    private static boolean pullNozzleIntoSlot(ItemStack self, Slot slot, Player player) {
        SprayType fitted = fittedNozzle(self);
        if (fitted == null || !slot.mayPlace(self)) {
            return false;
        }
        // transmuteCopy keeps the stack's data components, including the magazine, while changing
        // the item to the bare gun.
        ItemStack barrel = self.transmuteCopy(ModItems.POTION_GUN.get(), 1);
        setFittedNozzle(barrel, null);
        // Empties the cursor stack before the converted gun is put into the slot.
        self.shrink(1);
        slot.set(barrel);
        handBack(player, new ItemStack(ModBlocks.NOZZLES.get(fitted).get()));
        player.playSound(SoundEvents.ITEM_FRAME_REMOVE_ITEM, 0.8f, 1.0f);
        return true;
    }

    /** A fresh stack of the given weapon with its matching nozzle recorded as fitted. */
    public static ItemStack withFittedNozzle(Item gun) {
        ItemStack rifled = new ItemStack(gun);
        for (SprayType type : SprayType.values()) {
            // The first type mapped to this weapon wins; an item that no type maps to comes back
            // with no nozzle stamped.
            if (weaponFor(type) == gun) {
                setFittedNozzle(rifled, type);
                break;
            }
        }
        return rifled;
    }

    /**
     * Fits the nozzle on the cursor into the gun in the slot, or, if it is the same nozzle
     * as the fitted one, takes the gun back down to a bare potion gun. Any displaced nozzle
     * goes to the cursor when it is free, otherwise to the player.
     *
     * @return {@code true} when the click was handled as a nozzle swap
     */
    private static boolean swapNozzle(ItemStack self, ItemStack other, Slot slot, Player player, SlotAccess cursor) {
        SprayType wanted = nozzleType(other);
        if (wanted == null) {
            return false;
        }
        Item target = weaponFor(wanted);
        if (target == null) {
            return false;
        }

        SprayType current = fittedNozzle(self);
        // Offering the nozzle that is already fitted removes it instead.
        boolean takeDown = wanted == current;
        // Taking down returns the bare gun; otherwise the gun becomes the weapon for the new
        // nozzle.
        Item swap = takeDown ? ModItems.POTION_GUN.get() : target;
        ItemStack next = self.transmuteCopy(swap, 1);
        setFittedNozzle(next, takeDown ? null : wanted);
        slot.set(next);
        if (!takeDown) {
            // On a take-down the cursor nozzle is kept, since the fitted one is what comes off.
            other.shrink(1);
        }

        if (current != null) {
            ItemStack returned = new ItemStack(ModBlocks.NOZZLES.get(current).get());
            // The cursor is only overwritten when its nozzle was used up; otherwise the displaced
            // one would replace the remaining stack, so it goes to the inventory.
            if (other.isEmpty()) {
                cursor.set(returned);
            } else {
                handBack(player, returned);
            }
        }
        player.playSound(SoundEvents.ITEM_FRAME_ROTATE_ITEM, 0.8f, 1.1f);
        return true;
    }

    /**
     * Fits a nozzle from the slot into the gun on the cursor; the converted gun takes the
     * slot and the leftover nozzles, plus any displaced one, go back to the player.
     */
    private static boolean fitNozzleFromSlot(ItemStack self, ItemStack nozzle, Slot slot, Player player) {
        SprayType wanted = nozzleType(nozzle);
        if (wanted == null) {
            return false;
        }
        Item target = weaponFor(wanted);
        if (target == null) {
            return false;
        }
        SprayType current = fittedNozzle(self);
        boolean takeDown = wanted == current;
        Item want = takeDown ? ModItems.POTION_GUN.get() : target;

        // Refuse before anything changes if the slot cannot give up its contents.
        if (!slot.mayPickup(player)) {
            return false;
        }

        // Works on a copy because the slot is about to be overwritten with the converted gun; the
        // remaining nozzles go to the player.
        ItemStack fitting = nozzle.copy();
        if (!takeDown) {
            fitting.shrink(1);
        }
        ItemStack next = self.transmuteCopy(want, 1);
        setFittedNozzle(next, takeDown ? null : wanted);
        self.shrink(1);
        slot.set(next);
        handBack(player, fitting);
        if (current != null) {
            handBack(player, new ItemStack(ModBlocks.NOZZLES.get(current).get()));
        }
        player.playSound(SoundEvents.ITEM_FRAME_ROTATE_ITEM, 0.8f, 1.1f);
        return true;
    }

    /** Puts a stack into the player's inventory, dropping it if it does not fit. */
    private static void handBack(Player player, ItemStack part) {
        if (!part.isEmpty() && !player.getInventory().add(part)) {
            player.drop(part, false);
        }
    }

    private static boolean fillFrom(ItemStack gun, ItemStack source, Player player) {
        return VesselFilling.fill(gun, source, player);
    }

    /**
     * Tops the magazine up from a worn potion backtank, provided the magazine is empty or
     * holds the same fluid.
     */
    protected static void reloadFromBacktank(Player player, ItemStack gun) {
        ItemStack tank = player.getItemBySlot(EquipmentSlot.CHEST);
        if (!(tank.getItem() instanceof PotionBacktankItem)) {
            return;
        }
        FluidStack reserve = PotionBacktankItem.fluidOf(tank);
        if (reserve.isEmpty()) {
            return;
        }
        FluidStack magazine = PotionBacktankItem.fluidOf(gun);
        // A magazine with a different fluid or different components is never mixed with the tank's
        // contents.
        if (!magazine.isEmpty() && !FluidStack.isSameFluidSameComponents(magazine, reserve)) {
            return; // A different fluid is already loaded.
        }
        // Room is never above MAGAZINE_MB; an overfilled magazine gives zero or negative room and
        // nothing moves.
        int room = MAGAZINE_MB - magazine.getAmount();
        if (room <= 0) {
            return;
        }
        int moved = Math.min(room, reserve.getAmount());
        // The loaded stack takes the tank fluid's components, which are the magazine's own
        // whenever it already held fluid.
        FluidStack loaded = reserve.copyWithAmount(magazine.getAmount() + moved);
        reserve.shrink(moved);
        PotionBacktankItem.setFluid(gun, loaded);
        PotionBacktankItem.setFluid(tank, reserve);
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltip,
            TooltipFlag flag) {
        super.appendHoverText(stack, context, tooltip, flag);
        PotionBacktankItem.appendContentsTooltip(stack, MAGAZINE_MB, tooltip);
    }

    // ------- magazine readout ------------------------------------------------------------

    @Override
    public boolean isBarVisible(ItemStack stack) {
        return !PotionBacktankItem.fluidOf(stack).isEmpty();
    }

    @Override
    public int getBarWidth(ItemStack stack) {
        // The vanilla bar is 13 pixels wide; e.g. 500 mB of 1000 gives 6.5, which rounds to 7.
        return Math.round(13f * PotionBacktankItem.fluidOf(stack).getAmount() / MAGAZINE_MB);
    }

    @Override
    public int getBarColor(ItemStack stack) {
        // The colour after the fluid is the fallback used when no potion colour can be read.
        return PotionBacktankItem.potionColor(PotionBacktankItem.fluidOf(stack), 0x385DC6);
    }
}
