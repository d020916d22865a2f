/*
 * Places potion bottles and vials as a block, stands them on a floor or beside a retort pipe, and
 * works out where each one sits. The count and pose from the block entity pick a layout from
 * LAYOUTS, and eachBottle turns it into one box per bottle. The outline, aiming, pick-block,
 * name-tag labelling and taking a bottle back all share that same walk, moved by pipeShift. When
 * the block goes, its contents drop, burst or shatter, depending on the griefing setting, silk
 * touch and what each bottle holds.
 */
package com.quaberex.createpotionalchemy.neoforge;

import com.quaberex.createpotionalchemy.potion.MixedPotionBottleData;
import com.mojang.serialization.MapCodec;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ColorParticleOption;
import net.minecraft.core.particles.ItemParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

public class PlacedBottlesBlock extends Block implements EntityBlock {

    /**
     * Returned by codec() and built from the properties constructor alone.
     */
    public static final MapCodec<PlacedBottlesBlock> CODEC = simpleCodec(PlacedBottlesBlock::new);
    public static final DirectionProperty FACING = HorizontalDirectionalBlock.FACING;
    public static final BooleanProperty SINGLE = BooleanProperty.create("single");

    /** Bottle centre offsets from the block centre, in 1/16ths, indexed by bottle
     *  count and then by layout variant. */
    public static final float[][][][] LAYOUTS = {
       new float[0][][],
       new float[][][]{{{0, 0}}, {{0, -5}}, {{5, -5}}, {{5, 0}}, {{5, 5}}, {{0, 5}}, {{-5, 5}}, {{-5, 0}}, {{-5, -5}}},
       new float[][][]{
          {{3, 3}, {-3, -3}},
          {{3, -3}, {-3, 3}},
          {{3, -3}, {-3, -3}},
          {{3, 3}, {3, -3}},
          {{3, 3}, {-3, 3}},
          {{-3, 3}, {-3, -3}},
          {{0, 3}, {0, -3}},
          {{3, 0}, {-3, 0}},
       },
       new float[][][]{
          {{3, 3}, {-3, 3}, {0, -3}},
          {{3, 2}, {-3, 2}, {3, -4}},
          {{3, 2}, {-3, 2}, {-3, -4}},
          {{4, -4}, {-4, -4}, {0, 2}},
          {{4, 2}, {-4, 2}, {0, -4}},
          {{5, -3}, {-5, -3}, {0, -3}},
          {{5, 0}, {-5, 0}, {0, 0}},
          {{5, 3}, {-5, 3}, {0, 3}},
       },
       new float[][][]{
          {{3, 3}, {-3, 3}, {3, -3}, {-3, -3}},
          {{4, 4}, {-4, -4}, {4, -4}, {-4, 4}},
          {{5, 5}, {-5, -5}, {5, -5}, {-5, 5}},
          {{5, 3}, {-3, -4}, {3, -4}, {-5, 3}},
          {{2, 3}, {-2, -3}, {4, -3}, {-4, 3}},
          {{4, 3}, {-4, -3}, {2, -3}, {-2, 3}},
       },
    };

    /**
     * Variant counts come straight from LAYOUTS, so a count of 2 has 8 variants. Counts of 0 or 5
     * and up fall outside the table and report 1, so callers never divide or take a modulus by
     * zero.
     */
    public static int variants(int count) {
        return (count > 0 && count < LAYOUTS.length) ? LAYOUTS[count].length : 1;
    }

    /** Which layout variant a pose selects for the given count. */
    public static int variantOf(int pose, int count) {
        // Clamping to at least 1 lets a count of 0 still give a divisor; with variants(0) = 1 the
        // result is always 0.
        int size = Math.max(1, count);
        // The pose counts through rakes fastest and variants second. For count 2 (size 2, 8
        // variants) and pose 5: floorMod(5, 16) = 5, floorDiv(5, 2) = 2, floorMod(2, 8) = 2, so
        // variant 2. floorMod keeps negative poses in range.
        return Math.floorMod(Math.floorDiv(Math.floorMod(pose, size * variants(count)), size), variants(count));
    }

