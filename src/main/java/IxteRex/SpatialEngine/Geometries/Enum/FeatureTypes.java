/*
 * Geometry kinds with fixed codes; valueOf(int) maps a code back, turning an unknown one such as 7
 * into Unspecified.
 */
package IxteRex.SpatialEngine.Geometries.Enum;

public enum FeatureTypes {
	Unspecified(0),
	Point(1),
	Line(2),
	Polygon(3);

	private int value;
	FeatureTypes(int value) {
		this.value = value;
	}
	public int getValue() {
		return this.value;
	}
	public static FeatureTypes valueOf(int value) {
		for (FeatureTypes type : FeatureTypes.values())
			if (type.getValue() == value)
				return type;
		return Unspecified;
	}
}
