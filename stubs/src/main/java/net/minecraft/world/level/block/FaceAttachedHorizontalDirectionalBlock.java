// Stand-in for Minecraft's FaceAttachedHorizontalDirectionalBlock: a horizontal-facing block stuck to a floor, wall or ceiling.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.AttachFace;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;

public abstract class FaceAttachedHorizontalDirectionalBlock extends HorizontalDirectionalBlock {
    public static final EnumProperty<AttachFace> FACE = BlockStateProperties.ATTACH_FACE;

    protected FaceAttachedHorizontalDirectionalBlock(Properties properties) {
        super(properties);
    }

    protected abstract com.mojang.serialization.MapCodec<? extends FaceAttachedHorizontalDirectionalBlock> codec();

    /** The way from the block to what it is stuck to, reversed: up for a floor block, down for a ceiling block, its facing on a wall. */
    protected static net.minecraft.core.Direction getConnectedDirection(net.minecraft.world.level.block.state.BlockState state) {
        return switch (state.getValue(FACE)) {
            case CEILING -> net.minecraft.core.Direction.DOWN;
            case FLOOR -> net.minecraft.core.Direction.UP;
            default -> state.getValue(FACING);
        };
    }
}
