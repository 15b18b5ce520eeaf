/*
 * Wraps one SQL Server spatial table as a feature class. The table name, OID field, geometry
 * field, SRID and extent are supplied through setters, and the methods build SQL text to read,
 * insert, delete and spatially index the table's rows. open() loads the column schema. insert()
 * and query() fill a FeatureCursorSqlSDE through the shared Data object, and that cursor calls
 * back into onUpdate, dropSpatialIndex and buildSpatialIndex when it writes. _bounds is read when
 * a cursor is constructed and is refreshed by onUpdate, so it must be set before insert() or
 * query() is called.
 */
package IxteRex.SqlSDE;

import IxteRex.SpatialEngine.Geometries.Enum.FeatureTypes;
import IxteRex.SpatialEngine.Geometries.Envelope;
import IxteRex.SpatialEngine.Geometries.IEnvelope;
import IxteRex.SpatialEngine.Geometries.IGeometry;
import IxteRex.SpatialEngine.IDatasource;
import IxteRex.SpatialEngine.IFeatureClass;
import IxteRex.SpatialEngine.IFeatureCursor;
import IxteRex.SpatialEngine.IO.WKBWriter;
import IxteRex.SpatialEngine.MapUnits;
import IxteRex.SpatialEngine.QueryParameter;
import IxteRex.SpatialEngine.SpatialRelEnum;
import IxteRex.SqlSDE.Geometries.SDE_GeometryFactory;

import QSDataFactory.Common;
import QSDataFactory.Data;
import QSDataFactory.DataColumnCollection;
import QSDataFactory.DataRow;
import QSDataFactory.DataTable;
import QSDataFactory.DbDataParameter;

import java.util.ArrayList;
import java.util.List;

public class FeatureClassSqlSDE implements IFeatureClass  {

	private IDatasource _owner = null;
	private Data _data = null;
	/**
	 * Derived once in the constructor from the name passed in, so a later setName leaves it
	 * unchanged; e.g. name "Roads" gives "Spatial_Roads_Index".
	 */
	private String _spatialIndexName = "";
	/**
	 * Row id of this layer in the DatasourceSqlSDE.SDE_REGISTER table; the five-argument onUpdate
	 * uses it to find the row that stores the extent.
	 */
	private int _id = -1;
	private String _name = "";
	private String _tableName = "";
	private int _srid = 0;
	private MapUnits _unit = MapUnits.Unknow;
	/**
	 * Stays null until setEnvelope or the five-argument onUpdate sets it; both buildSpatialIndex
	 * and the FeatureCursorSqlSDE constructor read it without a null check.
	 */
	private IEnvelope _bounds = null;
	private FeatureTypes _featureType = FeatureTypes.Unspecified;
	private boolean _isFeatureClassView = false;
	private String _oidField = "";
	private String _geoField = "";
	/**
	 * Null until open() succeeds.
	 */
	private DataColumnCollection _column = null;
	private boolean _isOpen=false;
	private boolean _isMonopolyConnection=false;

	/**
	 * 带参构造函数
	 * @param datasource 工作空间
	 * @param data 数据库操作
	 * @param monopolyConnection 是否独占连接
	 * @param name 图层名称
	 * @param id  图层ID
	 */
	public FeatureClassSqlSDE(DatasourceSqlSDE datasource,Data data,boolean monopolyConnection,String name,int id)
	{
		this._owner = datasource;
		this._data = data;
		this._name = name;
		this._id = id;
		this._isMonopolyConnection=monopolyConnection;
		this._spatialIndexName =Common.format("Spatial_{0}_Index",name);
	}
	
	/**
	 * 要素类ID
	 * @return int
	 */
	public int getID()
	{
		return this._id;
	}
	
	/**
	 * 数据表名称
	 * @return String
	 */
	public String getTableName()
	{
		return this._tableName;
	}
	
	/**
	 * 设置数据表名称
	 * @param value String
	 */
	public void setTableName(String value)
	{
		this._tableName = value;
	}
	
	/**
	 * 要素图层名称
	 * @return String
	 */
	@Override
	public String getName() 
	{
		return this._name;
	}
	
	/**
	 * 设置要素图层名称
	 * @param name String
	 */
	public void setName(String name)
	{
		this._name = name;
	}

	
	/**
	 * 要素图层的空间参考编号
	 * @return int
	 */
	@Override
	public int getSRID() 
	{
		return this._srid;
	}
	
