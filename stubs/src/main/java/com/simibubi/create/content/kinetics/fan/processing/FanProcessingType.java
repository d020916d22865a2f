// Stand-in for Create's FanProcessingType: a kind of processing an air current applies (blasting, smoking, ...).
package com.simibubi.create.content.kinetics.fan.processing;

/**
 * This has no methods, unlike Create's type, which tests and processes.
 */
public interface FanProcessingType {
}