    /** How far a pose rotates the spots across the layout's places. */
    public static int poseOf(int pose, int count) {
        // For count 2 and pose 5 this gives rake 1, the companion to variant 2 in variantOf. With
        // count 1 the rake is always 0.
        return Math.floorMod(pose, Math.max(1, count));
    }

    /**
     * Wraps the variant into range. An out-of-range count falls back to the single centred place
     * {0, 0}.
     */
    public static float[][] places(int count, int variant) {
        if (count > 0 && count < LAYOUTS.length)
            return LAYOUTS[count][Math.floorMod(variant, LAYOUTS[count].length)];
        return LAYOUTS[1][0];
    }

    /** Extra turn of the whole group, in degrees, per count and variant. */
    public static final float[][] GROUP_SPIN = {
            new float[0], {0}, {0}, {0}, {0}
    };

    /** Extra turn of each bottle, in degrees, per count and variant. */
    public static final float[][] BOTTLE_SPIN = {
            new float[0], {0}, {0}, {0}, {0}
    };

    // Scale the bottles are drawn and boxed at.
    public static final float SCALE = 0.625f;

    /**
     * Both lookups share spin(), so they read their tables the same way.
     */
    public static float groupSpin(int count, int variant) { return spin(GROUP_SPIN, count, variant); }
    public static float bottleSpin(int count, int variant) { return spin(BOTTLE_SPIN, count, variant); }

    private static float spin(float[][] table, int count, int variant) {
        // Rows indexed by count follow the same count range as LAYOUTS; empty or missing rows mean
        // no turn.
        if (count <= 0 || count >= table.length || table[count].length == 0) return 0f;
        // The variant is first wrapped by the layout's variant count, then clamped to the row's
        // last entry. A row with a single value therefore serves every variant of that count.
        return table[count][Math.min(Math.floorMod(variant, Math.max(1, variants(count))), table[count].length - 1)];
    }

    /** Offsets, in 1/16ths, of vials sharing one place, indexed by how many share it. */
    public static final float[][][] SHARED = {
            new float[0][],
            {{0, 0}},
            {{-1.5f, -1.5f}, {1.5f, 1.5f}},
            {{-1.5f, -1.5f}, {1.5f, -1.5f}, {0, 1.5f}},
            {{-1.5f, -1.5f}, {1.5f, -1.5f}, {-1.5f, 1.5f}, {1.5f, 1.5f}},
    };