	/**
	 * 设置要素图层的空间参考编号
	 * @param srid int
	 */
    public void setSRID(int srid)
    {
    	 this._srid = srid;
    }

	/**
	 * 地图长度单位
	 * @return MapUnits
	 */
	@Override
	public MapUnits getMapUnit() 
	{
		return this._unit;
	}
	
	/**
	 * 设置地图长度单位
	 * @param  mapUnits  MapUnits
	 */
	public void setMapUnit(MapUnits mapUnits)
	{
		this._unit = mapUnits;
	}
	
	/**
	 * 空间数据字段名称
	 * @return String
	 */
	@Override
	public String getGeometryField()
	{
		return this._geoField;
	}
	
	/**
	 * 设置空间数据字段名称
	 * @param value String
	 */
	public void setGeometryField(String value)
	{
		this._geoField = value;
	}
	
	/**
	 * 图层的所有列的集合
	 * @return DataColumnCollection
	 */
	@Override
	public DataColumnCollection getColumns()
	{
		return this._column;
	}
	
	/**
	 * OID字段
	 * @return String
	 */
	@Override
	public String getOIDField()
	{
		return this._oidField;
	}

	
	/**
	 * 设置OID字段
	 *@param value String 
	 */
	public void setOIDField(String value)
	{
		this._oidField=value;
	}

	/**
	 * 更新现有要素
	 * @param features FeatureCursorSqlSDE
	 * @param minx double 
	 * @param maxx double 
	 * @param miny double 
	 * @param maxy double
	 * @throws Exception 
	 */
	public void onUpdate(FeatureCursorSqlSDE features, double minx, double maxx, double miny, double maxy) throws Exception 
	{
		// Writes the cursor's rows to the table first, then records the extent that the cursor
		// accumulated in the register row.
		_data.batchUpdate(features, _tableName,0,0);
		DataTable dt = _data.getValuesEx(Common.format("select * from {0} where id={1}",
				                                        DatasourceSqlSDE.SDE_REGISTER,this._id));
		// When no register row has this id, neither the stored extent nor _bounds is changed.
		if (dt.getRows().getCount() > 0)
		{
			DataRow dr = dt.getRows().get(0);
			dr.set("XMIN",minx);
			dr.set("XMAX",maxx);
			dr.set("YMIN",miny);
			dr.set("YMAX",maxy);
			// Keeps the in-memory extent in step with the register, so the buildSpatialIndex that
			// FeatureCursorSqlSDE.update calls next uses the new bounds.
			this._bounds = new Envelope(minx, maxx, miny, maxy);
			_data.update(dr, DatasourceSqlSDE.SDE_REGISTER);
		}
	}

	/**
	 * 更新现有要素
	 * @param features FeatureCursorSqlSDE
	 */
	public void onUpdate(FeatureCursorSqlSDE features)
	{
		 _data.batchUpdate(features, _tableName,0,0);
	}

	/**
	 * 获取最大要素ID
	 * @return int
	 */
	public int getMaxID()
	{
		// The Data layer returns the maximum as text; a non-numeric result makes Integer.parseInt
		// throw NumberFormatException. FeatureCursorSqlSDE seeds its OID counter from this value.
		return Integer.parseInt(_data.getMaxID(this._tableName, this._oidField));
	}

	/**
	 * 删除空间索引
	 * @throws Exception 
	 */
	public void dropSpatialIndex() throws Exception
	{
		// The IF EXISTS guard turns this into a no-op when the index is absent, which lets
		// buildSpatialIndex and FeatureCursorSqlSDE.update call it unconditionally.
		String sql = Common.format("IF  EXISTS (SELECT * FROM sys.indexes WHERE object_id = OBJECT_ID(N'{0}') AND name = N'{1}') DROP INDEX [{1}] ON [{0}]",
				                   this._tableName, this._spatialIndexName);
		_data.executeSQL(sql, null);
	}

