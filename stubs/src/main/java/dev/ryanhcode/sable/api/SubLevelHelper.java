// Stand-in for Sable's SubLevelHelper: sub-level queries; no constraints join sub-levels here, so a chain is the sub-level alone.
package dev.ryanhcode.sable.api;

import dev.ryanhcode.sable.sublevel.SubLevel;

import java.util.List;

public final class SubLevelHelper {
    private SubLevelHelper() {}

    public static List<SubLevel> getConnectedChain(SubLevel subLevel) {
        return List.of(subLevel);
    }
}
