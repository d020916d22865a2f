// Stand-in for Catnip's Pointing: a screen direction an overlay arrow can point.
package net.createmod.catnip.math;

public enum Pointing {
    DOWN
}
