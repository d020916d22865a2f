/*
 * Six fixed personality values, declared in order from HAPPY to CALM.
 */
package com.quaberex.createpotionalchemy.neoforge;

public enum SlimePersonality {
    HAPPY,
    SAD,
    ANGRY,
    CONFUSED,
    SILLY,
    CALM
}
