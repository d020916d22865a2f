package com.quaberex.createpotionalchemy.courier;

import java.util.function.Supplier;

import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.level.block.entity.BlockEntityType;

/**
 * Shared accessors for the Courier Post's block entity and menu types. The loader binds suppliers
 * for both through {@link #bindPostBlockEntity} / {@link #bindMenuType}; the accessors throw until
 * they are bound.
 */
public final class CourierRegistry {

    /**
     * This class only holds static state and cannot be instantiated.
     */
    private CourierRegistry() {}

    /**
     * Each supplier is resolved on every call, so binding only has to happen before the first
     * lookup, not before the supplier's value exists.
     */
    private static Supplier<BlockEntityType<CourierPostBlockEntity>> postBlockEntity;
    private static Supplier<MenuType<CourierMenu>> menuType;

    /** Binds the supplier of the post block-entity type. */
    public static void bindPostBlockEntity(Supplier<BlockEntityType<CourierPostBlockEntity>> type) {
        postBlockEntity = type;
    }

    /** The registered post block-entity type — throws until bound. */
    public static BlockEntityType<CourierPostBlockEntity> postBlockEntity() {
        // This fails loudly instead of returning null, so a block entity created before the loader
        // binds the type throws at construction.
        if (postBlockEntity == null) {
            throw new IllegalStateException("Courier Post block entity type has not been bound by the loader yet");
        }
        return postBlockEntity.get();
    }

    /** Binds the supplier of the courier menu type. */
    public static void bindMenuType(Supplier<MenuType<CourierMenu>> type) {
        menuType = type;
    }

    /** The registered courier menu type — throws until bound. */
    public static MenuType<CourierMenu> menuType() {
        // Same guard as postBlockEntity(): an unbound menu type throws instead of producing a null
        // type.
        if (menuType == null) {
            throw new IllegalStateException("Courier menu type has not been bound by the loader yet");
        }
        return menuType.get();
    }
}
