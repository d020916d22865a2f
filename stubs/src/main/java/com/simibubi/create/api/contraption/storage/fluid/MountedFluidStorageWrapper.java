// Stand-in for Create's MountedFluidStorageWrapper: all mounted fluid storages of a contraption by local position, as one handler.
package com.simibubi.create.api.contraption.storage.fluid;

import com.simibubi.create.foundation.fluid.CombinedTankWrapper;
import net.minecraft.core.BlockPos;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class MountedFluidStorageWrapper extends CombinedTankWrapper {
    public final Map<BlockPos, MountedFluidStorage> storages;

    public MountedFluidStorageWrapper(Map<BlockPos, MountedFluidStorage> storages) {
        super(storages.values().toArray(new MountedFluidStorage[0]));
        this.storages = Collections.unmodifiableMap(new LinkedHashMap<>(storages));
    }
}
