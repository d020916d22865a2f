// Stand-in for Create's MountedStorageManager: the storages a contraption carries (here its mounted fluid tanks).
package com.simibubi.create.content.contraptions;

import com.simibubi.create.api.contraption.storage.fluid.MountedFluidStorageWrapper;

import java.util.Map;

public class MountedStorageManager {
    /**
     * Always empty in this stub; Create fills it from the tanks the contraption carries.
     */
    private MountedFluidStorageWrapper fluids = new MountedFluidStorageWrapper(Map.of());

    public MountedFluidStorageWrapper getFluids() {
        return fluids;
    }
}
