// Stand-in for Minecraft's ContainerData: a few ints a menu keeps in step with its block entity.
package net.minecraft.world.inventory;

public interface ContainerData {
    int get(int index);

    void set(int index, int value);

    int getCount();
}