	/**
	 * 创建空间索引
	 * @throws Exception 
	 */
	public void buildSpatialIndex(SpatialIndexInfo info) throws Exception
	{
		// The index is created with DROP_EXISTING = OFF, which fails if an index of the same name
		// exists, so any old one is removed first.
		this.dropSpatialIndex();
		double minx = this._bounds.getMinimum().X;
		double maxx = this._bounds.getMaximum().X;
		double miny = this._bounds.getMinimum().Y;
		double maxy = this._bounds.getMaximum().Y;
		// SQL Server requires the bounding box maximum to be strictly greater than its minimum, so
		// a zero-width side is padded; e.g. points that all lie at x=5 give a box from 4.999999 to
		// 5.000001.
		if(minx==maxx)
		{
			minx-=1e-6;
			maxx+=1e-6;
		}
		if(miny==maxy)
		{
			miny-=1e-6;
			maxy+=1e-6;
		}
		StringBuilder sb=new StringBuilder();
		sb.append(Common.format("CREATE SPATIAL INDEX [{0}] ON [{1}]",this._spatialIndexName,this._tableName));
		sb.append(Common.format("([{0}])USING  GEOMETRY_GRID ", this.getGeometryField()));
		sb.append("WITH (");
		// SQL Server takes the box as (xmin, ymin, xmax, ymax), which is not the minx, maxx, miny,
		// maxy order used by Envelope and onUpdate.
		sb.append(Common.format("BOUNDING_BOX =({0}, {1}, {2}, {3}),", minx, miny, maxx, maxy));
		sb.append(Common.format(" GRIDS =(LEVEL_1 = {0},LEVEL_2 = {1},LEVEL_3 = {2},LEVEL_4 = {3}),", info.Level1.toString(),info.Level2.toString(),info.Level3.toString(),info.Level4.toString()));
		// info.ObjectsPerGrid fills CELLS_PER_OBJECT, the cap on grid cells that one object may
		// cover.
		sb.append(Common.format("CELLS_PER_OBJECT = {0}, PAD_INDEX  = OFF, SORT_IN_TEMPDB = OFF, DROP_EXISTING = OFF, ALLOW_ROW_LOCKS  = ON, ALLOW_PAGE_LOCKS  = ON) ON [PRIMARY]", info.ObjectsPerGrid));
		_data.executeSQL(sb.toString(), null);
	}

	/**
	 * 空间范围
	 * @return IEnvelope
	 */
	public IEnvelope getEnvelope() 
	{
		return this._bounds;
	}

	/**
	 * 设置空间范围
	 * @param env IEnvelope
	 */
	public void setEnvelope(IEnvelope env)
	{
		this._bounds = env;
	}

	/**
	 * 数据源
	 * @return IDatasource
	 */
	public IDatasource getDatasource() 
	{
		return this._owner;
	}

	/**
	 * 要素类型
	 * @return FeatureTypes
	 */
	@Override
	public FeatureTypes getFeatureType()
	{
		return this._featureType;
	}
	
	/**
	 * 设置要素类型
	 * @param type FeatureTypes
	 */
	public void setFeatureTypes(FeatureTypes type)
	{
		this._featureType=type;
	}
	
	/**
	 * 关闭要素集
	 */
	public void close()
	{
		this._isOpen=false;
	}
	
	/**
	 * 打开要素集
	 */
	public boolean open()
	{
		 // Returns false without changing _isOpen when there is no Data object or the table does
		 // not exist.
		 if(this._data==null) return false;
		 if(!this._data.tableExists(_tableName)) return false;
		 // The condition 1=2 matches no row, so only the column schema is fetched.
		 DataTable schema=this._data.getValues(_tableName, "*", "1=2");
	     this._column=schema.getColumns();
	     this._isOpen=true;
	     return true;
	}
	
	/**
	 * 要素集是否打开
	 */
	public boolean isOpen()
	{
		return this._isOpen;
	}
	
	/**
	 * 要素图层是否为视图
	 * @param isView boolean
	 */
	public void setIsFeatureClassView(boolean isView)
	{
		this._isFeatureClassView = isView;
	}

	/**
	 * 根据OID删除要素
	 * @param oids int[]
	 * 	返回是否删除成功
	 */
	public boolean deleteFeatures(int[] oids)
	{
		// Null or empty input returns false without running any SQL.
		if (oids == null) return false;
		if (oids.length == 0) return false;
		boolean success=false;
		try
		{
			String sql = Common.format("delete from {0} where ",this._tableName);
			// With OID field FID, oids {3,7,9} give "delete from T where FID in (3,7,9)", and {3}
			// gives "FID=3".
			if (oids.length != 1)
			{
				String strIDs=String.valueOf(oids[0]);
				for (int i=1;i<oids.length;i++)
				{
					strIDs+=","+oids[i];
				}
				sql += this._oidField + " in (" + strIDs + ")";
			}
			else
				sql += this._oidField + "=" + oids[0];
			// An exception from executeSQL is caught, and success stays false.
			success=_data.executeSQL(sql, null);
		}
		catch(Exception e) 
		{
		}
		return success;
	}
	
