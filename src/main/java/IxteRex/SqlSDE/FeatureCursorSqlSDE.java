/*
 * A DataTable that is both the read cursor and the write buffer for one FeatureClassSqlSDE. Reads
 * step an index through the loaded rows. Writes add rows, give each one an OID from a counter
 * seeded with the table's maximum id, and widen a running extent through setGeoEnvelope; update()
 * hands that extent to the owner. In insert mode rows are flushed in batches, and the spatial
 * index is dropped before the final write and rebuilt after it.
 */
package IxteRex.SqlSDE;

import IxteRex.SpatialEngine.Geometries.IEnvelope;
import IxteRex.SpatialEngine.IFeature;
import IxteRex.SpatialEngine.IFeatureClass;
import IxteRex.SpatialEngine.IFeatureCursor;
import IxteRex.SqlSDE.Geometries.SDE_GeometryFactory;

import QSDataFactory.DataTable;

public class FeatureCursorSqlSDE extends DataTable implements IFeatureCursor {
	
	private FeatureClassSqlSDE _owner = null;
	private int _index = 0;
	private int _maxid = 1;
	/**
	 * All four extent fields at -1 mean that no extent is known yet; setGeoEnvelope tests for
	 * this.
	 */
	private double _minx = -1;
	private double _maxx = -1;
	private double _miny = -1;
	private double _maxy = -1;
	private boolean _isInsert = false;
	private SDE_GeometryFactory _gf = null;

	/**
	 * 构造函数
	 * @param owner FeatureClassSqlSDE
	 */
	public FeatureCursorSqlSDE(FeatureClassSqlSDE owner)
	{
		super();
		
		_owner = owner;
		_gf = new SDE_GeometryFactory(owner.getSRID());
		IEnvelope pEnv=owner.getEnvelope();
		// The owner's extent is copied unless it looks empty, that is with min x not positive and
		// zero width and height; e.g. (0,0,0,0) keeps the -1 markers. The owner's envelope must
		// not be null.
		if(pEnv.getMinimum().X >0 
		   || pEnv.getWidth()>0
		   || pEnv.getHeight()>0)
		{
			_minx = pEnv.getMinimum().X;
			_maxx = pEnv.getMaximum().X;
			_miny = pEnv.getMinimum().Y;
			_maxy = pEnv.getMaximum().Y;
		}
		// The counter starts at the table's current maximum id, and an empty table's 0 becomes 1.
		_maxid = owner.getMaxID();
		if (_maxid == 0) _maxid  = 1;
	}
	
    public void setIsInsert(boolean value)
    {
    	_isInsert=value;
    }
    
    public IFeatureClass getFeatureClass()
    {
    	return this._owner;
    }
	
	public IFeature nextFeature() 
	{
		// Returns null once all rows are read; reset() starts again from the first row.
		if (_index >= getRows().getCount())
			return  null;
		return new FeatureSqlSDE(getRows().get(_index++), this);
	}
	public void reset()
	{
		_index = 0;
	}
	
	public IFeature createFeature()
	{
		return new FeatureSqlSDE(newRow(), this);
	}
	
	public void insertFeature(IFeature pFeature)
	{
		// When the geometry column is loaded, a feature with no geometry is skipped and uses no
		// OID.
		if(this.getColumns().contains(this._owner.getGeometryField()))
		{
			Object v=pFeature.getDataRow().get(this._owner.getGeometryField());
		    if(v==null) return;
		}
		// Any OID the caller set is overwritten with the counter value.
		pFeature.getDataRow().set(this._owner.getOIDField(), this._maxid++);
		getRows().add(pFeature.getDataRow());		
		// Only in insert mode, the 501st buffered row triggers a write through the owner, after
		// which the buffer is emptied and its change state reset.
		if(_isInsert && getRows().getCount()>500) 
		{
            this._owner.onUpdate(this);
            getRows().clear();
            acceptChanges();
		}
	}
	
	public void update()
	{
		try 
		{
			if(this._isInsert)
			{
                try 
                {
                    // A failure to drop the index is only printed, and the write still goes ahead.
                    this._owner.dropSpatialIndex();
                }
				catch (Exception e) 
                {
					e.printStackTrace();
				}
                try 
                {
                    this._owner.onUpdate(this, this._minx, this._maxx, this._miny, this._maxy);
                    this._owner.buildSpatialIndex(new SpatialIndexInfo());
				}
				catch (Exception e) 
                {
					// If the write fails, the index is rebuilt before the exception is rethrown.
					this._owner.buildSpatialIndex(new SpatialIndexInfo());
					throw e;
				}
			}
			else
			{
				this._owner.onUpdate(this, this._minx, this._maxx, this._miny, this._maxy);
			}
		} 
		catch (Exception e)
		{
			// Wraps checked exceptions, because update() declares none.
			throw new IllegalStateException(e);
		}
	}
	
	public void dispose()
	{
		
	}
	
	public String getOIDField()
	{
		 return this._owner.getOIDField();
	}

    public String getGeoField()
    {
    	return this._owner.getGeometryField();
    }
    
    public SDE_GeometryFactory getGeoFactory()
    {
    	return this._gf;
    }

    public int getSRID()
    {
    	return this._owner.getSRID();
    }
    
    public void setGeoEnvelope(IEnvelope pEnv)
    {
    	// The first envelope replaces the -1 markers, and later ones only widen the extent; e.g. x
    	// range 0..10 plus a new 5..20 gives 0..20.
    	if(_minx==_maxx&&_minx==-1)
    	{
    		_minx = pEnv.getMinimum().X;
			_maxx = pEnv.getMaximum().X;
			_miny = pEnv.getMinimum().Y;
			_maxy = pEnv.getMaximum().Y;
    	}
    	else
    	{		
			if(pEnv.getMinimum().X <_minx)
		    {
				_minx = pEnv.getMinimum().X;
			}
			if(pEnv.getMinimum().Y<_miny)
			{
				_miny = pEnv.getMinimum().Y;
			}
			if(pEnv.getMaximum().X> _maxx)
			{
				_maxx = pEnv.getMaximum().X;
			}
			if(pEnv.getMaximum().Y>_maxy)
			{
				_maxy = pEnv.getMaximum().Y;
			}
    	}
    }
}
