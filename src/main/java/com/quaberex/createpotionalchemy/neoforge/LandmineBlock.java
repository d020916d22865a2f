/*
 * A potion landmine that holds a fluid charge in its LandmineBlockEntity and sets it off when a
 * living entity enters it, a projectile hits it, a player breaks it, redstone reaches it or a
 * tripwire strung from it is tripped. Placement reads the clicked face like a lever and flags each
 * horizontal side that touches tripwire, and updateShape keeps those flags current. A server
 * ticker re-marks wire runs and polls them for trips on one tick in four. trigger removes the
 * block, then either detonates utility ammo or reads the fluid's custom data to seed gas or spray
 * and throw shrapnel. Items held on the mine can bury it, plant cover over it, or move fluid
 * between the item and the mine.
 */
package com.quaberex.createpotionalchemy.neoforge;

import com.quaberex.createpotionalchemy.potion.BottleType;
import com.quaberex.createpotionalchemy.potion.GasType;
import com.quaberex.createpotionalchemy.potion.MixedPotionComposition;
import com.quaberex.createpotionalchemy.potion.MixedPotionData;
import com.quaberex.createpotionalchemy.potion.SprayStage;
import com.mojang.serialization.MapCodec;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ColorParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.BonemealableBlock;
import net.minecraft.world.level.block.BushBlock;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.FaceAttachedHorizontalDirectionalBlock;
import net.minecraft.world.level.block.TripWireBlock;
import net.minecraft.world.level.block.TripWireHookBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.AttachFace;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.neoforge.fluids.FluidStack;