	/**
	 * 要素集Cursor,通过此Cursor向要素集中插入要素的操作
	 */
	public IFeatureCursor insert()
	{
		FeatureCursorSqlSDE cursor=new FeatureCursorSqlSDE(this);
		// The empty 1=2 result gives the cursor the table's columns and no rows, ready for
		// createFeature and insertFeature.
		this._data.getValuesEx(Common.format("select * from {0} where 1=2",_tableName),cursor);
		// Insert mode makes insertFeature flush every 500 or so rows and makes update() drop and
		// rebuild the spatial index.
		cursor.setIsInsert(true);
		return cursor;
	}
	
	/**
	 * 要素集Cursor,通过此Cursor向要素集中插入要素的操作
	 *@param flds String 字段集用,号分隔
	 */
	public IFeatureCursor insert(String flds)
	{
		IFeatureCursor r=null;
		if(flds==null||flds.length()==0)
		{
			r=insert();
		}
		else
		{
			// The OID and geometry fields always come first, and upper-casing lets duplicates from
			// flds be dropped; e.g. OID FID, geometry SHAPE and flds "name,shape" select
			// "FID,SHAPE,NAME".
			List<String> flist=new ArrayList<String>();
			flist.add(this._oidField.toUpperCase());
			flist.add(this._geoField.toUpperCase());
			String []splited=flds.trim().toUpperCase().split(",");
			for(String f:splited)
			{
				if(!flist.contains(f))
				{
					 flist.add(f);
				}
			}
			String queryFld=flist.get(0);
			for(int i=1;i<flist.size();i++)
			{
				queryFld+=","+flist.get(i);
			}
			String sql=Common.format("SELECT {0} FROM {1} WHERE 1=2", queryFld,this._tableName);
			FeatureCursorSqlSDE pCursor=new FeatureCursorSqlSDE(this);
			this._data.getValuesEx(sql,pCursor);
			pCursor.setIsInsert(true);
			r=pCursor;
		}
		return r;
	}
	
	/**
	 *   判断字段是否是OID字段
	 */
	@Override
	public boolean isOIDField(String fld)
	{
		return fld.equalsIgnoreCase(this._oidField);
	}
	
	/**
	 * 判断字段是否是空间字段
	 */
	@Override
	public boolean isGeometryField(String fld)
	{
		return fld.equalsIgnoreCase(this._geoField);
	}
	
