package IxteRex.SpatialEngine;

import QSDataFactory.DataColumn;

public class Util {
	// a plain SQL name: a letter or _, then letters, digits or _
	public static boolean isVaildName(String name) {
		return name != null && name.matches("[\\p{L}_][\\p{L}\\d_]*");
	}

	// field names are kept upper-cased, as isOIDField and query compare them
	public static void RepariColumnName(FeaturesetInfo info) {
		info.setOIDField(info.getOIDField().toUpperCase());
		info.setGeometryField(info.getGeometryField().toUpperCase());
		for (DataColumn dc : info.getFields())
			dc.setColumnName(dc.getColumnName().toUpperCase());
	}
}
