/*
 * Spatial relationship kinds with no explicit codes; each value's ordinal is its position from 0.
 */
package IxteRex.SpatialEngine;

public enum SpatialRelEnum {
	SpatialRelUndefined,
	SpatialRelIntersects,
	SpatialRelEnvelopeIntersects,
	SpatialRelIndexIntersects,
	SpatialRelTouches,
	SpatialRelOverlaps,
	SpatialRelCrosses,
	SpatialRelWithin,
	SpatialRelContains,
	SpatialRelRelation
}
