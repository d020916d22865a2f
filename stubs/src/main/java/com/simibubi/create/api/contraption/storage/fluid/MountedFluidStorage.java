// Stand-in for Create's MountedFluidStorage: the fluid storage of a tank while it rides a contraption.
package com.simibubi.create.api.contraption.storage.fluid;

import net.neoforged.neoforge.fluids.capability.IFluidHandler;

public abstract class MountedFluidStorage implements IFluidHandler {
}
