// Stand-in for Create's AllFanProcessingTypes: the built-in kinds of fan processing.
package com.simibubi.create.content.kinetics.fan.processing;

public final class AllFanProcessingTypes {
    /**
     * Empty markers here; Create's types process items.
     */
    public static final FanProcessingType BLASTING = new FanProcessingType() {};
    public static final FanProcessingType HAUNTING = new FanProcessingType() {};
    public static final FanProcessingType SMOKING = new FanProcessingType() {};
    public static final FanProcessingType SPLASHING = new FanProcessingType() {};

    private AllFanProcessingTypes() {}
}
