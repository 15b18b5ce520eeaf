/*
 * Map units by integer code; Unknow, code 0, is the sole value and valueOf(int)'s fallback.
 */
package IxteRex.SpatialEngine;

public enum MapUnits {
	Unknow(0);

	private int value;
	MapUnits(int value) {
		this.value = value;
	}
	public int getValue() {
		return this.value;
	}
	public static MapUnits valueOf(int value) {
		for (MapUnits unit : MapUnits.values())
			if (unit.getValue() == value)
				return unit;
		return Unknow;
	}
}
