/*
 * Links the mixed-potion fluid to Create Big Cannons. register sends fluid-blob hits on blocks and
 * entities to deliver. deliver rebuilds a FluidStack, reads the composition and bottle type from
 * its custom data, bottles a regular potion from up to 250 mB, and applies a spray impact and
 * tinted smoke chosen by bottle type. The class also lets Create spouts fill shell blocks through
 * their block fluid capability and adds potion tooltips to CBC fluid items. It gives the shell
 * item a one-tank handler saved in FLUID_CONTENT. The lastDelivery* fields are static state shared
 * by both hit callbacks to drop repeated impacts.
 */
package com.quaberex.createpotionalchemy.neoforge.compat;

import com.quaberex.createpotionalchemy.neoforge.BlendingFluidHandler;
import com.quaberex.createpotionalchemy.neoforge.CompatFluidsNeoForge;
import com.quaberex.createpotionalchemy.neoforge.ModParticles;
import com.quaberex.createpotionalchemy.neoforge.NeoForgeFluidStackAdapter;
import com.quaberex.createpotionalchemy.neoforge.SprayImpact;
import com.quaberex.createpotionalchemy.potion.BottleType;
import com.quaberex.createpotionalchemy.potion.ImpactEffect;
import com.quaberex.createpotionalchemy.potion.MixedPotionBottling;
import com.quaberex.createpotionalchemy.potion.MixedPotionComposition;
import com.quaberex.createpotionalchemy.potion.MixedPotionData;
import com.quaberex.createpotionalchemy.potion.SprayStage;
import com.simibubi.create.api.behaviour.spouting.BlockSpoutingBehaviour;
import com.simibubi.create.content.fluids.spout.SpoutBlockEntity;

import java.util.Optional;
import java.util.function.IntSupplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ColorParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.fluids.capability.IFluidHandlerItem;
import net.neoforged.neoforge.fluids.capability.templates.FluidTank;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

import org.joml.Vector3f;

import rbasamoyai.createbigcannons.index.CBCBlockEntities;
import rbasamoyai.createbigcannons.index.CBCBlocks;
import rbasamoyai.createbigcannons.index.CBCDataComponents;
import rbasamoyai.createbigcannons.munitions.big_cannon.fluid_shell.AbstractFluidShellBlockEntity;
import rbasamoyai.createbigcannons.munitions.big_cannon.fluid_shell.EndFluidStack;
import rbasamoyai.createbigcannons.munitions.big_cannon.fluid_shell.FluidBlobEffectRegistry;
import rbasamoyai.createbigcannons.munitions.big_cannon.fluid_shell.FluidShellBlock;

/** Big-cannon delivery via {@link FluidBlobEffectRegistry}: bottle in, typed effect out. */
public final class CreateBigCannonsCompat {

    /** 300 ticks (15s). */
    private static final int CLOUD_TICKS = 300;
    /**
     * Spray and smoke radius for regular and oil shells, and for any bottle type without its own
     * case.
     */
    private static final double REGULAR_RADIUS = 6.0;
    private static final double SPLASH_RADIUS = 8.0;
    /**
     * Lingering shells use the same 6-block radius as regular ones but a different ImpactEffect.
     */
    private static final double LINGERING_RADIUS = 6.0;
    /** Smoke radius for GAS shells. */
    private static final double GAS_SMOKE_RADIUS = 15.0;
    /** Spray radius used for GAS shells. */
    private static final int GAS_BUDGET_BLOCKS = 2500;

    /**
     * Last accepted delivery, shared across all levels and both hit callbacks; it is updated
     * before bottling, so it is set even when bottling yields nothing.
     */
    private static long lastDeliveryTick = Long.MIN_VALUE;
    private static Vec3 lastDeliveryPos = Vec3.ZERO;
    private static String lastDeliveryDim = "";

    private CreateBigCannonsCompat() {
    }

