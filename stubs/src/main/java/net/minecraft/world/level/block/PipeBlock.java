// Stand-in for Minecraft's PipeBlock: a block with one connection flag per side.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import java.util.EnumMap;
import java.util.Map;

public abstract class PipeBlock extends Block {
    public static final BooleanProperty NORTH = BlockStateProperties.NORTH;
    public static final BooleanProperty EAST = BlockStateProperties.EAST;
    public static final BooleanProperty SOUTH = BlockStateProperties.SOUTH;
    public static final BooleanProperty WEST = BlockStateProperties.WEST;
    public static final BooleanProperty UP = BlockStateProperties.UP;
    public static final BooleanProperty DOWN = BlockStateProperties.DOWN;
    public static final Map<Direction, BooleanProperty> PROPERTY_BY_DIRECTION = byDirection();

    /**
     * apothem is ignored here, so the shape stays the default full cube; Minecraft's PipeBlock
     * builds its per-direction shapes from it.
     */
    protected PipeBlock(float apothem, Properties properties) {
        super(properties);
    }

    protected abstract com.mojang.serialization.MapCodec<? extends PipeBlock> codec();

    private static Map<Direction, BooleanProperty> byDirection() {
        Map<Direction, BooleanProperty> map = new EnumMap<>(Direction.class);
        map.put(Direction.NORTH, NORTH);
        map.put(Direction.EAST, EAST);
        map.put(Direction.SOUTH, SOUTH);
        map.put(Direction.WEST, WEST);
        map.put(Direction.UP, UP);
        map.put(Direction.DOWN, DOWN);
        return java.util.Collections.unmodifiableMap(map);
    }
}
