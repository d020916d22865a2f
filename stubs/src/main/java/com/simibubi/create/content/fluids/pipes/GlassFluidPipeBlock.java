// Stand-in for Create's GlassFluidPipeBlock: a straight see-through pipe.
package com.simibubi.create.content.fluids.pipes;

public class GlassFluidPipeBlock extends AxisPipeBlock {
    public GlassFluidPipeBlock(Properties properties) {
        super(properties);
    }
}