    public static void register() {
        // Both callbacks pass the hit location from the ray result, so block and entity hits from
        // one blob fall under the same duplicate check.
        FluidBlobEffectRegistry.registerHitBlock(CompatFluidsNeoForge.mixedPotionSource(),
            ctx -> deliver(ctx.level(), ctx.fstack(), ctx.result().getLocation()));
        FluidBlobEffectRegistry.registerHitEntity(CompatFluidsNeoForge.mixedPotionSource(),
            ctx -> deliver(ctx.level(), ctx.fstack(), ctx.result().getLocation()));
        // Keyed by the fluid shell block entity type, so spouts use spoutIntoShell only above CBC
        // fluid shells.
        BlockSpoutingBehaviour.BY_BLOCK_ENTITY.register(
            (BlockEntityType<?>) CBCBlockEntities.FLUID_SHELL.get(),
            CreateBigCannonsCompat::spoutIntoShell);
        // Potion tooltip for items carrying CBC fluid content.
        NeoForge.EVENT_BUS.addListener(CreateBigCannonsCompat::onItemTooltip);
    }

    /**
     * Accepts the component either as a wrapper with a "Fluid" compound or as the fluid tag
     * itself. Nothing is added when registries are unavailable or the parsed fluid is empty.
     */
    private static void onItemTooltip(ItemTooltipEvent event) {
        CustomData data =
            event.getItemStack().get(CBCDataComponents.FLUID_CONTENT);
        if (data == null || event.getContext().registries() == null) return;
        CompoundTag tag = data.copyTag();
        CompoundTag fluidTag =
            tag.contains("Fluid") ? tag.getCompound("Fluid") : tag;
        FluidStack fluid =
            FluidStack.parseOptional(
                event.getContext().registries(), fluidTag);
        if (fluid.isEmpty()) return;
        event.getToolTip().addAll(NeoForgeFluidStackAdapter.goggleLines(fluid));
    }

    /**
     * Capacity is read through a method reference, so the shell's current capacity setting applies
     * each time a handler is built.
     */
    public static void registerItemCapability(RegisterCapabilitiesEvent event) {
        registerFluidItem(event, AbstractFluidShellBlockEntity::getFluidShellCapacity,
            ((FluidShellBlock) CBCBlocks.FLUID_SHELL.get()).asItem());
    }

    /**
     * Gives the items a fluid item capability: one tank backed by the stack's
     * FLUID_CONTENT component.
     */
    public static void registerFluidItem(RegisterCapabilitiesEvent event,
                                         IntSupplier capacityMb,
                                         Item... items) {
        // A new handler is built on each capability lookup and reads the stack's component afresh
        // in its constructor.
        event.registerItem(
            Capabilities.FluidHandler.ITEM,
            (stack, c) -> new FluidShellItemHandler(stack, capacityMb.getAsInt()),
            items);
    }

    /** Fills the block at the spout target through its fluid capability on its facing side. */
    private static int spoutIntoShell(Level level, BlockPos spoutPos, SpoutBlockEntity spout,
                                      FluidStack availableFluid, boolean simulate) {
        // Returns the amount filled, or the amount that would be filled when simulating. It
        // returns 0 for no fluid, a block without FACING, or no handler. The side queried is the
        // block's own facing.
        if (availableFluid.isEmpty()) return 0;
        BlockState state = level.getBlockState(spoutPos);
        if (!state.hasProperty(BlockStateProperties.FACING)) return 0;
        IFluidHandler handler =
            level.getCapability(
                Capabilities.FluidHandler.BLOCK,
                spoutPos, state.getValue(BlockStateProperties.FACING));
        if (handler == null) return 0;
        return handler.fill(availableFluid, simulate
            ? IFluidHandler.FluidAction.SIMULATE
            : IFluidHandler.FluidAction.EXECUTE);
    }

