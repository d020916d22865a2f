// Stand-in for NeoForge's FluidStack: a fluid, an amount in mB and the data components set on it.
package net.neoforged.neoforge.fluids;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import com.mojang.serialization.Codec;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Unlike NeoForge's FluidStack, this one does not implement MutableDataComponentHolder and has no
 * CODEC or STREAM_CODEC for non-empty stacks, only the optional ones.
 */
public final class FluidStack {
    public static final FluidStack EMPTY = new FluidStack((Fluid) null, 0);
    /** Writes a stack as its saved tag (an empty tag for the empty stack) and reads it back. */
    public static final Codec<FluidStack> OPTIONAL_CODEC = Codec.of(
            stack -> NbtOps.toJava(stack.saveOptional(null)),
            plain -> parseOptional(null, (CompoundTag) NbtOps.INSTANCE.fromJava(plain)));
    /** The buffer keeps values, so a copy of the stack travels as it is. */
    public static final StreamCodec<RegistryFriendlyByteBuf, FluidStack> OPTIONAL_STREAM_CODEC = StreamCodec.of(
            (buf, stack) -> buf.writeValue(stack.copy()), buf -> buf.<FluidStack>readValue().copy());

    private final Fluid fluid;
    private int amount;
    private final Map<DataComponentType<?>, Object> components;

    public FluidStack(Fluid fluid, int amount) {
        this(fluid, amount, new LinkedHashMap<>());
    }

    public FluidStack(Holder<Fluid> fluid, int amount, DataComponentPatch patch) {
        this(fluid.value(), amount);
        for (Map.Entry<DataComponentType<?>, java.util.Optional<?>> e : patch.entrySet()) {
            if (e.getValue().isPresent()) components.put(e.getKey(), e.getValue().get());
            else components.remove(e.getKey());
        }
    }

    private FluidStack(Fluid fluid, int amount, Map<DataComponentType<?>, Object> components) {
        this.fluid = fluid;
        this.amount = amount;
        this.components = new LinkedHashMap<>(components);
    }

    public boolean isEmpty() {
        return fluid == null || fluid == Fluids.EMPTY || amount <= 0;
    }

    public Fluid getFluid() {
        return isEmpty() ? Fluids.EMPTY : fluid;
    }

    public int getAmount() {
        return isEmpty() ? 0 : amount;
    }

    public void setAmount(int amount) {
        if (this == EMPTY) throw new IllegalStateException("Can't modify the empty stack.");
        this.amount = amount;
    }

    public void grow(int n) {
        setAmount(amount + n);
    }

    public void shrink(int n) {
        setAmount(amount - n);
    }

    public FluidStack copy() {
        return isEmpty() ? EMPTY : new FluidStack(fluid, amount, components);
    }

    public FluidStack copyWithAmount(int n) {
        if (isEmpty()) return EMPTY;
        FluidStack out = copy();
        out.setAmount(n);
        return out;
    }

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) {
        return (T) components.get(type);
    }

    public <T> T getOrDefault(DataComponentType<? extends T> type, T fallback) {
        T value = get(type);
        return value != null ? value : fallback;
    }

    public boolean has(DataComponentType<?> type) {
        return components.containsKey(type);
    }

    @SuppressWarnings("unchecked")
    public <T> T set(DataComponentType<? super T> type, T value) {
        if (this == EMPTY) throw new IllegalStateException("Can't modify the empty stack.");
        return (T) (value == null ? components.remove(type) : components.put(type, value));
    }

    @SuppressWarnings("unchecked")
    public <T> T remove(DataComponentType<? extends T> type) {
        if (this == EMPTY) throw new IllegalStateException("Can't modify the empty stack.");
        return (T) components.remove(type);
    }

    /** The components set on this stack (fluids have no default components). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public DataComponentPatch getComponentsPatch() {
        DataComponentPatch.Builder builder = DataComponentPatch.builder();
        components.forEach((type, value) -> builder.set((DataComponentType) type, value));
        return builder.build();
    }

    public FluidType getFluidType() {
        return getFluid().getFluidType();
    }

    public Component getHoverName() {
        return getFluidType().getDescription(this);
    }

    public static boolean isSameFluid(FluidStack a, FluidStack b) {
        return a.getFluid() == b.getFluid();
    }

    public static boolean isSameFluidSameComponents(FluidStack a, FluidStack b) {
        if (!isSameFluid(a, b)) return false;
        return (a.isEmpty() && b.isEmpty()) || Objects.equals(a.components, b.components);
    }

    public static boolean matches(FluidStack a, FluidStack b) {
        return a.getAmount() == b.getAmount() && isSameFluidSameComponents(a, b);
    }

    /** Writes the fluid id, the amount and the components that have a codec. */
    public Tag save(HolderLookup.Provider registries) {
        // The registries argument is ignored here, while NeoForge encodes through a serialization
        // context made from it; the empty-stack check matches NeoForge.
        if (isEmpty()) throw new IllegalStateException("Cannot encode empty FluidStack");
        CompoundTag tag = new CompoundTag();
        tag.putString("id", BuiltInRegistries.FLUID.getKey(fluid).toString());
        tag.putInt("amount", amount);
        CompoundTag comps = new CompoundTag();
        components.forEach((type, value) -> {
            if (type.codec() == null) return;
            ResourceLocation id = BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(type);
            if (id != null) comps.put(id.toString(), NbtOps.INSTANCE.fromJava(encode(type, value)));
        });
        if (!comps.isEmpty()) tag.put("components", comps);
        return tag;
    }

    public Tag saveOptional(HolderLookup.Provider registries) {
        return isEmpty() ? new CompoundTag() : save(registries);
    }

    @SuppressWarnings("unchecked")
    private static <T> Object encode(DataComponentType<T> type, Object value) {
        return type.codec().encode((T) value);
    }

    /** Reads a stack written by save; an empty stack for a missing, unknown or empty entry. */
    public static FluidStack parseOptional(HolderLookup.Provider registries, CompoundTag tag) {
        // Registries are ignored here too, whereas NeoForge decodes with a context built from
        // them.
        if (tag == null || !tag.contains("id")) return EMPTY;
        ResourceLocation id = ResourceLocation.tryParse(tag.getString("id"));
        if (id == null || !BuiltInRegistries.FLUID.containsKey(id)) return EMPTY;
        Map<DataComponentType<?>, Object> comps = new LinkedHashMap<>();
        CompoundTag saved = tag.getCompound("components");
        for (String key : saved.getAllKeys()) {
            DataComponentType<?> type = BuiltInRegistries.DATA_COMPONENT_TYPE.get(ResourceLocation.tryParse(key));
            if (type != null && type.codec() != null) comps.put(type, type.codec().decode(NbtOps.toJava(saved.get(key))));
        }
        FluidStack out = new FluidStack(BuiltInRegistries.FLUID.get(id), tag.getInt("amount"), comps);
        return out.isEmpty() ? EMPTY : out;
    }

    public String toString() {
        return getAmount() + " mB " + BuiltInRegistries.FLUID.getKey(getFluid());
    }
}
