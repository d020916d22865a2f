// Stand-in for Create's MountedStorageManager: the storages a contraption carries (here its mounted fluid tanks).
package com.simibubi.create.content.contraptions;

import com.simibubi.create.api.contraption.storage.fluid.MountedFluidStorage;
import com.simibubi.create.api.contraption.storage.fluid.MountedFluidStorageWrapper;
import net.minecraft.core.BlockPos;

import java.util.Map;

public class MountedStorageManager {
    private MountedFluidStorageWrapper fluids = new MountedFluidStorageWrapper(Map.of());

    /** Replaces the mounted fluid storages, by local position. */
    public void setFluids(Map<BlockPos, MountedFluidStorage> storages) {
        fluids = new MountedFluidStorageWrapper(storages);
    }

    public MountedFluidStorageWrapper getFluids() {
        return fluids;
    }
}
