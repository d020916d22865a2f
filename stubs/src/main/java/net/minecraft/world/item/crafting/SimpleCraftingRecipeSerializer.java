// Stand-in for Minecraft's SimpleCraftingRecipeSerializer: a custom recipe saved as nothing but its category.
package net.minecraft.world.item.crafting;

import com.mojang.serialization.MapCodec;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import java.util.Locale;
import java.util.Map;

public class SimpleCraftingRecipeSerializer<T extends CraftingRecipe> implements RecipeSerializer<T> {
    private final MapCodec<T> codec;
    private final StreamCodec<RegistryFriendlyByteBuf, T> streamCodec;

    public SimpleCraftingRecipeSerializer(Factory<T> factory) {
        this.codec = new MapCodec<>() {
            public void encode(T recipe, Map<String, Object> into) {
                into.put("category", recipe.category().name().toLowerCase(Locale.ROOT));
            }

            public T decode(Map<?, ?> from) {
                Object category = from.get("category");
                return factory.create(category == null ? CraftingBookCategory.MISC : CraftingBookCategory.valueOf(((String) category).toUpperCase(Locale.ROOT)));
            }
        };
        // Sends the category's name as text; vanilla sends the category by its numeric id.
        this.streamCodec = StreamCodec.of((buf, recipe) -> buf.writeUtf(recipe.category().name()),
                buf -> factory.create(CraftingBookCategory.valueOf(buf.readUtf())));
    }

    public MapCodec<T> codec() {
        return codec;
    }

    public StreamCodec<RegistryFriendlyByteBuf, T> streamCodec() {
        return streamCodec;
    }

    @FunctionalInterface
    public interface Factory<T extends CraftingRecipe> {
        T create(CraftingBookCategory category);
    }
}