	/**
	 *  属性查询
	 * @param param
	 */
	public IFeatureCursor query(QueryParameter param)
	{
		IFeatureCursor pCursor=null;
		try
		{
			String sql = "";
			String where="";
			String flds="*";			
			List<DbDataParameter> ps=new ArrayList<DbDataParameter>();
			int pageSize=0;
			int pageIndex=0;
			// With a null param the whole table is selected with "*", and page size and index stay
			// 0.
			if(param!=null)
			{
				pageSize=param.getPageSize();
				pageIndex=param.getPageIndex();
				if(param.getDbDataParameters()!=null)
				{
					for(DbDataParameter dp:param.getDbDataParameters())
					{
						ps.add(dp);
					}
				}
				where=param.getAttributeFilter();
				/**************************************处理查询字段********************************************/
				if(param.getResultFields()!=null&&param.getResultFields().length>0)
				{
					List<String> arrayFlds=new ArrayList<String>();
					for(String ff:param.getResultFields())
					{
						if(ff==null||ff.length()<=0) continue;
						arrayFlds.add(ff.toUpperCase());
					}
					String geofld=this._geoField.toUpperCase();
					// Unless only the attribute table is wanted, the OID is forced to position 0
					// and the geometry to position 1, so FeatureSqlSDE can locate both; e.g.
					// result fields {"name"} become "FID,SHAPE,NAME".
					if(!param.getIsOnlyAttributeTable())
					{
						if(!arrayFlds.contains(this._oidField.toUpperCase()))
						{
							arrayFlds.add(0,this._oidField.toUpperCase());
						}
						if(!arrayFlds.contains(geofld))
						{
							arrayFlds.add(1, geofld);
						}
					}
					for(int i=0;i<arrayFlds.size();i++)
					{
						String fn=arrayFlds.get(i);
						if(i==0)
						{
							flds=fn;
						}
						else
						{
							flds +="," + fn;
						}
					}
				}
				else 
				{
					flds="*";
				}					
				/*************************************处理空间查询***********************************************/
				if(param.getSpatialQueryObject()!=null)
				{
					WKBWriter writer=new WKBWriter();
					Object pSearchGeo=null;
					byte []buffer=null;
					// A geometry is written to WKB directly, while an envelope is first turned
					// into a polygon in this layer's SRID; any other object leaves buffer null.
					if(param.getSpatialQueryObject() instanceof IGeometry)
					{
						buffer=writer.write((IGeometry) param.getSpatialQueryObject());
					}
					else if(param.getSpatialQueryObject() instanceof IEnvelope)
					{
						buffer=writer.write(((IEnvelope) param.getSpatialQueryObject()).toPolygon(this._srid));
					}	
					
					param.getBuffer();
					// The WKB is turned into a SQL Server geometry in the layer's SRID and later
					// bound as the @geo parameter.
					pSearchGeo=SDE_GeometryFactory.CreateSqlGeometry(buffer,this._srid);
					
					// Point layers always use Contains, whatever relation was requested, and this
					// also changes the caller's param.
					if(this.getFeatureType()==FeatureTypes.Point) param.setSpatialRel(SpatialRelEnum.SpatialRelContains);
					String tmpWhere="";
					switch(param.getSpatialRel())
					{
						case SpatialRelUndefined:
						case SpatialRelIntersects:	
						case SpatialRelEnvelopeIntersects:	
						case SpatialRelIndexIntersects:	
							// The search shape @geo is the receiver and the stored column is the
							// argument, so Within means the search shape lies within the feature;
							// the STIsValid test leaves out invalid stored geometries.
							tmpWhere=Common.format("{0}.STIsValid()=1 AND @geo.STIntersects({0})=1", _geoField);								
							break;								
						case SpatialRelTouches:
							tmpWhere=Common.format("{0}.STIsValid()=1 AND @geo.STTouches({0})=1", _geoField);					
							break;
						case SpatialRelOverlaps:
							tmpWhere=Common.format("{0}.STIsValid()=1 AND @geo.STOverlaps({0})=1", _geoField);			  						            
							break;
						case SpatialRelCrosses:
							tmpWhere=Common.format("{0}.STIsValid()=1 AND @geo.STCrosses({0})=1", _geoField);			   		
							break;									     
						case SpatialRelWithin:
							tmpWhere=Common.format("{0}.STIsValid()=1 AND @geo.STWithin({0})=1", _geoField);
							break;
						case SpatialRelContains:
							tmpWhere=Common.format("{0}.STIsValid()=1 AND @geo.STContains({0})=1", _geoField);			
							break;
						case SpatialRelRelation:
							// STRelate tests the DE-9IM pattern given by getSpatialRelDescription,
							// which is bound as @relation.
							tmpWhere=Common.format("{0}.STIsValid()=1 AND @geo.STRelate({0}, @relation)=1", _geoField);			
							ps.add(_data.createParameter("@relation", param.getSpatialRelDescription()));
							break;
						default:
							break;
					}
					// A relation with no case here leaves tmpWhere empty, so no spatial filter is
					// added and @geo is not bound.
					if(tmpWhere.length()>0)
					{
						// Brackets keep an OR in the attribute filter from escaping the AND; e.g.
						// "a=1 or b=2" becomes "(a=1 or b=2) and SHAPE.STIsValid()=1 AND ...".
						if(where.length()==0)
						{
							where=tmpWhere;						
						}
						else
						{
							where="("+where+") and "+tmpWhere;
						}
						ps.add(_data.createParameter("@geo",pSearchGeo));
					}
				}
			}
			if(where!=null&&where.length()!=0)			
				sql +=Common.format( "select {0} from {1} where {2}",flds,_tableName,where);
			else 
				sql += Common.format("select {0} from {1}",flds,_tableName);
			
			if(param!=null&&param.getOrderBy()!=null&&param.getOrderBy().length()!=0)
				sql+=" order by "+param.getOrderBy();
			
			FeatureCursorSqlSDE cursor=new FeatureCursorSqlSDE(this);
			// Null is passed instead of an empty parameter array when neither an attribute nor a
			// spatial parameter was collected.
			if(ps.size()==0)
				this._data.getValuesEx(sql,null,pageSize,pageIndex,cursor);
			else
				this._data.getValuesEx(sql,ps.toArray(new DbDataParameter[ps.size()]),pageSize,pageIndex,cursor);	
			pCursor=cursor;
		}
		catch(Exception ex)
		{
			throw ex;
		}
		return pCursor;
	}
	
	@Override
	public boolean getIsFeatureClassView()
	{
		return this._isFeatureClassView;
	}
	
}
