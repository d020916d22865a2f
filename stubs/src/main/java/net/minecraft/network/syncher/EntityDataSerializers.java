// Stand-in for Minecraft's EntityDataSerializers: the serializers the mod's synced values use.
package net.minecraft.network.syncher;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.world.item.ItemStack;
import org.joml.Vector3f;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

public final class EntityDataSerializers {
    public static final EntityDataSerializer<Integer> INT = simple();
    public static final EntityDataSerializer<Float> FLOAT = simple();
    public static final EntityDataSerializer<Boolean> BOOLEAN = simple();
    public static final EntityDataSerializer<String> STRING = simple();
    public static final EntityDataSerializer<ItemStack> ITEM_STACK = simple();
    public static final EntityDataSerializer<Optional<UUID>> OPTIONAL_UUID = simple();
    public static final EntityDataSerializer<Vector3f> VECTOR3 = simple();
    public static final EntityDataSerializer<List<ParticleOptions>> PARTICLES = simple();

    private EntityDataSerializers() {}

    private static <T> EntityDataSerializer<T> simple() {
        // Has no codec or copy step, unlike Minecraft's serializers, which write values to
        // packets.
        return new EntityDataSerializer<T>() {};
    }
}