    /**
     * New states face north and start with SINGLE true.
     */
    public PlacedBottlesBlock(BlockBehaviour.Properties p) {
        super(p);
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH).setValue(SINGLE, true));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> b) {
        b.add(FACING, SINGLE);
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rot) {
        // Only FACING turns, and the block entity's layout is read relative to it, so a rotated
        // structure keeps its arrangement.
        return state.setValue(FACING, rot.rotate(state.getValue(FACING)));
    }

    @SuppressWarnings("deprecation")
    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        // Mirroring is done as the rotation the mirror implies for the current facing.
        return state.rotate(mirror.getRotation(state.getValue(FACING)));
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    /**
     * Callback for eachBottle: the box, the spot index (or -1), and the index within that spot.
     */
    private interface BoxSink { void accept(AABB box, int order, int held); }

    /** A bottle's spot index and its index within that spot. */
    public record Aim(int order, int held) {}

    /** Hands every bottle's box to the sink, with the spot and index it belongs to. */
    private static void eachBottle(PlacedBottlesBlockEntity shelf, int count, int variant, Direction facing, BoxSink sink) {
        // With no layout row for the count there is nothing to emit, so shape() falls back to a
        // full block.
        if (count <= 0 || count >= LAYOUTS.length) return;
        // NORTH has a yRot of 180, giving an angle of 0 and unrotated offsets. SOUTH (yRot 0)
        // gives 180 degrees, which mirrors every offset through the centre.
        double a = Math.toRadians(180 - facing.toYRot() - groupSpin(count, variant));
        double cos = Math.cos(a);
        double sin = Math.sin(a);
        float[][] places = places(count, variant);
        // The pose rotates which spot stands at which place.
        List<List<ItemStack>> spots = shelf != null ? shelf.spots() : List.of();
        // Without a block entity the rake is 0 and the spot list is empty.
        int rake = poseOf(shelf != null ? shelf.pose() : 0, count);
        int n = Math.min(count, places.length);
        for (int i = 0; i < n; i++) {
            // Place i shows spot (i + rake) mod spots.size(): with 3 spots and rake 1, places 0, 1
            // and 2 show spots 1, 2 and 0. Places beyond the spot list get -1 and an empty stack
            // list, but still get a full bottle box, so the outline has a shape before contents
            // load.
            int spot = i < spots.size() ? Math.floorMod(i + rake, spots.size()) : -1;
            List<ItemStack> held = spot >= 0 ? spots.get(spot) : List.<ItemStack>of();
            // Only the first stack of a spot decides between a bottle box and vial boxes.
            boolean vial = !held.isEmpty() && PlacedBottlesBlockEntity.isVial(held.get(0));
            if (!vial) {
                sink.accept(box(places[i], 0, 0, BOTTLE_WIDE, BOTTLE_TALL, cos, sin), spot, 0);
            } else {
                // Vials in one spot are spread around its place.
                float[][] shared = SHARED[Math.min(held.size(), SHARED.length - 1)];
                for (int j = 0; j < held.size() && j < shared.length; j++)
                    sink.accept(box(places[i], shared[j][0], shared[j][1], VIAL_WIDE, VIAL_TALL, cos, sin), spot, j);
            }
        }
    }

    /**
     * Sizes in 1/16ths before SCALE: a bottle box is 8 × 8.125 after scaling, a vial about 1.9 ×
     * 3.6.
     */
    private static final double BOTTLE_WIDE = 8.0;
    private static final double BOTTLE_TALL = 13.0;
    private static final double VIAL_WIDE = 3.0;
    private static final double VIAL_TALL = 5.75;

    /**
     * The offset is rotated in the horizontal plane around the block centre (8, 8), then half the
     * scaled width is spread each way. For place {3, 3} facing north: x = z = 11, s = 8 × 0.625 /
     * 2 = 2.5, giving a box from 8.5/16 to 13.5/16 on both axes and 8.125/16 tall. Boxes always
     * rest at y = 0.
     */
    private static AABB box(float[] place, float dx, float dz, double wide, double tall, double cos, double sin) {
        double s = wide * SCALE / 2.0;
        double px = place[0] + dx;
        double pz = place[1] + dz;
        double x = 8.0 + (px * cos + pz * sin);
        double z = 8.0 + (pz * cos - px * sin);
        return new AABB((x - s) / 16.0, 0.0, (z - s) / 16.0,
                        (x + s) / 16.0, tall * SCALE / 16.0, (z + s) / 16.0);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // The outline follows the arrangement.
        PlacedBottlesBlockEntity shelf = level.getBlockEntity(pos) instanceof PlacedBottlesBlockEntity s ? s : null;
        // The count is clamped to 1..4, the rows LAYOUTS defines. With no block entity it uses one
        // bottle and pose 0.
        int count = shelf == null ? 1 : Math.max(1, Math.min(shelf.count(), 4));
        int pose = shelf == null ? 0 : shelf.pose();
        Direction toward = state.hasProperty(FACING) ? state.getValue(FACING) : Direction.NORTH;
        // The same lift is passed to aimedAt and aimBox, so the outline and what can be aimed at
        // line up.
        return shape(shelf, count, variantOf(pose, count), toward, pipeShift(shelf, state));
    }

    /** Offset that centres a lone standing bottle next to or below a retort pipe,
     *  lifted toward the pipe's height when the pipe is beside it. */
    public static Vec3 pipeShift(PlacedBottlesBlockEntity shelf, BlockState state) {
        // Only a lone standing bottle is ever shifted; every other arrangement keeps its layout
        // offsets.
        if (shelf == null || shelf.getLevel() == null || !shelf.loneBottleStands()) return Vec3.ZERO;
        boolean side = false;
        for (Direction d : Direction.Plane.HORIZONTAL)
            if (shelf.getLevel().getBlockState(shelf.getBlockPos().relative(d)).getBlock() instanceof RetortPipeBlock) { side = true; break; }
        boolean above = shelf.getLevel().getBlockState(shelf.getBlockPos().above()).getBlock() instanceof RetortPipeBlock;
        if (!side && !above) return Vec3.ZERO;
        AABB box = loneBox(shelf, state);
        if (box == null) return Vec3.ZERO;
        // Raise the bottle's middle toward 10/16 without leaving the block.
        double dy = 0;
        if (side) {
            // With the lone box from 0 to 0.508 high, its middle is 0.254, so mouth = 0.371. The
            // headroom is 1 − 0.508 = 0.492, so the lift is 0.371. A pipe only above gives no
            // lift, just the horizontal centring.
            double mouth = 0.625 - (box.minY + box.maxY) / 2.0;
            dy = Math.max(0, Math.min(mouth, 1.0 - box.maxY));
        }
        // The horizontal part moves the box's centre onto the block centre, undoing the layout
        // offset of variants such as {5, -5}.
        return new Vec3(0.5 - (box.minX + box.maxX) / 2.0, dy,
                        0.5 - (box.minZ + box.maxZ) / 2.0);
    }

    /** Union of the bottle boxes, or a full block when there are none. */
    @SuppressWarnings("deprecation")
    private static VoxelShape shape(PlacedBottlesBlockEntity shelf, int count, int variant, Direction facing, Vec3 lift) {
        // Single-element arrays let the lambdas write results back; the same pattern is used in
        // loneBox, aimedAt and aimBox.
        VoxelShape[] out = { Shapes.empty() };
        // Each box is moved by the pipe lift before it joins the union.
        eachBottle(shelf, count, variant, facing, (box, spot, held) -> out[0] = Shapes.or(out[0], Shapes.create(box.move(lift))));
        return out[0].isEmpty() ? Shapes.block() : out[0];
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    /** Whether the block below has a sturdy top face. */
    public static boolean standsOn(LevelReader level, BlockPos below) {
        // Uses the up face of the block below, so slabs and stairs count only where that face is
        // sturdy.
        return level.getBlockState(below).isFaceSturdy(level, below, Direction.UP);
    }

    /** The box of a lone standing bottle, before any pipe shift. */
    @Nullable
    public static AABB loneBox(PlacedBottlesBlockEntity shelf, BlockState state) {
        if (shelf == null || !shelf.loneBottleStands()) return null;
        Direction toward = state.hasProperty(FACING) ? state.getValue(FACING) : Direction.NORTH;
        AABB[] out = { null };
        // Forces a count of 1, so the pose picks one of the nine single-bottle variants. The last
        // box emitted is kept.
        eachBottle(shelf, 1, variantOf(shelf.pose(), 1), toward, (box, spot, held) -> out[0] = box);
        return out[0];
    }

    /** Whether any neighbouring block is a retort pipe. */
    public static boolean besideRetortPipe(LevelReader level, BlockPos pos) {
        // Checks all six directions, including above and below.
        for (Direction d : Direction.values())
            if (level.getBlockState(pos.relative(d)).getBlock() instanceof RetortPipeBlock) return true;
        return false;
    }

    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        // Floor support and a pipe next to it are alternatives; either one keeps the block.
        return standsOn(level, pos.below()) || besideRetortPipe(level, pos);
    }

    @Override
    protected BlockState updateShape(BlockState state, Direction dir, BlockState neighbour,
                                     LevelAccessor level, BlockPos pos, BlockPos neighbourPos) {
        // Stands on a floor, or next to a retort pipe.
        return state.canSurvive(level, pos) ? state : Blocks.AIR.defaultBlockState();
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new PlacedBottlesBlockEntity(pos, state);
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack held, BlockState state, Level level,
                                              BlockPos pos, Player player, InteractionHand hand,
                                              BlockHitResult hit) {
        // Block items skip this block's handling, so the item's own placement still runs against
        // the shelf.
        if (held.getItem() instanceof BlockItem) return ItemInteractionResult.SKIP_DEFAULT_BLOCK_INTERACTION;
        // A name tag labels the bottle aimed at.
        if (!held.is(Items.NAME_TAG)) return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        if (!(level.getBlockEntity(pos) instanceof PlacedBottlesBlockEntity shelf))
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        // Labelling happens only on the server; the client just reports success so the hand
        // swings.
        if (!level.isClientSide) {
            Aim target = aimedAt(shelf, state, pos, hit);
            if (target != null) {
                Component name = held.get(DataComponents.CUSTOM_NAME);
                // Only DONE and NOT_YOURS give feedback; other results from label pass silently. A
                // missing target does nothing, but the use still counts as consumed.
                switch (shelf.label(target.order(), target.held(), player.getUUID(), name)) {
                    case DONE ->
                        level.playSound(null, pos, SoundEvents.ITEM_FRAME_ADD_ITEM, SoundSource.BLOCKS, 0.8f, 1.2f);
                    case NOT_YOURS ->
                        player.displayClientMessage(Component.translatable("message.create_potioneering.label.not_yours"), true);
                }
            }
        }
        return ItemInteractionResult.sidedSuccess(level.isClientSide);
    }

    /** The bottle aimed at, otherwise the first bottle held. */
    @Override
    public ItemStack getCloneItemStack(BlockState state, HitResult target, LevelReader level, BlockPos pos,
                                       Player player) {
        // Without a block entity, pick-block yields nothing.
        if (!(level.getBlockEntity(pos) instanceof PlacedBottlesBlockEntity shelf)) return ItemStack.EMPTY;
        if (target instanceof BlockHitResult hit) {
            Aim aim = aimedAt(shelf, state, pos, hit);
            if (aim != null) {
                List<List<ItemStack>> spots = shelf.spots();
                // The aim is bounds-checked against the current spots, in case contents changed
                // since it was computed.
                if (aim.order() < spots.size() && aim.held() < spots.get(aim.order()).size()) {
                    ItemStack picked = spots.get(aim.order()).get(aim.held());
                    // Copied so the picked stack does not share the stored one.
                    if (!picked.isEmpty()) return picked.copy();
                }
            }
        }
        // Fallback when no bottle is aimed at: the first non-empty stack in spot order.
        for (List<ItemStack> spot : shelf.spots())
            for (ItemStack stack : spot)
                if (!stack.isEmpty()) return stack.copy();
        return ItemStack.EMPTY;
    }

    /** The spot and vial index of the bottle under the hit, or null if none. */
    @SuppressWarnings("deprecation")
    @Nullable
    public static Aim aimedAt(PlacedBottlesBlockEntity shelf, BlockState state, BlockPos pos, BlockHitResult hit) {
        // Uses the same count clamp, variant and lift as getShape, so the boxes tested match the
        // outline drawn.
        int count = Math.max(1, Math.min(shelf.count(), 4));
        Direction toward = state.hasProperty(FACING) ? state.getValue(FACING) : Direction.NORTH;
        Direction dir = hit.getDirection();
        // Step slightly inside the face that was hit.
        Vec3 p = hit.getLocation().subtract(pos.getX(), pos.getY(), pos.getZ())
                .subtract(dir.getStepX() * 0.002, dir.getStepY() * 0.002, dir.getStepZ() * 0.002);
        Vec3 lift = pipeShift(shelf, state);
        Aim[] out = { null };
        eachBottle(shelf, count, variantOf(shelf.pose(), count), toward, (box, spot, held) -> {
            // Places with no spot (-1) cannot be aimed at, and the first matching box wins where
            // boxes overlap.
            if (out[0] == null && spot >= 0 && box.move(lift).contains(p))
                out[0] = new Aim(spot, held);
        });
        return out[0];
    }

    /** The box of the aimed bottle, or null if it is not there. */
    @Nullable
    public static AABB aimBox(PlacedBottlesBlockEntity shelf, BlockState state, Aim aim) {
        int count = Math.max(1, Math.min(shelf.count(), 4));
        Direction toward = state.hasProperty(FACING) ? state.getValue(FACING) : Direction.NORTH;
        Vec3 lift = pipeShift(shelf, state);
        AABB[] out = { null };
        eachBottle(shelf, count, variantOf(shelf.pose(), count), toward, (box, spot, held) -> {
            // Matched by spot and index rather than by place, so it follows the rake of the
            // current pose.
            if (out[0] == null && spot == aim.order() && held == aim.held())
                out[0] = box.move(lift);
        });
        return out[0];
    }

    @Override
    protected net.minecraft.world.InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                                                   Player player, BlockHitResult hit) {
        if (!(level.getBlockEntity(pos) instanceof PlacedBottlesBlockEntity shelf))
            return net.minecraft.world.InteractionResult.PASS;
        if (!level.isClientSide) {
            Aim target = aimedAt(shelf, state, pos, hit);
            // A miss, or an empty removal at the aimed slot, falls back to taking the last bottle.
            ItemStack out = target == null ? ItemStack.EMPTY
                    : shelf.removeAt(target.order(), target.held());
            if (out.isEmpty()) out = shelf.removeLast();
            if (out.isEmpty()) return net.minecraft.world.InteractionResult.PASS;
            // Overflowing the inventory drops the stack at the player rather than losing it.
            if (!player.getInventory().add(out)) player.drop(out, false);
            level.playSound(null, pos, SoundEvents.GLASS_HIT, SoundSource.BLOCKS, 0.4f, 1.7f);
            // Once the last bottle is taken, the block is removed.
            if (shelf.count() == 0) level.removeBlock(pos, false);
        }
        return net.minecraft.world.InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
        // State-only changes, such as a new facing, keep the same block and spill nothing. The
        // client never spills.
        if (!state.is(newState.getBlock()) && !level.isClientSide
                && level.getBlockEntity(pos) instanceof PlacedBottlesBlockEntity shelf) {
            // Runs before super.onRemove, while the block entity is still there to be read.
            spill(level, pos, shelf);
        }
        super.onRemove(state, level, pos, newState, moved);
    }

    /** A projectile knocks the shelf down. */
    @Override
    protected void onProjectileHit(Level level, BlockState state, BlockHitResult hit, Projectile proj) {
        // Removing the block triggers onRemove, so a projectile spills or bursts the contents just
        // as breaking does.
        if (!level.isClientSide) level.removeBlock(hit.getBlockPos(), false);
    }

    /** Breaking with silk touch hands every bottle back whole instead of spilling them. */
    @Override
    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
        // Checks only the main-hand item, and only on the server.
        if (!level.isClientSide && silkTouched(level, player)
                && level.getBlockEntity(pos) instanceof PlacedBottlesBlockEntity shelf) {
            for (ItemStack bottle : shelf.contents()) {
                if (!bottle.isEmpty()) popResource(level, pos, PlacedBottlesBlockEntity.peeled(bottle.copy()));
            }
            // clear() runs before the block is removed, so the spill later run by onRemove sees
            // the shelf only after clearing.
            shelf.clear();
        }
        return super.playerWillDestroy(level, pos, state, player);
    }

    private static boolean silkTouched(Level level, Player player) {
        if (player == null) return false;
        return player.getMainHandItem().getEnchantmentLevel(
                level.registryAccess().registryOrThrow(Registries.ENCHANTMENT)
                        .getHolderOrThrow(Enchantments.SILK_TOUCH)) > 0;
    }

    /** With potion griefing on, bottles that break burst and vials shatter;
     *  everything else drops as an item. */
    private static void spill(Level level, BlockPos pos, PlacedBottlesBlockEntity shelf) {
        // Bursting needs both the config switch and a ServerLevel, which makes the casts below
        // hold.
        boolean rash = CreatePotionAlchemyConfig.potionGriefing()
                && level instanceof ServerLevel;
        for (ItemStack stored : shelf.contents()) {
            if (stored.isEmpty()) continue;
            // The breaks check comes before the vial check, so a vial with effects bursts instead
            // of shattering.
            if (rash && breaks(stored)) {
                burst((ServerLevel) level, pos, stored.copy());
            } else if (rash && PlacedBottlesBlockEntity.isVial(stored)) {
                shatter((ServerLevel) level, pos, stored);
            } else {
                // Dropped as a peeled copy, the same form silk touch hands back.
                popResource(level, pos, PlacedBottlesBlockEntity.peeled(stored.copy()));
            }
        }
    }

    /** Glass particles and a breaking sound. */
    private static void shatter(ServerLevel server, BlockPos pos, ItemStack glass) {
        // Eight item particles of the stack's own look, just above the block's floor.
        server.sendParticles(new ItemParticleOption(ParticleTypes.ITEM, glass.copy()),
                pos.getX() + 0.5, pos.getY() + 0.2, pos.getZ() + 0.5, 8, 0.2, 0.15, 0.2, 0.05);
        server.playSound(null, pos, SoundEvents.GLASS_BREAK, SoundSource.BLOCKS, 0.6f, 1.6f);
    }

    private static boolean breaks(ItemStack bottle) {
        // Counts as breaking if it is utility ammo, has mixed-potion data, or has potion contents
        // with effects. Plain water or empty contents fall through to a normal drop or a shatter.
        if (UtilityAmmo.of(bottle) != null) return true;
        if (MixedPotionBottleData.has(bottle)) return true;
        var c = bottle.get(DataComponents.POTION_CONTENTS);
        return c != null && c.hasEffects();
    }

    /** Utility charges detonate; other bottles spray their contents where the shelf stood. */
    private static void burst(ServerLevel server, BlockPos pos, ItemStack bottle) {
        Vec3 at = new Vec3(pos.getX() + 0.5, pos.getY() + 0.2, pos.getZ() + 0.5);
        UtilityAmmo utility = UtilityAmmo.of(bottle);
        // A utility charge detonates and returns early, with no spray, particles or sound from
        // here.
        if (utility != null) { utility.detonate(server, at, null); return; }

        var contents = bottle.get(DataComponents.POTION_CONTENTS);
        // Keeps the low 24 bits and forces full alpha; missing contents give 0xFF8FA0FF.
        int color = 0xFF000000 | ((contents != null ? contents.getColor() : 0x8FA0FF) & 0xFFFFFF);
        SprayImpact.apply(server, at, bottle, color,
                SprayProfiles.handheldStage("potion_gun", ModItems.bottleType(bottle), 0), MixedPotionBottleData.readGasType(bottle));
        server.sendParticles(ColorParticleOption.create(ParticleTypes.ENTITY_EFFECT, color),
                at.x, at.y, at.z, 14, 0.25, 0.2, 0.25, 0.05);
        server.playSound(null, pos, SoundEvents.SPLASH_POTION_BREAK, SoundSource.BLOCKS, 0.7f, 1.2f);
    }

    /** Glass settling, pitched for how much is already down. */
    public static void setDownSound(Level level, BlockPos pos, int countAfter) {
        // The pitch rises 0.07 per bottle already down, with ±0.04 jitter: countAfter = 3 gives
        // 1.39 ± 0.04.
        float pitch = 1.25f + 0.07f * Math.max(0, countAfter - 1)
                + (level.getRandom().nextFloat() - 0.5f) * 0.08f;
        level.playSound(null, pos, SoundEvents.GLASS_PLACE, SoundSource.BLOCKS, 0.55f, pitch);
    }

    /** Opens or extends a shelf at {@code pos} with one bottle from {@code held}. */
    public static boolean place(Level level, BlockPos pos, ItemStack held, Player player, InteractionHand hand) {
        BlockState here = level.getBlockState(pos);
        if (here.isAir()) {
            // A new block needs the same support canSurvive checks.
            if (!standsOn(level, pos.below()) && !besideRetortPipe(level, pos)) return false;
            // Facing the opposite of the player's direction turns the arrangement's front toward
            // them. Without a player it faces north.
            Direction facing = player == null ? Direction.NORTH : player.getDirection().getOpposite();
            level.setBlock(pos, ModBlocks.PLACED_BOTTLES.get().defaultBlockState()
                    .setValue(FACING, facing), Block.UPDATE_ALL);
        } else if (!(here.getBlock() instanceof PlacedBottlesBlock)) {
            // Any other block in the way refuses placement.
            return false;
        }
        if (!(level.getBlockEntity(pos) instanceof PlacedBottlesBlockEntity shelf)) return false;
        // The owner id passed here is the UUID that label later compares against; it is null
        // without a player.
        if (!shelf.add(held, player == null ? null : player.getUUID())) return false;
        // Creative instabuild keeps the stack whole. Without a player, one item is always taken.
        if (player == null || !player.getAbilities().instabuild) held.shrink(1);
        // Plays after the add, so the pitch reflects the new count.
        setDownSound(level, pos, shelf.count());
        return true;
    }
}
