// Stand-in for Minecraft's EntityTypeTest: a class test that casts entities of the wanted kind.
package net.minecraft.world.level.entity;

public interface EntityTypeTest<B, T extends B> {
    static <B, T extends B> EntityTypeTest<B, T> forClass(Class<T> type) {
        return new EntityTypeTest<>() {
            public T tryCast(B value) {
                return type.isInstance(value) ? type.cast(value) : null;
            }

            public Class<? extends B> getBaseClass() {
                return type;
            }
        };
    }

    T tryCast(B value);

    Class<? extends B> getBaseClass();
}
