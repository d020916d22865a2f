/*
 * Declares the mod's custom item data component types on a single DeferredRegister for the
 * create_potioneering namespace. Each type pairs a persistent Codec, used when stacks are saved,
 * with a stream codec, used when stacks are synced to clients. The value types are fluid content,
 * strings, a UUID, a boolean, ints, a long, and the GelData and CarriedSlimeData records. The
 * holders resolve only after register has attached the register to the mod bus, so reading any of
 * them earlier fails.
 */
package com.quaberex.createpotionalchemy.neoforge;

import com.mojang.serialization.Codec;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.network.codec.ByteBufCodecs;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.fluids.SimpleFluidContent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModDataComponents {
    private ModDataComponents() {
    }

    /**
     * Every component below is created through this register. Its namespace becomes the prefix of
     * each component id, for example create_potioneering:potion_fluid.
     */
    private static final DeferredRegister.DataComponents COMPONENTS =
            DeferredRegister.createDataComponents("create_potioneering");

    /**
     * Stores the fluid held by the item, using SimpleFluidContent's own codecs for both saving and
     * network sync.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<SimpleFluidContent>> POTION_FLUID = COMPONENTS
            .registerComponentType("potion_fluid", builder -> builder
                    .persistent(SimpleFluidContent.CODEC)
                    .networkSynchronized(SimpleFluidContent.STREAM_CODEC));

    /** A {@link BottleVariants} id recolouring the item. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<String>> BOTTLE_VARIANT = COMPONENTS
            .registerComponentType("bottle_variant", builder -> builder
                    .persistent(Codec.STRING)
                    .networkSynchronized(ByteBufCodecs.STRING_UTF8));

    /** The UUID of whoever placed or set the item. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<UUID>> PLACED_BY = COMPONENTS
            .registerComponentType("placed_by", builder -> builder
                    .persistent(UUIDUtil.CODEC)
                    .networkSynchronized(UUIDUtil.STREAM_CODEC));

    /**
     * A plain true/false flag, saved as a boolean and sent as a single boolean on the network.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Boolean>> LABELED = COMPONENTS
            .registerComponentType("labeled", builder -> builder
                    .persistent(Codec.BOOL)
                    .networkSynchronized(ByteBufCodecs.BOOL));

    /** A glassware item's glass tint as a packed colour. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> GLASS_TINT = COMPONENTS
            .registerComponentType("glass_tint", builder -> builder
                    .persistent(Codec.INT)
                    .networkSynchronized(ByteBufCodecs.VAR_INT));

    /**
     * Both the save format and the network format come from GelData, so changing that record's
     * fields changes both encodings.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<GelData>> GEL_DATA = COMPONENTS
            .registerComponentType("gel_data", builder -> builder
                    .persistent(GelData.CODEC)
                    .networkSynchronized(GelData.STREAM_CODEC));

    /** The nozzle currently fitted to a potion gun. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<String>> FITTED_NOZZLE = COMPONENTS
            .registerComponentType("fitted_nozzle", builder -> builder
                    .persistent(Codec.STRING)
                    .networkSynchronized(ByteBufCodecs.STRING_UTF8));

    /** Game time at which the gun is ready to fire again. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Long>> RELOAD_READY = COMPONENTS
            .registerComponentType("reload_ready", builder -> builder
                    .persistent(Codec.LONG)
                    .networkSynchronized(ByteBufCodecs.VAR_LONG));

    /**
     * A counter saved as an int and sent as a fixed-width int on the network.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> SPENT_BARRELS = COMPONENTS
            .registerComponentType("spent_barrels", builder -> builder
                    .persistent(Codec.INT)
                    .networkSynchronized(ByteBufCodecs.INT));

    /**
     * An int saved and sent in fixed-width form, unlike GLASS_TINT, which uses a variable-length
     * int on the network.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> FROGLIGHT_COLOR = COMPONENTS
            .registerComponentType("froglight_color", builder -> builder
                    .persistent(Codec.INT)
                    .networkSynchronized(ByteBufCodecs.INT));

    /**
     * Encoded the same way as FROGLIGHT_COLOR: an int for saving and a fixed-width int for sync.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> VEIL_TINT = COMPONENTS
            .registerComponentType("veil_tint", builder -> builder
                    .persistent(Codec.INT)
                    .networkSynchronized(ByteBufCodecs.INT));

    /** Slime carried by the item; absent means none. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<CarriedSlimeData>> CARRIED_SLIME = COMPONENTS
            .registerComponentType("carried_slime", builder -> builder
                    .persistent(CarriedSlimeData.CODEC)
                    .networkSynchronized(CarriedSlimeData.STREAM_CODEC));

    /**
     * Must receive the mod event bus before registration fires; otherwise none of the component
     * types above are registered.
     */
    public static void register(IEventBus modEventBus) {
        COMPONENTS.register(modEventBus);
    }
}
