package com.quaberex.createpotionalchemy.neoforge;

import com.simibubi.create.content.fluids.tank.FluidTankBlockEntity;

import de.devin.pipesnphysics.engine.graph.Graph;
import de.devin.pipesnphysics.engine.graph.GraphBuilder;
import de.devin.pipesnphysics.engine.graph.Node;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;

/**
 * Routes each per-component output of a centrifuge to a compatible storage tank of a
 * Pipes-n-Physics network. Targets are stored as the Create tank controller position, so a route
 * keeps pointing at the same tank when it grows.
 */
public final class PnpCentrifugeRouting {
    /** Amount offered when probing how much a handler can still take. */
    private static final int SPACE_PROBE_MB = 100000000;

    /**
     * Static-only holder; not meant to be instantiated.
     */
    private PnpCentrifugeRouting() {}

    /**
     * cells are the centrifuge's own two positions, which stay allowed to hold the component;
     * target is the tank identity as returned by pnpIdentity.
     */
    private record Route(Set<BlockPos> cells, FluidStack fluid, BlockPos target) {}

    /**
     * pos is the handler's own block, used for distance; identity is the Create controller
     * position, which is what gets stored.
     */
    private record Candidate(BlockPos pos, BlockPos identity) {}

    // Routes per centrifuge, keyed by its lower position. Each value is an immutable snapshot list,
    // so readers need no lock.
    private static final Map<BlockPos, List<Route>> ROUTES = new ConcurrentHashMap<>();

    /**
     * Cached after the first check; a racing first call only repeats the same lookup, because the
     * result is the same each time.
     */
    private static Boolean available;

    public static boolean available() {
        Boolean isAvailable = available;
        if (isAvailable == null) {
            // ModList can be null early in loading; that case is cached as false.
            isAvailable = ModList.get() != null && ModList.get().isLoaded("pipesnphysics");
            available = isAvailable;
        }
        return isAvailable;
    }

    /** Whether two stacks are the same fluid with the same components, or both mixed potion fluids. */
    public static boolean samePotionFamily(FluidStack a, FluidStack b) {
        // Handles exact matches first, including two empty stacks.
        if (FluidStack.isSameFluidSameComponents(a, b)) return true;
        // Any two mixed potion fluids count as one family, even when their components differ.
        return a != null && b != null && !a.isEmpty() && !b.isEmpty()
                && CompatFluidsNeoForge.isMixedPotionFluid(a.getFluid())
                && CompatFluidsNeoForge.isMixedPotionFluid(b.getFluid());
    }

    /** Whether any route is recorded for the centrifuge at {@code lower}. */
    public static boolean hasRoute(BlockPos lower) {
        List<Route> r = ROUTES.get(lower);
        return r != null && !r.isEmpty();
    }

    /** Whether a route with a target exists for the centrifuge at {@code lower} whose component
     *  matches {@code held} exactly. */
    public static boolean hasTargetFor(BlockPos lower, FluidStack held) {
        if (held == null || held.isEmpty()) return false;
        List<Route> r = ROUTES.get(lower);
        if (r == null) return false;
        for (Route route : r) {
            if (route.target() != null && FluidStack.isSameFluidSameComponents(route.fluid(), held)) return true;
        }
        return false;
    }

    /** Human-readable listing of the centrifuge's routes. */
    public static String routeDescription(BlockPos lower) {
        List<Route> r = ROUTES.get(lower);
        if (r == null || r.isEmpty()) return "none";
        StringBuilder sb = new StringBuilder();
        for (Route route : r) {
            if (sb.length() > 0) sb.append(", ");
            // Each entry is shown as fluid, an arrow, then the target position.
            sb.append(route.fluid().getFluid()).append('\u2192').append(route.target());
        }
        return sb.toString();
    }

    /** Picks a target for {@code component} and records it, replacing any earlier route for the
     *  same component. Nothing changes when no target is found. */
    public static void updateRoute(Level level, BlockPos lower, BlockPos upper, FluidStack component) {
        if (!available() || level == null || component == null || component.isEmpty()) return;
        BlockPos target = chooseTargetWithOverflow(level, lower, upper, component);
        if (target == null) return;
        // Builds a fresh immutable list inside compute, so readers iterating an old snapshot never
        // see it modified.
        ROUTES.compute(lower, (key, pins) -> {
            List<Route> next = new ArrayList<>();
            if (pins != null) {
                for (Route pin : pins) {
                    // Keeps routes for other components; at most one route per exact component
                    // remains.
                    if (!FluidStack.isSameFluidSameComponents(pin.fluid(), component)) next.add(pin);
                }
            }
            next.add(new Route(Set.of(lower, upper), component.copy(), target));
            return List.copyOf(next);
        });
    }

    public static void clearRoute(BlockPos lower) {
        ROUTES.remove(lower);
    }

    /**
     * Whether {@code identity} must not receive {@code component}: true when some route covers the
     * component and {@code identity} is neither a cell nor the target of any such route.
     */
    public static boolean excludes(BlockPos identity, FluidStack component) {
        // With no routes recorded, every tank may receive every component.
        if (identity == null || component == null || component.isEmpty() || ROUTES.isEmpty()) return false;
        boolean known = false;
        for (List<Route> list : ROUTES.values()) {
            for (Route route : list) {
                // Only routes for this exact component count; routes for other fluids have no
                // effect on it.
                if (route.target() == null || !FluidStack.isSameFluidSameComponents(route.fluid(), component)) continue;
                known = true;
                if (route.cells().contains(identity) || identity.equals(route.target())) return false;
            }
        }
        // True only when some route claims the component and none lists this identity; a component
        // with no route is never excluded.
        return known;
    }

