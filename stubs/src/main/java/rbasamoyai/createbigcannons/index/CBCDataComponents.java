// Stand-in for Create Big Cannons' CBCDataComponents: the data components its munition items carry, registered under createbigcannons:.
package rbasamoyai.createbigcannons.index;

import com.mojang.serialization.Codec;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemContainerContents;

public final class CBCDataComponents {
    public static final DataComponentType<CustomData> FLUID_CONTENT = register("fluid_content", CustomData.CODEC);
    public static final DataComponentType<ItemContainerContents> FUZE = register("fuze", null);
    public static final DataComponentType<Boolean> TRACER = register("tracer", Codec.BOOL);

    private CBCDataComponents() {}

    private static <T> DataComponentType<T> register(String name, Codec<T> codec) {
        DataComponentType.Builder<T> builder = DataComponentType.builder();
        if (codec != null)
            builder.persistent(codec);
        return Registry.register(BuiltInRegistries.DATA_COMPONENT_TYPE,
                ResourceLocation.fromNamespaceAndPath("createbigcannons", name), builder.build());
    }
}
