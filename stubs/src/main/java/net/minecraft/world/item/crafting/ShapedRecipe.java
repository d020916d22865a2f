// Stand-in for Minecraft's ShapedRecipe: a crafting recipe laid out as a pattern of keyed item ingredients, read from its data file.
package net.minecraft.world.item.crafting;

import com.mojang.serialization.MapCodec;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ShapedRecipe implements CraftingRecipe {
    private final CraftingBookCategory category;
    private final List<String> pattern;
    private final Map<Character, Ingredient> key;
    private final ItemStack result;

    public ShapedRecipe(CraftingBookCategory category, List<String> pattern, Map<Character, Ingredient> key, ItemStack result) {
        this.category = category;
        this.pattern = List.copyOf(pattern);
        this.key = key;
        this.result = result;
    }

    /** The ingredients row by row; a blank in the pattern is an empty ingredient. */
    public NonNullList<Ingredient> getIngredients() {
        NonNullList<Ingredient> out = NonNullList.create();
        for (String row : pattern) for (char c : row.toCharArray()) out.add(key.getOrDefault(c, Ingredient.EMPTY));
        return out;
    }

    /** A grid of the pattern's size whose every slot fits its ingredient (an empty one, an empty slot). */
    public boolean matches(CraftingInput input, Level level) {
        // Tries the pattern only as written, so a mirrored grid fails; vanilla shaped recipes also
        // accept the pattern's left-right mirror image.
        if (input.width() != pattern.get(0).length() || input.height() != pattern.size()) return false;
        NonNullList<Ingredient> ingredients = getIngredients();
        for (int i = 0; i < ingredients.size(); i++) {
            ItemStack stack = input.getItem(i);
            if (ingredients.get(i).isEmpty() ? !stack.isEmpty() : !ingredients.get(i).test(stack)) return false;
        }
        return true;
    }

    public ItemStack assemble(CraftingInput input, HolderLookup.Provider registries) {
        return result.copy();
    }

    public boolean canCraftInDimensions(int width, int height) {
        return width >= pattern.get(0).length() && height >= pattern.size();
    }

    public ItemStack getResultItem(HolderLookup.Provider registries) {
        return result;
    }

    public CraftingBookCategory category() {
        return category;
    }

    public RecipeSerializer<?> getSerializer() {
        return RecipeSerializer.SHAPED_RECIPE;
    }

    /** Reads and writes the data file's category, pattern, key ({"item": id} each) and result ({"id", "count"}). */
    public static class Serializer implements RecipeSerializer<ShapedRecipe> {
        private final MapCodec<ShapedRecipe> codec = new MapCodec<>() {
            public void encode(ShapedRecipe recipe, Map<String, Object> into) {
                Map<String, Object> key = new LinkedHashMap<>();
                // Writes each ingredient as its first item alone, so a tag or multi-item
                // ingredient comes back as that single item; vanilla writes the whole ingredient.
                recipe.key.forEach((c, ingredient) -> key.put(String.valueOf(c), Map.of("item", id(ingredient.getItems()[0]))));
                into.put("category", recipe.category.name().toLowerCase(Locale.ROOT));
                into.put("pattern", recipe.pattern);
                into.put("key", key);
                into.put("result", Map.of("id", id(recipe.result), "count", recipe.result.getCount()));
            }

            // Reads no group or show_notification field, both of which vanilla's codec accepts.
            public ShapedRecipe decode(Map<?, ?> from) {
                Object category = from.get("category");
                Map<Character, Ingredient> key = new LinkedHashMap<>();
                ((Map<?, ?>) from.get("key")).forEach((c, item) -> key.put(((String) c).charAt(0),
                        Ingredient.of(BuiltInRegistries.ITEM.get(ResourceLocation.parse((String) ((Map<?, ?>) item).get("item"))))));
                Map<?, ?> result = (Map<?, ?>) from.get("result");
                Object count = result.get("count");
                return new ShapedRecipe(category == null ? CraftingBookCategory.MISC : CraftingBookCategory.valueOf(((String) category).toUpperCase(Locale.ROOT)),
                        ((List<?>) from.get("pattern")).stream().map(String.class::cast).toList(), key,
                        new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse((String) result.get("id"))), count == null ? 1 : ((Number) count).intValue()));
            }
        };
        /**
         * Sends the recipe as its data-file JSON in one string; vanilla's network form is binary
         * fields.
         */
        private final StreamCodec<RegistryFriendlyByteBuf, ShapedRecipe> streamCodec = StreamCodec.of(
                (buf, recipe) -> {
                    Map<String, Object> json = new LinkedHashMap<>();
                    codec.encode(recipe, json);
                    buf.writeUtf(new com.google.gson.Gson().toJson(json));
                },
                buf -> codec.decode(new com.google.gson.Gson().fromJson(buf.readUtf(), Map.class)));

        private static String id(ItemStack stack) {
            return BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
        }

        public MapCodec<ShapedRecipe> codec() {
            return codec;
        }

        public StreamCodec<RegistryFriendlyByteBuf, ShapedRecipe> streamCodec() {
            return streamCodec;
        }
    }
}
