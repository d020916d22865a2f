// Stand-in for Minecraft's DataComponentMap: component values looked up by type.
package net.minecraft.core.component;

public interface DataComponentMap {
    DataComponentMap EMPTY = new DataComponentMap() {
        @Override
        public <T> T get(DataComponentType<? extends T> type) {
            return null;
        }
    };

    <T> T get(DataComponentType<? extends T> type);
}