public class LandmineBlock extends FaceAttachedHorizontalDirectionalBlock
        implements EntityBlock, BonemealableBlock {
    public static final MapCodec<LandmineBlock> CODEC = simpleCodec(LandmineBlock::new);
    /**
     * Only a floor-mounted mine standing directly on a block in this tag can be buried with a
     * shovel; see canBury.
     */
    public static final net.minecraft.tags.TagKey<net.minecraft.world.level.block.Block> BURIABLE =
            net.minecraft.tags.TagKey.create(Registries.BLOCK,
                    ResourceLocation.fromNamespaceAndPath("create_potioneering", "buriable"));
    /**
     * While true the mine uses the low SUNK shape, and only then can it take bonemeal or a planted
     * cover.
     */
    public static final BooleanProperty BURIED = BooleanProperty.create("buried");
    /**
     * A 10 by 2 by 10 pixel footprint centred in the block, half the height of SHAPE.
     */
    private static final VoxelShape SUNK = Block.box(3, 0, 3, 13, 2, 13);
    public static final BooleanProperty FILLED = BooleanProperty.create("filled");
    /**
     * The state for which side of the plate a tripwire leaves from.
     */
    private static final Map<Direction, BooleanProperty> CONNECTION = Map.of(
            Direction.NORTH, BlockStateProperties.NORTH,
            Direction.EAST, BlockStateProperties.EAST,
            Direction.SOUTH, BlockStateProperties.SOUTH,
            Direction.WEST, BlockStateProperties.WEST);

    /**
     * Only vanilla tripwire sets a side flag; hooks and other mines next to the mine leave it
     * false.
     */
    private static boolean connectsTo(BlockState neighbour) {
        return neighbour.is(Blocks.TRIPWIRE);
    }

    private static final VoxelShape SHAPE = Block.box(3, 0, 3, 13, 4, 13);

    public LandmineBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Every property added in createBlockStateDefinition gets a default here; the side flags
        // start false and are filled in at placement.
        this.registerDefaultState(this.defaultBlockState()
                .setValue(FILLED, false).setValue(BURIED, false)
                .setValue(FACE, AttachFace.FLOOR)
                .setValue(FACING, Direction.NORTH)
                .setValue(BlockStateProperties.NORTH, false)
                .setValue(BlockStateProperties.EAST, false)
                .setValue(BlockStateProperties.SOUTH, false)
                .setValue(BlockStateProperties.WEST, false));
    }

    @Override
    protected MapCodec<? extends FaceAttachedHorizontalDirectionalBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // The four side flags reuse vanilla's directional booleans, which CONNECTION maps from
        // each horizontal Direction.
        builder.add(FILLED, BURIED, FACE, FACING, BlockStateProperties.NORTH,
                BlockStateProperties.EAST, BlockStateProperties.SOUTH, BlockStateProperties.WEST);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos,
                                  CollisionContext context) {
        return state.getValue(BURIED) ? SUNK : SHAPE;
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Same reading as a lever: which way is it attached?
        Direction clicked = context.getClickedFace();
        net.minecraft.world.level.block.state.properties.AttachFace face;
        Direction facing;
        // Clicking the top of a block gives FLOOR facing the player's horizontal direction;
        // clicking the east side of a block gives WALL facing EAST.
        if (clicked == Direction.UP) {
            face = net.minecraft.world.level.block.state.properties.AttachFace.FLOOR;
            facing = context.getHorizontalDirection();
        } else if (clicked == Direction.DOWN) {
            face = net.minecraft.world.level.block.state.properties.AttachFace.CEILING;
            facing = context.getHorizontalDirection();
        } else {
            face = net.minecraft.world.level.block.state.properties.AttachFace.WALL;
            facing = clicked;
        }
        BlockState state = this.defaultBlockState().setValue(FACE, face).setValue(FACING, facing);
        // Connect to any tripwire already lying beside it.
        net.minecraft.world.level.Level level = context.getLevel();
        net.minecraft.core.BlockPos pos = context.getClickedPos();
        // Each of the four sides is read once, so a mine placed between tripwire to the north and
        // south starts with NORTH and SOUTH true.
        for (Map.Entry<Direction, BooleanProperty> connection : CONNECTION.entrySet()) {
            state = state.setValue(connection.getValue(),
                    connectsTo(level.getBlockState(pos.relative(connection.getKey()))));
        }
        // Returning null cancels the placement when nothing can hold the mine up.
        return state.canSurvive(level, pos) ? state : null;
    }

    /**
     * Besides vanilla's rule for an attached block, any block with a collision shape behind
     * the mine holds it up.
     */
    @Override
    protected boolean canSurvive(BlockState state, net.minecraft.world.level.LevelReader level,
                                 BlockPos pos) {
        if (super.canSurvive(state, level, pos)) return true;
        // getConnectedDirection points away from the support, so its opposite is the supporting
        // side; for a FLOOR mine that is DOWN, the block below.
        Direction support = getConnectedDirection(state).getOpposite();
        BlockPos at = pos.relative(support);
        return !level.getBlockState(at).getCollisionShape(level, at).isEmpty();
    }

    @Override
    protected BlockState updateShape(BlockState state, Direction direction, BlockState neighbour,
                                     net.minecraft.world.level.LevelAccessor level, BlockPos pos,
                                     BlockPos neighbourPos) {
        // The support check comes first, so the mine drops to air even when the change came from
        // above or below.
        if (!state.canSurvive(level, pos)) return net.minecraft.world.level.block.Blocks.AIR.defaultBlockState();
        net.minecraft.world.level.block.state.properties.BooleanProperty prop = CONNECTION.get(direction);
        // Only the four horizontal directions have an entry, so updates from above or below leave
        // the side flags untouched.
        return prop != null ? state.setValue(prop, connectsTo(neighbour)) : state;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new LandmineBlockEntity(pos, state);
    }

    /**
     * The block the held item places if it is a flower, a sapling-replaceable growth or a bush
     * that can cover a buried mine; otherwise null.
     */
    private static Block plantOf(ItemStack held) {
        if (!(held.getItem() instanceof BlockItem placed)) return null;
        Block block = placed.getBlock();
        BlockState state = block.defaultBlockState();
        boolean plant = state.is(BlockTags.FLOWERS)
                || state.is(BlockTags.REPLACEABLE_BY_TREES)
                || block instanceof BushBlock;
        return plant ? block : null;
    }

    /**
     * Bonemealing a buried landmine sows surface cover over it from a small mix of flowers
     * and grass.
     */
    private static final Block[] COVER_FLOWERS = {
            Blocks.DANDELION, Blocks.POPPY, Blocks.AZURE_BLUET,
            Blocks.OXEYE_DAISY, Blocks.CORNFLOWER};

    @Override
    public boolean isValidBonemealTarget(net.minecraft.world.level.LevelReader level, BlockPos pos, BlockState state) {
        // Only buried mines accept bonemeal.
        return state.getValue(BURIED);
    }

    @Override
    public boolean isBonemealSuccess(net.minecraft.world.level.Level level, net.minecraft.util.RandomSource random, BlockPos pos, BlockState state) {
        // Every bonemeal use that reaches this point grows cover; there is no chance to fail.
        return true;
    }

    @Override
    public void performBonemeal(ServerLevel level, net.minecraft.util.RandomSource random, BlockPos pos, BlockState state) {
        // Without the block entity there is nowhere to store the cover, so nothing happens.
        if (!(level.getBlockEntity(pos) instanceof LandmineBlockEntity mine)) return;
        // Mostly grass, flowers in among it.
        BlockState grown = random.nextInt(4) == 0
                ? COVER_FLOWERS[random.nextInt(COVER_FLOWERS.length)].defaultBlockState()
                : Blocks.SHORT_GRASS.defaultBlockState();
        mine.setPlant(grown);
        level.levelEvent(1505, pos, 0); // bonemeal particles
    }

    @Override
    protected void entityInside(BlockState state, Level level, BlockPos pos, Entity entity) {
        // Only living entities set it off; dropped items and other non-living entities inside the
        // block do not.
        if (entity instanceof LivingEntity) trigger(level, pos);
    }

    @Override
    protected void onProjectileHit(Level level, BlockState state,
                                   net.minecraft.world.phys.BlockHitResult hit,
                                   net.minecraft.world.entity.projectile.Projectile projectile) {
        // Any projectile sets it off; on the client trigger returns at once.
        trigger(level, hit.getBlockPos());
    }

    /**
     * Goes off when a neighbour change brings a redstone signal or a tripped wire.
     */
    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos,
                                   Block neighbour, BlockPos fromPos, boolean moved) {
        if (level.isClientSide) return;
        // The wire check runs on every neighbour update as well as on the throttled check in
        // watchWire.
        if (level.hasNeighborSignal(pos) || wireTripped(level, state, pos)) {
            trigger(level, pos);
        }
    }

    /**
     * At most 42 blocks are followed along each connected side; wire beyond that is ignored.
     */
    private static final int WIRE_REACH = 42;

    /**
     * Seven fragments per blast, each launched at SHARD_SPEED; SHARD_FAN weighs the random spread
     * against the outward direction.
     */
    private static final int SHARDS = 7;
    private static final float SHARD_SPEED = 0.62f;
    private static final double SHARD_FAN = 0.75;

    /**
     * Follow each connected tripwire arm out to its end; true if any wire on it is powered.
     */
    private static boolean wireTripped(Level level, BlockState state, BlockPos pos) {
        // Only flagged sides are walked, and each walk stops at the first block that is not
        // tripwire, so powered wire beyond a gap is never seen.
        for (Map.Entry<Direction, BooleanProperty> side : CONNECTION.entrySet()) {
            if (!state.getValue(side.getValue())) continue;
            BlockPos.MutableBlockPos cursor = pos.mutable().move(side.getKey());
            for (int step = 0; step < WIRE_REACH; step++) {
                BlockState wire = level.getBlockState(cursor);
                if (!wire.is(Blocks.TRIPWIRE)) break; // end of the run
                if (wire.getValue(TripWireBlock.POWERED)) return true;
                cursor.move(side.getKey());
            }
        }
        return false;
    }

    /**
     * Keeps the wires strung from the mine marked attached when their far end is anchored,
     * and sets the mine off if one of them is tripped.
     */
    private static void watchWire(Level level, BlockPos pos, BlockState state,
                                  LandmineBlockEntity mine) {
        if (level.isClientSide) return;
        // The mask is zero on ticks 0, 4, 8 and so on, one tick in four.
        if ((level.getGameTime() & 3) != 0) return; // a trip hazard does not need a check every tick
        // Attachment flags are refreshed on each check, whether or not the wire then trips the
        // mine.
        dressRun(level, state, pos);
        // The cast holds because this ticker is only handed out by a LandmineBlock.
        if (wireTripped(level, state, pos)) ((LandmineBlock) state.getBlock()).trigger(level, pos);
    }

    private static void dressRun(Level level, BlockState state, BlockPos pos) {
        // For each flagged side the run of wire is collected and far is set to the first block
        // past it.
        for (Map.Entry<Direction, BooleanProperty> side : CONNECTION.entrySet()) {
            if (!state.getValue(side.getValue())) continue;
            Direction way = side.getKey();
            List<BlockPos> run = new java.util.ArrayList<>();
            BlockPos.MutableBlockPos cursor = pos.mutable().move(way);
            BlockState far = null;
            for (int step = 0; step < WIRE_REACH; step++) {
                BlockState here = level.getBlockState(cursor);
                if (!here.is(Blocks.TRIPWIRE)) { far = here; break; }
                run.add(cursor.immutable());
                cursor.move(way);
            }
            // far stays null when all 42 steps were wire, and run is empty when the first block is
            // not wire; in either case that side is skipped.
            if (far == null || run.isEmpty()) continue;
            // Another mine, or a hook facing back along the run, anchors the far end.
            boolean anchored = far.is(ModBlocks.LANDMINE.get()) || far.is(ModBlocks.TRIPMINE.get())
                    || (far.is(Blocks.TRIPWIRE_HOOK) && far.getValue(TripWireHookBlock.FACING) == way.getOpposite());
            for (BlockPos strand : run) {
                BlockState wire = level.getBlockState(strand);
                // Only strands whose flag differs are written, so a settled run causes no block
                // updates; flag 3 notifies neighbours and sends the change to clients.
                if (wire.getValue(TripWireBlock.ATTACHED) != anchored) {
                    level.setBlock(strand, wire.setValue(TripWireBlock.ATTACHED, anchored), 3);
                }
            }
            // A hook at the far end shows itself attached to the line.
            if (anchored && far.is(Blocks.TRIPWIRE_HOOK)
                    && !far.getValue(TripWireHookBlock.ATTACHED)) {
                // cursor still holds the far block's position, because the walk broke before
                // moving past it.
                level.setBlock(cursor.immutable(),
                        far.setValue(TripWireHookBlock.ATTACHED, true), 3);
            }
        }
    }

    @Override
    public <T extends BlockEntity> net.minecraft.world.level.block.entity.BlockEntityTicker<T> getTicker(
            Level level, BlockState state, net.minecraft.world.level.block.entity.BlockEntityType<T> type) {
        // The client gets no ticker; the server ticker runs every tick and watchWire throttles it.
        return level.isClientSide ? null : (world, pos, blockState, be) -> {
            if (be instanceof LandmineBlockEntity mine) watchWire(world, pos, blockState, mine);
        };
    }

    @Override
    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
        // Breaking the mine sets it off first; trigger does nothing on the client or when the mine
        // is not armed.
        trigger(level, pos);
        return super.playerWillDestroy(level, pos, state, player);
    }

    void trigger(Level level, BlockPos pos) {
        if (!(level instanceof ServerLevel server)) return;
        if (!(server.getBlockEntity(pos) instanceof LandmineBlockEntity mine)
                || !mine.armed()) return;
        // The dose is copied before the block and its entity are removed.
        FluidStack dose = mine.fluid().copy();
        // Capture how it was mounted before the block clears.
        BlockState mounting = server.getBlockState(pos);
        // After removal a second trigger, such as from the mine's own blast, finds no block entity
        // and returns, so a charge fires once.
        server.removeBlock(pos, false);

        // Plain utility ammo detonates on its own.
        UtilityAmmo plain = UtilityAmmo.of(dose);
        // Utility ammo goes off at the block's centre, just above its floor, and skips the potion
        // reading below.
        if (plain != null) {
            plain.detonate(server, new Vec3(pos.getX() + 0.5, pos.getY() + 0.1, pos.getZ() + 0.5), null);
            return;
        }
        CompoundTag data = NeoForgeFluidStackAdapter.customData(dose);
        BottleType kind = MixedPotionData.readBottleType(data);
        GasType gas = MixedPotionData.readGasType(data);
        Optional<MixedPotionComposition> body = MixedPotionData.readComposition(data);

        // Mixed potions go off through the bottle the fluid describes.
        MixingFlaskItem.bottleFrom(dose).ifPresent(
                bottle -> blast(server, pos, mounting, bottle, kind, gas, body));
    }

    /**
     * Cell count and duration passed to the gas seeder when a gas bottle goes off.
     */
    private static final int GAS_CELLS = 27;
    private static final int GAS_TICKS = 120;

    private static boolean canBury(BlockState state, Level level, BlockPos pos) {
        // Wall or ceiling mounts and mines already buried cannot be buried.
        if (state.getValue(FACE) != AttachFace.FLOOR || state.getValue(BURIED)) return false;
        return level.getBlockState(pos.below()).is(BURIABLE);
    }

    /**
     * Scatters potion fragments outward from the face the mine is mounted on.
     */
    private static void throwShrapnel(ServerLevel server, BlockState state, Vec3 from,
                                      ItemStack bottle, SprayStage stage, GasType gas) {
        Direction face = getConnectedDirection(state);
        Vec3 out = Vec3.atLowerCornerOf(face.getNormal());
        RandomSource random = server.getRandom();
        for (int shard = 0; shard < SHARDS; shard++) {
            // A Gaussian vector gives a direction with no bias towards any axis.
            Vec3 fan = new Vec3(random.nextGaussian(), random.nextGaussian(), random.nextGaussian());
            // Guards against normalising a near-zero vector.
            if (fan.lengthSqr() < 0.0001) fan = out;
            fan = fan.normalize();
            // Reflects the direction into the outward half-space: with out (0,1,0) and fan
            // (0.6,-0.8,0), the dot is -0.8 and fan becomes (0.6,0.8,0).
            if (fan.dot(out) < 0) fan = fan.subtract(out.scale(2 * fan.dot(out)));
            // Continuing that example, out + 0.75 × fan is (0.45,1.6,0), which normalises to about
            // (0.27,0.96,0), a steep outward throw.
            Vec3 aim = out.add(fan.scale(SHARD_FAN)).normalize();
            MixedPotionProjectile fragment = new MixedPotionProjectile(server, from.x, from.y, from.z);
            // Each fragment carries its own copy of the bottle.
            fragment.setItem(bottle.copy());
            fragment.setCustomImpact(stage);
            fragment.setGasCharacter(gas);
            // Small, low-arcing fragments rather than full thrown bottles.
            fragment.setGravity(0.045);
            fragment.setRenderScale(0.35f);
            // Launched at speed 0.62 with an inaccuracy of 3.0 added to the aimed direction.
            fragment.shoot(aim.x, aim.y, aim.z, SHARD_SPEED, 3.0f);
            server.addFreshEntity(fragment);
        }
    }

    private static void blast(ServerLevel server, BlockPos pos, BlockState state, ItemStack bottle,
                              BottleType kind, GasType gas, Optional<MixedPotionComposition> body) {
        PotionContents contents = bottle.get(DataComponents.POTION_CONTENTS);
        // The fallback colour is used when the bottle has no potion contents.
        int tint = contents != null ? contents.getColor() : 9412863;
        // Forces the top byte to 0xFF so the colour is fully opaque while the RGB of tint is kept.
        int color = 0xFF000000 | (tint & 0x00FFFFFF);
        Vec3 centre = new Vec3(pos.getX() + 0.5, pos.getY() + 0.15, pos.getZ() + 0.5);
        if (kind == BottleType.GAS) {
            // A gas bottle with no readable composition seeds nothing; only the particles and
            // sound below remain.
            body.ifPresent(mix -> LingeringGasManager.seed(server, pos, mix, color, GAS_CELLS, GAS_TICKS, gas));
        } else {
            // Spray as a handheld potion gun shot would; regular potions also hit anything
            // right beside the mine, splash and lingering ones throw shrapnel.
            SprayStage stage = SprayProfiles.handheldStage("potion_gun", kind, 0);
            SprayImpact.apply(server, centre, bottle, color, stage, gas, 1.0f);
            if (kind == BottleType.REGULAR) {
                for (LivingEntity caught : server.getEntitiesOfClass(LivingEntity.class,
                        new net.minecraft.world.phys.AABB(pos).inflate(1))) {
                    SprayImpact.applyDirect(caught, bottle);
                }
            }
            // The spray impact above applies to every non-gas kind; only splash and lingering also
            // throw shrapnel.
            if (kind == BottleType.SPLASH || kind == BottleType.LINGERING) {
                throwShrapnel(server, state, centre, bottle, stage, gas);
            }
        }
        // Particles and the explosion sound play for every kind of bottle, gas included.
        server.sendParticles(ColorParticleOption.create(ParticleTypes.ENTITY_EFFECT, tint),
                centre.x, centre.y + 0.2, centre.z, 35, 0.35, 0.25, 0.35, 0.08);
        server.playSound(null, pos, SoundEvents.GENERIC_EXPLODE.value(), SoundSource.BLOCKS, 0.9f, 1.3f);
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack held, BlockState state, Level level, BlockPos pos,
                                              Player player, net.minecraft.world.InteractionHand hand, net.minecraft.world.phys.BlockHitResult hit) {
        // An empty hand or a missing block entity falls back to the default interaction.
        if (!(level.getBlockEntity(pos) instanceof LandmineBlockEntity mine) || held.isEmpty())
            return super.useItemOn(held, state, level, pos, player, hand, hit);
        // A shovel buries the mine only when canBury allows it; otherwise the held shovel falls
        // through to the plant and fill checks.
        if (held.getItem() instanceof net.minecraft.world.item.ShovelItem && canBury(state, level, pos)) {
            if (!level.isClientSide) {
                // Bury it: the top face sinks to a scrape and borrows the block below.
                level.setBlock(pos, state.setValue(BURIED, true), Block.UPDATE_ALL);
                // The block below is copied as the disguise after the state change, while the
                // shovel takes one point of damage.
                mine.setDisguise(level.getBlockState(pos.below()));
                held.hurtAndBreak(1, player, net.minecraft.world.entity.EquipmentSlot.MAINHAND);
            }
            // Passing a null player plays the sound to everyone nearby, including the player who
            // used the shovel.
            level.playSound(null, pos, net.minecraft.sounds.SoundEvents.SHOVEL_FLATTEN,
                    net.minecraft.sounds.SoundSource.BLOCKS, 1, 0.9f);
            return ItemInteractionResult.sidedSuccess(level.isClientSide);
        }
        // Planting only works on a buried mine with an item that plantOf accepts.
        if (state.getValue(BURIED) && plantOf(held) != null) {
            if (!level.isClientSide) {
                mine.setPlant(plantOf(held).defaultBlockState());
                // Creative players keep the item.
                if (!player.getAbilities().instabuild) held.shrink(1);
            }
            level.playSound(null, pos, net.minecraft.sounds.SoundEvents.GRASS_PLACE,
                    net.minecraft.sounds.SoundSource.BLOCKS, 0.9f, 1);
            return ItemInteractionResult.sidedSuccess(level.isClientSide);
        }
        if (!level.isClientSide) {
            // A proxy item carries the mine's current fluid so VesselFilling can move fluid
            // between it and the held item; the result is read back into the mine.
            ItemStack proxy = new ItemStack(ModItems.LANDMINE_POTION.get());
            PotionBacktankItem.setFluid(proxy, mine.fluid().copy());
            // A failed transfer leaves the mine's fluid unchanged and passes to the default
            // interaction.
            if (!VesselFilling.fill(proxy, held, player)) {
                return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
            }
            mine.setFluid(PotionBacktankItem.fluidOf(proxy));
        }
        return ItemInteractionResult.sidedSuccess(level.isClientSide);
    }
}