    /** First tank already holding the component, else the first empty tank that accepts it. */
    private static BlockPos chooseTarget(Level level, BlockPos lower, BlockPos upper, FluidStack component) {
        BlockPos seed = GraphBuilder.findSeed(level, lower);
        if (seed == null) seed = GraphBuilder.findSeed(level, upper);
        if (seed == null) return null;
        Graph graph = GraphBuilder.build(level, seed);
        if (graph == null || graph.isEmpty()) return null;
        // A 1 mB probe only checks whether the fluid is accepted at all.
        FluidStack probe = component.copyWithAmount(1);
        BlockPos emptyTank = null;
        graph.handlers().size();
        int accepts = 0;
        for (Node node : graph.handlers()) {
            BlockPos pos = node.pos();
            // Skips the centrifuge's own blocks, so it never routes output back into itself.
            if (pos.equals(lower) || pos.equals(upper)) continue;
            IFluidHandler handler = level.getCapability(Capabilities.FluidHandler.BLOCK, pos, null);
            if (handler == null || handler.fill(probe, IFluidHandler.FluidAction.SIMULATE) <= 0) continue;
            accepts++;
            boolean holdsExact = false;
            boolean allEmpty = true;
            for (int i = 0; i < handler.getTanks(); i++) {
                FluidStack inTank = handler.getFluidInTank(i);
                if (!inTank.isEmpty()) {
                    allEmpty = false;
                    if (FluidStack.isSameFluidSameComponents(inTank, component)) holdsExact = true;
                }
            }
            if (holdsExact) return pnpIdentity(level, pos);
            if (allEmpty && emptyTank == null) emptyTank = pnpIdentity(level, pos);
        }
        return emptyTank;
    }

    /**
     * Picks a target in order of preference: the nearest accepting tank already holding the
     * component; if only full tanks hold it, the empty accepting tank nearest to one of those; the
     * nearest empty accepting tank; otherwise the partly filled tank with the most free space.
     */
    private static BlockPos chooseTargetWithOverflow(Level level, BlockPos lower, BlockPos upper,
                                                     FluidStack component) {
        BlockPos seed = GraphBuilder.findSeed(level, lower);
        if (seed == null) seed = GraphBuilder.findSeed(level, upper);
        if (seed == null) return null;
        Graph graph = GraphBuilder.build(level, seed);
        if (graph == null || graph.isEmpty()) return null;
        // The large probe makes the simulated fill report about all the free space left, not just
        // whether the fluid is accepted.
        FluidStack probe = component.copyWithAmount(SPACE_PROBE_MB);
        List<Candidate> exactAccepting = new ArrayList<>();
        List<Candidate> fullExact = new ArrayList<>();
        List<Candidate> emptyAccepting = new ArrayList<>();
        Candidate mostSpace = null;
        int mostSpaceMb = 0;
        graph.handlers().size();
        int accepts = 0;
        for (Node node : graph.handlers()) {
            BlockPos pos = node.pos();
            if (pos.equals(lower) || pos.equals(upper)) continue;
            IFluidHandler handler = level.getCapability(Capabilities.FluidHandler.BLOCK, pos, null);
            if (handler == null) continue;
            boolean holdsExact = false;
            boolean allEmpty = true;
            for (int i = 0; i < handler.getTanks(); i++) {
                FluidStack inTank = handler.getFluidInTank(i);
                if (!inTank.isEmpty()) {
                    allEmpty = false;
                    if (FluidStack.isSameFluidSameComponents(inTank, component)) holdsExact = true;
                }
            }
            // The fill is simulated only, so no tank is changed while candidates are chosen.
            int fillable = handler.fill(probe, IFluidHandler.FluidAction.SIMULATE);
            if (fillable > 0) {
                accepts++;
                Candidate candidate = new Candidate(pos, pnpIdentity(level, pos));
                if (holdsExact) {
                    exactAccepting.add(candidate);
                } else if (allEmpty) {
                    emptyAccepting.add(candidate);
                } else if (fillable > mostSpaceMb) {
                    mostSpaceMb = fillable;
                    mostSpace = candidate;
                }
            } else if (holdsExact) {
                // A tank that holds the component but has no room is never a target; it only
                // steers overflow toward the empty tank nearest to it.
                fullExact.add(new Candidate(pos, pnpIdentity(level, pos)));
            }
        }
        Candidate exact = nearestTo(exactAccepting, lower);
        if (exact != null) return exact.identity();
        Candidate full = nearestTo(fullExact, lower);
        if (full != null) {
            // Overflow goes to the empty tank closest to the full one, not the one closest to the
            // centrifuge.
            Candidate overflow = nearestTo(emptyAccepting, full.pos());
            if (overflow != null) return overflow.identity();
        }
        Candidate empty = nearestTo(emptyAccepting, lower);
        if (empty != null) return empty.identity();
        return mostSpace == null ? null : mostSpace.identity();
    }

    private static Candidate nearestTo(List<Candidate> candidates, BlockPos origin) {
        if (candidates.isEmpty()) return null;
        return candidates.stream()
                .min(Comparator.comparingDouble(candidate -> candidate.pos().distSqr(origin)))
                .orElse(null);
    }

    /** The controller position of a Create fluid tank, or {@code pos} itself for anything else. */
    private static BlockPos pnpIdentity(Level level, BlockPos pos) {
        if (level.getBlockEntity(pos) instanceof FluidTankBlockEntity tank) {
            FluidTankBlockEntity controller = tank.getControllerBE();
            // A tank with no controller falls back to its own position.
            if (controller != null) return controller.getBlockPos();
        }
        return pos;
    }
}