    private static void deliver(Level level, EndFluidStack fstack, Vec3 pos) {
        // Only server levels deliver, so client-side blob hits have no effect.
        if (!(level instanceof ServerLevel server) || fstack == null || fstack.isEmpty()) return;
        // Rebuilds a NeoForge stack with the same fluid, amount and components so the shared
        // adapter can read its custom data.
        FluidStack stack = new FluidStack(fstack.fluid().builtInRegistryHolder(),
            fstack.amount(), fstack.components().asPatch());
        CompoundTag data = NeoForgeFluidStackAdapter.customData(stack);
        Optional<MixedPotionComposition> composition = MixedPotionData.readComposition(data);
        if (composition.isEmpty()) return;
        // Skip near-duplicate deliveries: same dimension, within 5 ticks and 8 blocks.
        String dim = server.dimension().location().toString();
        long now = server.getGameTime();
        // Example: an accepted hit at tick 100 at (5,64,5), then a hit at tick 104 at (9,64,9),
        // gives a squared distance of 32 < 64, so the second is skipped. A hit at tick 106 is
        // accepted, because only accepted hits reset the tick.
        if (dim.equals(lastDeliveryDim) && now - lastDeliveryTick <= 5
                && pos.distanceToSqr(lastDeliveryPos) < 64.0) return;
        lastDeliveryDim = dim;
        lastDeliveryTick = now;
        lastDeliveryPos = pos;
        // The bottle type chooses only the impact effect and radii; the potion itself is always
        // bottled as REGULAR.
        BottleType type = MixedPotionData.readBottleType(data);
        // Clamps the bottled amount to 1–250 mB: a 1000 mB shell bottles 250, and 0 mB bottles 1.
        int bottleMb = Math.max(1, Math.min(fstack.amount(), 250));
        MixedPotionBottling.bottle(BottleType.REGULAR, composition.get(), bottleMb).ifPresent(potion -> {
            // Forces full alpha and keeps only the composition's RGB bits.
            int color = 0xFF000000 | (composition.get().color() & 0xFFFFFF);
            ImpactEffect effect;
            double radius;
            double smokeRadius;
            // The default branch covers REGULAR and any other bottle type with a direct hit effect
            // at the regular radius.
            switch (type) {
                case SPLASH -> { effect = ImpactEffect.SPLASH; radius = SPLASH_RADIUS; smokeRadius = SPLASH_RADIUS; }
                case LINGERING -> { effect = ImpactEffect.LINGERING; radius = LINGERING_RADIUS; smokeRadius = LINGERING_RADIUS; }
                case GAS -> { effect = ImpactEffect.GAS; radius = GAS_BUDGET_BLOCKS; smokeRadius = GAS_SMOKE_RADIUS; }
                case OIL -> { effect = ImpactEffect.SLAB; radius = REGULAR_RADIUS; smokeRadius = REGULAR_RADIUS; }
                default -> { effect = ImpactEffect.APPLY_TO_HIT; radius = REGULAR_RADIUS; smokeRadius = REGULAR_RADIUS; }
            }
            SprayImpact.apply(server, pos, potion, color, new SprayStage(1, effect, radius, CLOUD_TICKS, 0, 0, 0.0));
            blastSmoke(server, pos, color, smokeRadius);
        });
    }

    /** Tinted smoke burst and explosion sounds at the impact point. */
    private static void blastSmoke(ServerLevel server, Vec3 pos, int color, double radius) {
        // Splits the RGB channels into 0–1 floats; 0xFF3366CC gives (0.2, 0.4, 0.8).
        Vector3f tint = new Vector3f(((color >> 16) & 0xFF) / 255.0F, ((color >> 8) & 0xFF) / 255.0F,
            (color & 0xFF) / 255.0F);
        DustParticleOptions dust =
            new DustParticleOptions(tint, 3.0F);
        // Particle counts grow with the square of the radius. Radius 6 gives 216 dust and 108
        // effect puffs, plus max(6, 18) = 18 explosions. Radius 15 gives 1350, 675 and 112.
        int puffs = (int) (radius * radius * 6.0);
        // Tinted explosion burst, then colored dust.
        server.sendParticles(
            ColorParticleOption.create(
                ModParticles.TINTED_EXPLOSION.get(), color),
            pos.x, pos.y + radius * 0.2, pos.z,
            Math.max(6, (int) (radius * radius * 0.5)), radius * 0.35, radius * 0.25, radius * 0.35, 0.0);
        server.sendParticles(dust, pos.x, pos.y + radius * 0.25, pos.z, puffs,
            radius * 0.45, radius * 0.30, radius * 0.45, 0.02);
        // Tinted potion-effect puffs.
        server.sendParticles(
            ColorParticleOption.create(
                ParticleTypes.ENTITY_EFFECT, color),
            pos.x, pos.y + radius * 0.2, pos.z, puffs / 2,
            radius * 0.40, radius * 0.25, radius * 0.40, 0.0);
        // A null player means no listener is excluded, so nearby players hear both sounds at the
        // block containing the impact point.
        server.playSound(null, BlockPos.containing(pos), SoundEvents.GENERIC_EXPLODE.value(),
            SoundSource.BLOCKS, 2.0F, 0.7F);
        server.playSound(null, BlockPos.containing(pos), SoundEvents.SPLASH_POTION_BREAK,
            SoundSource.BLOCKS, 2.0F, 0.8F);
    }

