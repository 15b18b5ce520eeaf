/*
 * Reads features by nextFeature, or builds them with createFeature, insertFeature and update.
 */
package IxteRex.SpatialEngine;

public interface IFeatureCursor {
	IFeature nextFeature();
	void reset();
	IFeature createFeature();
	void insertFeature(IFeature pFeature);
	void update();
}
