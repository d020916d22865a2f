/*
 * Non-instantiable final class that declares no fields or methods.
 */
package com.quaberex.createpotionalchemy.neoforge;

public final class MagicSlimeJobs {
    private MagicSlimeJobs() {}
}
