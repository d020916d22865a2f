/*
 * Runs a cauldron that holds up to one bucket of mixed potion fluid and lets players and dropped
 * items pour potions in, draw them out, or seal catalysts onto them. Player use goes through
 * interact, which tries a pour first, then a bottle, bucket or flask draw, then a hand-held
 * catalyst. On the server, tick rescans the cauldron mouth every few ticks for dropped items and
 * lets at most one act per scan. Pours and draws go through a lazily built blending wrapper around
 * the single tank, so addBehaviours must have created the tank before fluidHandler is first used.
 * The heldSomething latch, set from tank updates and from tick, turns the block back into a plain
 * cauldron once a pool that held fluid is empty.
 */
package com.quaberex.createpotionalchemy.neoforge;

import com.quaberex.createpotionalchemy.potion.MixedPotionBottleData;
import com.quaberex.createpotionalchemy.potion.MixedPotionBottling;
import com.quaberex.createpotionalchemy.potion.MixedPotionComposition;
import com.quaberex.createpotionalchemy.potion.MixedPotionData;
import com.quaberex.createpotionalchemy.potion.PotionTrigger;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;
import com.simibubi.create.foundation.blockEntity.behaviour.fluid.SmartFluidTankBehaviour;

import java.util.List;
import java.util.Optional;
import java.util.function.Function;

import net.createmod.catnip.data.Pair;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ColorParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.fluids.capability.IFluidHandlerItem;

/**
 * Block entity for the mixing cauldron; its single tank is the only store of fluid, and every path
 * below reads or rewrites that tank.
 */
public class MixingCauldronBlockEntity extends SmartBlockEntity {

    /**
     * Used both as the tank size and as the amount a bucket draw needs, so a bucket can only be
     * filled from a full pool.
     */
    public static final int CAPACITY = 1000;
    /**
     * One bottle's worth: the amount a glass bottle draws and the amount a potion item pours in.
     */
    public static final int BOTTLE_MB = 250;
    /** Ticks between catalyst/pour scans — cheap, not per-tick. */
    private static final int CATALYST_SCAN = 5;

    /**
     * Null until addBehaviours runs, which is why contents() and tick check it before use.
     */
    private SmartFluidTankBehaviour tank;
    /** Latched once the pool actually held fluid. */
    private boolean heldSomething;
    /** Lazily created blending wrapper around the tank, used for pours and draws. */
    private IFluidHandler blended;