    /**
     * Item fluid handler for fluid shells: one tank stored in the FLUID_CONTENT
     * component; fills blend through {@link BlendingFluidHandler}, and a fuzed
     * shell accepts and gives nothing.
     */
    private static final class FluidShellItemHandler implements IFluidHandlerItem {
        /**
         * The stack passed in; save writes the tank back onto this same stack's component.
         */
        private final ItemStack container;
        private final FluidTank tank;

        /**
         * The tank is loaded once from the component, so later changes reach the item only through
         * save.
         */
        private FluidShellItemHandler(ItemStack container, int capacityMb) {
            this.container = container;
            this.tank = new FluidTank(capacityMb);
            CustomData data =
                container.get(CBCDataComponents.FLUID_CONTENT);
            if (data != null && !data.isEmpty()) {
                tank.readFromNBT(registries(), data.copyTag());
            }
        }

        /**
         * Counts as fuzed when the FUZE component holds any non-empty stack; fill and drain then
         * do nothing.
         */
        private boolean fuzed() {
            ItemContainerContents fuze =
                container.get(CBCDataComponents.FUZE);
            return fuze != null && fuze.stream().anyMatch(s -> !s.isEmpty());
        }

        private void save() {
            CustomData.set(CBCDataComponents.FLUID_CONTENT,
                container, tank.writeToNBT(registries(), new CompoundTag()));
        }

        /**
         * Falls back to RegistryAccess.EMPTY when getCurrentServer returns null, so reads and
         * writes still get a provider.
         */
        private static HolderLookup.Provider registries() {
            MinecraftServer server =
                ServerLifecycleHooks.getCurrentServer();
            return server != null ? server.registryAccess() : RegistryAccess.EMPTY;
        }

        @Override
        public ItemStack getContainer() {
            return container;
        }

        /**
         * The handler has a single tank, so the index arguments below are ignored.
         */
        @Override
        public int getTanks() {
            return 1;
        }

        @Override
        public FluidStack getFluidInTank(int index) {
            return tank.getFluid();
        }

        @Override
        public int getTankCapacity(int index) {
            return tank.getCapacity();
        }

        @Override
        public boolean isFluidValid(int index, FluidStack stack) {
            return tank.isFluidValid(stack);
        }

        @Override
        public int fill(FluidStack resource, IFluidHandler.FluidAction action) {
            if (fuzed()) return 0;
            // Fills are routed through BlendingFluidHandler over the same tank. The component is
            // written only when an executed fill adds something, so simulated fills leave the item
            // unchanged.
            int filled = new BlendingFluidHandler(tank).fill(resource, action);
            if (filled > 0 && action.execute()) save();
            return filled;
        }

        @Override
        public FluidStack drain(FluidStack resource, IFluidHandler.FluidAction action) {
            if (fuzed()) return FluidStack.EMPTY;
            // Draining works like fill: saved only when an executed drain removes fluid.
            FluidStack drained = tank.drain(resource, action);
            if (!drained.isEmpty() && action.execute()) save();
            return drained;
        }

        @Override
        public FluidStack drain(int amount, IFluidHandler.FluidAction action) {
            if (fuzed()) return FluidStack.EMPTY;
            FluidStack drained = tank.drain(amount, action);
            if (!drained.isEmpty() && action.execute()) save();
            return drained;
        }
    }
}