    public MixingCauldronBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlocks.MIXING_CAULDRON_ENTITY.get(), pos, state);
    }

    @Override
    public void addBehaviours(List<BlockEntityBehaviour> behaviours) {
        // The update hook sends every tank change through onFluidChanged, which saves and syncs
        // the block.
        tank = SmartFluidTankBehaviour.single(this, CAPACITY)
                .whenFluidUpdates(this::onFluidChanged);
        behaviours.add(tank);
    }

    public IFluidHandler fluidHandler() {
        // Built on the first call and then reused, so it always wraps the tank that addBehaviours
        // created.
        if (blended == null) blended = new BlendingFluidHandler(tank.getPrimaryHandler());
        return blended;
    }

    public FluidStack contents() {
        return tank == null ? FluidStack.EMPTY : tank.getPrimaryHandler().getFluid();
    }

    /** Fill fraction in [0, 1]. */
    public float fillFraction() {
        FluidStack held = contents();
        // Example: 250 mB gives 250 / 1000 = 0.25; the min caps the value at 1 should the amount
        // ever pass CAPACITY.
        return held.isEmpty() ? 0f : Math.min(1f, held.getAmount() / (float) CAPACITY);
    }

    private void onFluidChanged() {
        // The latch is only set on the server; the client never runs the revert in tick.
        if (level != null && !level.isClientSide) {
            boolean holding = !tank.getPrimaryHandler().getFluid().isEmpty();
            if (holding) {
                heldSomething = true;
            }
        }
        // setChanged marks the block for saving; sendData only runs on the server and pushes the
        // new contents to clients.
        setChanged();
        if (level != null && !level.isClientSide) sendData();
    }

    /**
     * Handles a player using an item on the pool. On the server returns {@code true}
     * when handled; on the client reports whether the item is one the pool reacts to.
     */
    public boolean interact(Player player, InteractionHand hand, ItemStack held) {
        // The client can't see the outcome, so it only predicts whether the item is one the pool
        // reacts to, which lets the use go through to the server.
        if (!(level instanceof ServerLevel server)) {
            return !held.isEmpty()
                    && (poolItemIn(held) != InteractionKind.NONE
                    || poolItemOut(held) != InteractionKind.NONE
                    || isCatalyst(held));
        }

        // Pouring is tried before drawing, so an item that carries fluid always pours rather than
        // draws.
        Optional<FluidStack> offered = deliveryFluid(held, player);
        if (offered.isPresent()) {
            FluidStack pour = offered.get();
            // A trial fill measures how much the pool would accept before anything moves.
            int room = fluidHandler().fill(pour, IFluidHandler.FluidAction.SIMULATE);
            boolean flask = held.getItem() instanceof MixingFlaskItem;
            // Example: a 250 mB bottle into a pool with 100 mB of room is refused, while a flask
            // holding 400 mB pours 100 mB.
            if (room <= 0 || (!flask && room < pour.getAmount())) return false; // only a flask may pour partially
            // For anything but a flask this fill takes the whole pour, because the check above has
            // already refused partial room.
            int filled = fluidHandler().fill(pour, IFluidHandler.FluidAction.EXECUTE);
            spendDelivery(player, hand, held, pour, filled);
            server.playSound(null, getBlockPos(), SoundEvents.BOTTLE_EMPTY,
                    SoundSource.BLOCKS, 0.8f, 1.0f);
            return true;
        }

        if (held.is(Items.GLASS_BOTTLE)) {
            return drawInto(player, hand, held, /* mB */ BOTTLE_MB, this::bottleFrom);
        }
        if (held.is(Items.BUCKET)) {
            // The bucket wants the full CAPACITY, so a pool holding 999 mB refuses it.
            return drawInto(player, hand, held, CAPACITY, this::bucketFrom);
        }
        if (held.getItem() instanceof MixingFlaskItem) {
            return drawIntoFlask(player, held);
        }
        // Reached only when no pour or draw applies; returns false for anything that is not a
        // catalyst.
        return catalyseByHand(server, player, held);
    }

    /** Milk, any wool, or an item registered as a potion trigger catalyst. */
    private static boolean isCatalyst(ItemStack held) {
        if (held.isEmpty()) return false;
        // Milk is matched by its registry id string, not by an item check.
        String id = BuiltInRegistries.ITEM.getKey(held.getItem()).toString();
        return "minecraft:milk_bucket".equals(id)
                || held.is(ItemTags.WOOL)
                || PotionTrigger.byCatalystItem(id).isPresent();
    }

    private boolean catalyseByHand(ServerLevel server, Player player, ItemStack held) {
        if (!isCatalyst(held) || tank == null) return false;
        FluidStack heldFluid = tank.getPrimaryHandler().getFluid();
        // Catalysts only act on a mixed potion payload, so an empty pool or plain fluid refuses
        // them.
        if (heldFluid.isEmpty()) return false;
        CompoundTag payload = NeoForgeFluidStackAdapter.customData(heldFluid);
        if (!MixedPotionData.isMixedPotion(payload)) return false;

        // The discovery id is read before the stack is shrunk below.
        Optional<String> discoveryId = FluidCatalysis.discoveryId(held);
        Optional<CompoundTag> sealed = FluidCatalysis.seal(
                payload, held.copyWithCount(1));
        // An empty result means the catalyst does not apply to this payload, and nothing is
        // consumed.
        if (sealed.isEmpty()) return false;

        // The copy keeps the fluid and amount; only the custom data is swapped for the sealed
        // payload.
        FluidStack replacement = heldFluid.copy();
        replacement.set(DataComponents.CUSTOM_DATA,
                CustomData.of(sealed.get()));
        tank.getPrimaryHandler().setFluid(replacement);

        // Creative players keep the catalyst; a survival milk bucket leaves an empty bucket in
        // return.
        if (!player.getAbilities().instabuild) {
            boolean milk = held.is(Items.MILK_BUCKET);
            held.shrink(1);
            if (milk) giveOrDrop(player, new ItemStack(Items.BUCKET));
        }
        // The puff colour comes from the payload as it was before sealing.
        puff(server, MixedPotionData.unwrap(payload).getInt("color"));
        discoveryId.ifPresent(id -> PotionDiscovery.discoverCatalystNearby(
                server, getBlockPos(), id));
        // Called explicitly so the change is latched, saved and sent to clients after the direct
        // setFluid.
        onFluidChanged();
        return true;
    }

    /** What a held item would yield as a pourable mixings fluid, or empty. */
    private Optional<FluidStack> deliveryFluid(ItemStack held, Player player) {
        if (held.getItem() instanceof MixingFlaskItem) {
            FluidStack inFlask = MixingFlaskItem.contents(held);
            // The whole flask is offered; the caller decides how much of it fits.
            return inFlask.isEmpty() ? Optional.empty() : Optional.of(inFlask);
        }
        if (held.getCapability(Capabilities.FluidHandler.ITEM)
                instanceof IFluidHandlerItem bucket) {
            Optional<FluidStack> pourable = pourableFrom(
                    bucket.drain(CAPACITY, IFluidHandler.FluidAction.SIMULATE));
            if (pourable.isPresent()) return pourable;
        }
        // The flag is true for this trial read and false in spendDelivery, once the fluid has
        // actually gone in.
        Optional<FluidStack> modBottle = MixedPotionBottleEmptying.empty(held, true)
                .map(Pair::getFirst)
                .filter(fluid -> !fluid.isEmpty());
        if (modBottle.isPresent()) return modBottle;
        // Potion items as a bottle's worth of mixed potion fluid.
        return CreatePotionFluidAccess.potionItemToMixedFluid(held, BOTTLE_MB);
    }

    /**
     * A pourable mixings fluid for a bucket-shaped draw: mixed potion fluid as-is,
     * or another resolvable potion fluid re-wrapped into a mixed potion payload.
     */
    private static Optional<FluidStack> pourableFrom(FluidStack drained) {
        // An empty drain offers nothing, so the caller falls through to the bottle paths.
        if (drained.isEmpty()) return Optional.empty();
        // Fluid that is already mixed potion passes through unchanged.
        if (CompatFluidsNeoForge.isMixedPotionFluid(drained.getFluid())) {
            return Optional.of(drained);
        }
        // Any other potion fluid is rebuilt at the same amount from its bottle type, composition
        // and gas type; if it can't be resolved, nothing is offered.
        return CreatePotionFluidAccess.resolve(drained).map(body -> NeoForgeFluidStackAdapter
                .mixedPotionStack(drained.getAmount(), MixedPotionData.wrap(
                        MixedPotionData.createPayload(body.bottleType(), body.composition(),
                                body.gasType()))));
    }

    private void spendDelivery(Player player, InteractionHand hand, ItemStack held,
                               FluidStack pour, int filled) {
        if (held.getItem() instanceof MixingFlaskItem) {
            FluidStack inFlask = MixingFlaskItem.contents(held);
            // Only what the pool took leaves the flask: 400 mB held and 100 mB filled leaves 300
            // mB.
            MixingFlaskItem.setContents(held, inFlask.copyWithAmount(inFlask.getAmount() - filled));
            return;
        }
        // A returnable empties into its husk; anything else is the generic
        // container's job.
        Optional<Pair<FluidStack, ItemStack>> emptied =
                MixedPotionBottleEmptying.empty(held, false);
        if (emptied.isPresent()) {
            ItemStack husk = emptied.get().getSecond();
            // One item of the stack is spent, and any husk left behind goes to the player.
            held.shrink(1);
            if (!husk.isEmpty()) giveOrDrop(player, husk.copy());
            return;
        }
        // Potion items are read without emptying, so spending one consumes the
        // bottle and hands back a glass bottle.
        if (held.has(DataComponents.POTION_CONTENTS)) {
            held.shrink(1);
            giveOrDrop(player, new ItemStack(Items.GLASS_BOTTLE));
            return;
        }
        if (held.getCapability(Capabilities.FluidHandler.ITEM)
                instanceof IFluidHandlerItem bucket && filled >= pour.getAmount()) {
            bucket.drain(pour.getAmount(), IFluidHandler.FluidAction.EXECUTE);
            giveOrDrop(player, bucket.getContainer());
            held.shrink(1);
        }
    }

    private boolean drawInto(Player player, InteractionHand hand, ItemStack empties, int want,
                             Function<FluidStack, Optional<ItemStack>> build) {
        FluidStack held = contents();
        // Example: a 200 mB pool refuses a glass bottle, which needs 250 mB.
        if (held.getAmount() < want) return false;
        // The builder gets exactly the portion to draw, carrying the pool's fluid and payload.
        Optional<ItemStack> filled = build.apply(held.copyWithAmount(want));
        if (filled.isEmpty()) return false;
        // The pool is drained only after the builder produced an item, so a refused draw leaves
        // the pool untouched.
        fluidHandler().drain(want, IFluidHandler.FluidAction.EXECUTE);
        empties.shrink(1);
        giveOrDrop(player, filled.get());
        if (level instanceof ServerLevel server) {
            server.playSound(null, getBlockPos(), SoundEvents.BOTTLE_FILL, SoundSource.BLOCKS, 0.8f, 1.0f);
        }
        return true;
    }

    /** Top a mixing flask up from the pool. */
    private boolean drawIntoFlask(Player player, ItemStack flask) {
        FluidStack held = contents();
        if (held.isEmpty()) return false;
        // For a stack of flasks, one copy is filled and the stack is reduced only if that copy
        // actually took fluid.
        if (flask.getCount() > 1) {
            // Split one flask off the stack, fill it, give it back.
            ItemStack single = flask.copyWithCount(1);
            if (!drawIntoFlask(player, single)) return false;
            flask.shrink(1);
            giveOrDrop(player, single);
            return true;
        }
        FluidStack inFlask = MixingFlaskItem.contents(flask);
        // Flask room is measured against 1000 mB; with 700 mB in the pool and 400 mB in the flask,
        // room is 600 and want is 600.
        int room = 1000 - inFlask.getAmount();
        int want = Math.min(held.getAmount(), room);
        if (want <= 0) return false;
        FluidStack leftover = MixingFlaskItem.pourIn(flask, held.copyWithAmount(want));
        // pourIn hands back what the flask refused, so only the accepted part is drained from the
        // pool.
        int taken = want - leftover.getAmount();
        if (taken <= 0) return false;
        fluidHandler().drain(taken, IFluidHandler.FluidAction.EXECUTE);
        if (level instanceof ServerLevel server) {
            server.playSound(null, getBlockPos(), SoundEvents.BOTTLE_FILL, SoundSource.BLOCKS, 0.8f, 1.0f);
        }
        return true;
    }

    /** Impure draws, or draws without a composition, yield no bottle. */
    private Optional<ItemStack> bottleFrom(FluidStack draw) {
        CompoundTag data = NeoForgeFluidStackAdapter.customData(draw);
        Optional<MixedPotionComposition> composition = MixedPotionData.readComposition(data);
        // A draw that lacks a composition or is marked impure is refused, and drawInto then leaves
        // the pool alone.
        if (composition.isEmpty() || MixedPotionData.readImpure(data)) return Optional.empty();
        Optional<ItemStack> bottle = MixedPotionBottling.bottle(
                MixedPotionData.readBottleType(data), composition.get(),
                BOTTLE_MB, MixedPotionData.readGasType(data));
        // The bottle is sealed with the draw's payload, which carries any catalysts onto the item.
        bottle.ifPresent(stack -> TriggerBottles.sealBottle(stack, data, BOTTLE_MB));
        return bottle;
    }

    /** A mixed potion bucket carrying the draw's mixed potion payload, if any. */
    private Optional<ItemStack> bucketFrom(FluidStack draw) {
        // A bucket is always produced, so a bucket draw only fails on amount; the payload is
        // attached only when it is a mixed potion.
        ItemStack bucket = new ItemStack(CompatFluidsNeoForge.mixedPotionBucket());
        CompoundTag data = NeoForgeFluidStackAdapter.customData(draw);
        if (MixedPotionData.isMixedPotion(data)) {
            bucket.set(DataComponents.CUSTOM_DATA, CustomData.of(data));
        }
        return Optional.of(bucket);
    }

    private static void giveOrDrop(Player player, ItemStack stack) {
        // Whatever doesn't fit in the inventory is dropped at the player.
        if (!stack.isEmpty() && !player.getInventory().add(stack)) player.drop(stack, false);
    }

    // --- Items dropped into the pool ---------------------------------------------

    @Override
    public void tick() {
        super.tick();
        // Revert and item scans only run on the server.
        if (!(level instanceof ServerLevel server)) return;
        // Also latches here, covering fluid that arrived without a tank update on the server.
        if (tank != null && !tank.getPrimaryHandler().getFluid().isEmpty()) heldSomething = true;
        // Emptied out: the pool reverts to a plain cauldron. Checked here, not on each tank change,
        // because a blend empties the tank and refills it within one fill.
        if (heldSomething && tank != null && tank.getPrimaryHandler().getFluid().isEmpty()) {
            // Replacing the block removes this block entity, so the method returns at once.
            level.setBlock(worldPosition, Blocks.CAULDRON.defaultBlockState(), Block.UPDATE_ALL);
            return;
        }
        // Scans run only on ticks where game time divides by CATALYST_SCAN, one tick in five.
        if (tank == null || level.getGameTime() % CATALYST_SCAN != 0) return;
        // The block box shrunk by 0.2 on each horizontal side and raised 0.1, so it spans x and z
        // 0.2 to 0.8 and y 0.1 to 1.1 within the block.
        AABB mouth = new AABB(getBlockPos()).inflate(-0.2, 0.0, -0.2).move(0.0, 0.1, 0.0);
        for (ItemEntity drop : server.getEntitiesOfClass(ItemEntity.class, mouth,
                item -> item.isAlive() && !item.getItem().isEmpty())) {
            // For each drop a catalyst is tried before a pour.
            if (catalyseFrom(server, drop) || pourFrom(server, drop)) break; // one act per scan
        }
    }

    /** A dropped catalyst item seals itself onto the pool's mixed potion. */
    private boolean catalyseFrom(ServerLevel server, ItemEntity drop) {
        // Same sealing as catalyseByHand, but a dropped catalyst is consumed with no creative
        // exemption and no bucket returned.
        FluidStack held = tank.getPrimaryHandler().getFluid();
        if (held.isEmpty()) return false;
        CompoundTag payload = NeoForgeFluidStackAdapter.customData(held);
        if (!MixedPotionData.isMixedPotion(payload)) return false;

        Optional<String> discoveryId = FluidCatalysis.discoveryId(drop.getItem());
        Optional<CompoundTag> sealed = FluidCatalysis.seal(payload,
                drop.getItem().copyWithCount(1));
        if (sealed.isEmpty()) return false;

        FluidStack replacement = held.copy();
        replacement.set(DataComponents.CUSTOM_DATA, CustomData.of(sealed.get()));
        tank.getPrimaryHandler().setFluid(replacement);
        drop.getItem().shrink(1);
        // The entity is discarded once its last item is used.
        if (drop.getItem().isEmpty()) drop.discard();

        puff(server, MixedPotionData.unwrap(payload).getInt("color"));
        discoveryId.ifPresent(id -> PotionDiscovery.discoverCatalystNearby(
                server, getBlockPos(), id));
        onFluidChanged();
        return true;
    }

    /**
     * A dropped vessel tipped into the pool, with the same deliveries as
     * {@link #interact}; any emptied container is spat back out over the pool.
     */
    private boolean pourFrom(ServerLevel server, ItemEntity drop) {
        ItemStack stack = drop.getItem();

        // A dropped flask may pour partially, keeping what didn't fit; the other dropped vessels
        // only pour whole.
        if (stack.getItem() instanceof MixingFlaskItem) {
            FluidStack inFlask = MixingFlaskItem.contents(stack);
            if (inFlask.isEmpty()) return false;
            int filled = fluidHandler().fill(inFlask, IFluidHandler.FluidAction.EXECUTE);
            if (filled <= 0) return false;
            MixingFlaskItem.setContents(stack, inFlask.copyWithAmount(inFlask.getAmount() - filled));
            splashIn(server);
            onFluidChanged();
            return true;
        }

        if (stack.getCapability(Capabilities.FluidHandler.ITEM) instanceof IFluidHandlerItem bucket) {
            FluidStack drained = bucket.drain(CAPACITY, IFluidHandler.FluidAction.SIMULATE);
            Optional<FluidStack> pourable = pourableFrom(drained);
            if (pourable.isEmpty()) return false;          // nothing the pool can take
            FluidStack pour = pourable.get();
            // The full pourable amount must fit before anything moves.
            if (fluidHandler().fill(pour, IFluidHandler.FluidAction.SIMULATE) < pour.getAmount()) {
                return false;                              // no half pours
            }
            fluidHandler().fill(pour, IFluidHandler.FluidAction.EXECUTE);
            // The bucket is drained by the simulated amount, which is the same as the pour because
            // the re-wrap keeps the amount.
            bucket.drain(drained.getAmount(), IFluidHandler.FluidAction.EXECUTE);
            replaceOne(server, drop, bucket.getContainer());
            splashIn(server);
            onFluidChanged();
            return true;
        }

        Optional<Pair<FluidStack, ItemStack>> emptied = MixedPotionBottleEmptying.empty(stack, true);
        if (emptied.isPresent()) {
            FluidStack offered = emptied.get().getFirst();
            // As with the bucket path, the bottle only pours when every millibucket fits, since
            // it is emptied whole.
            if (offered.isEmpty() || fluidHandler().fill(offered, IFluidHandler.FluidAction.SIMULATE) < offered.getAmount()) {
                return false;
            }
            // The fluid is added before the real emptying call, which only runs after the trial
            // fill passed.
            fluidHandler().fill(offered, IFluidHandler.FluidAction.EXECUTE);
            MixedPotionBottleEmptying.empty(stack, false);
            replaceOne(server, drop, emptied.get().getSecond());
            splashIn(server);
            onFluidChanged();
            return true;
        }

        // Potion items are read without emptying (cf. spendDelivery), so pouring one
        // consumes the bottle and hands back a glass bottle.
        Optional<FluidStack> vanilla = CreatePotionFluidAccess.potionItemToMixedFluid(stack, BOTTLE_MB);
        // Items that aren't potions leave the drop lying in the pool.
        if (vanilla.isEmpty()) return false;
        FluidStack pour = vanilla.get();
        if (fluidHandler().fill(pour, IFluidHandler.FluidAction.SIMULATE) < pour.getAmount()) return false;
        fluidHandler().fill(pour, IFluidHandler.FluidAction.EXECUTE);
        replaceOne(server, drop, new ItemStack(Items.GLASS_BOTTLE));
        splashIn(server);
        onFluidChanged();
        return true;
    }

    /** Consume one of the dropped stack and spit the husk back out over the pool. */
    private void replaceOne(ServerLevel server, ItemEntity drop, ItemStack husk) {
        // The dropped stack is edited in place and the entity removed once it runs out.
        drop.getItem().shrink(1);
        if (drop.getItem().isEmpty()) drop.discard();
        if (husk == null || husk.isEmpty()) return;
        // The husk spawns over the block centre 1.1 above its base, with a small upward push.
        ItemEntity spat = new ItemEntity(server, getBlockPos().getX() + 0.5,
                getBlockPos().getY() + 1.1, getBlockPos().getZ() + 0.5, husk.copy());
        spat.setDeltaMovement(0.0, 0.15, 0.0);
        server.addFreshEntity(spat);
    }

    private void splashIn(ServerLevel server) {
        // Eight splash particles just below the rim, spread 0.2 horizontally.
        server.sendParticles(ParticleTypes.SPLASH, getBlockPos().getX() + 0.5,
                getBlockPos().getY() + 0.9, getBlockPos().getZ() + 0.5,
                8, 0.2, 0.05, 0.2, 0.0);
        server.playSound(null, getBlockPos(), SoundEvents.BOTTLE_EMPTY,
                SoundSource.BLOCKS, 0.7f, 1.0f);
    }

    /** A little puff tinted with the potion's color, so the catalyst is seen happening. */
    private void puff(ServerLevel level, int color) {
        // The puff rises from the middle of the block, 0.7 above its base.
        double x = getBlockPos().getX() + 0.5, y = getBlockPos().getY() + 0.7,
                z = getBlockPos().getZ() + 0.5;
        // Fully opaque alpha.
        net.minecraft.core.particles.ColorParticleOption tinted =
                net.minecraft.core.particles.ColorParticleOption.create(
                        net.minecraft.core.particles.ParticleTypes.ENTITY_EFFECT,
                        0xFF000000 | (color & 0xFFFFFF));
        // The low 24 bits keep the colour and 0xFF sets alpha; a colour 0x3F76E4 becomes
        // 0xFF3F76E4.
        level.sendParticles(tinted, x, y, z, 16, 0.25, 0.15, 0.25, 0);
        level.sendParticles(net.minecraft.core.particles.ParticleTypes.CAMPFIRE_COSY_SMOKE,
                x, y + 0.1, z, 4, 0.15, 0.05, 0.15, 0.01);
        level.playSound(null, getBlockPos(),
                net.minecraft.sounds.SoundEvents.BREWING_STAND_BREW,
                net.minecraft.sounds.SoundSource.BLOCKS, 0.8f, 1.1f);
    }

    /** Whether an item fills the pool, draws from it, or neither. */
    private enum InteractionKind { NONE, IN, OUT }

    /**
     * Used only for the client's prediction in interact, not for the server's actual handling.
     */
    private InteractionKind poolItemIn(ItemStack held) {
        if (held.getItem() instanceof MixingFlaskItem) return InteractionKind.IN;
        if (held.getItem() == CompatFluidsNeoForge.mixedPotionBucket().asItem()) return InteractionKind.IN;
        if (MixedPotionBottleData.has(held)) return InteractionKind.IN;
        if (held.has(DataComponents.POTION_CONTENTS)) return InteractionKind.IN;
        return InteractionKind.NONE;
    }

    private InteractionKind poolItemOut(ItemStack held) {
        // Empty bottles and buckets are the only items that draw from the pool.
        if (held.is(Items.GLASS_BOTTLE) || held.is(Items.BUCKET)) return InteractionKind.OUT;
        return InteractionKind.NONE;
    }
}
