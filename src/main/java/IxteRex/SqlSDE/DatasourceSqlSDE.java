/*
 * Manages a SQL Server spatial datasource whose datasets are listed as rows in a register table
 * named by SDE_REGISTER. connect reads every register row, turns each into a FeatureClassSqlSDE
 * through openDataset, caches them in _datasets, and clones the register table into
 * _registerSchema. create builds a physical table and createView a SQL view; each then inserts a
 * register row built from _registerSchema and opens the new dataset the same way. Views are marked
 * by storing the feature type value plus 10, which openDataset reverses. openFeatureClass can also
 * query the register directly without a connection.
 */
package IxteRex.SqlSDE;

import IxteRex.SpatialEngine.DatasourceConnectionInfo;
import IxteRex.SpatialEngine.FeaturesetInfo;
import IxteRex.SpatialEngine.Geometries.Enum.FeatureTypes;
import IxteRex.SpatialEngine.Geometries.Envelope;
import IxteRex.SpatialEngine.IDatasource;
import IxteRex.SpatialEngine.IDatasourceFactory;
import IxteRex.SpatialEngine.IFeatureClass;
import IxteRex.SpatialEngine.MapUnits;
import IxteRex.SpatialEngine.SridInfo;
import IxteRex.SpatialEngine.Util;

import QSDataFactory.Common;
import QSDataFactory.Data;
import QSDataFactory.DataColumn;
import QSDataFactory.DataColumnCollection;
import QSDataFactory.DataRow;
import QSDataFactory.DataTable;
import QSDataFactory.DbDataParameter;
import QSDataFactory.SQLData;

import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DatasourceSqlSDE implements IDatasource {
	//#region 变量和属性定义
	public static final String SDE_REGISTER = "SDE_REGISTER";
	/**
	 * Group 1 is the quoted text before ", DATUM"; for well-known text starting GEOGCS["WGS 84",
	 * DATUM[... it yields WGS 84. The greedy .* makes the match end at the last ", DATUM" in the
	 * string.
	 */
	private static final String SRID_NAME_REG = "\"(.*)\", DATUM";
	/**
	 * Created in the constructor; disconnect sets it to null, and connect or openFeatureClass then
	 * builds a new one.
	 */
	private Data _data = null;
	private IDatasourceFactory _factory = null;
	private DatasourceConnectionInfo _info = null;
	/**
	 * Datasets opened by connect in register-row order, plus any added by create or createView;
	 * the index overloads of get and delete address this list.
	 */
	private List<FeatureClassSqlSDE> _datasets = new ArrayList<FeatureClassSqlSDE>();
	/**
	 * Set only by connect; create and createView use it to make new register rows, and delete each
	 * row after inserting it.
	 */
	private DataTable _registerSchema = null;
	private boolean _isConnected = false;
 
	//#endregion
	//#region 公共属性,方法
	
	/*
	 * 获取空间数据库坐标系列
	 */
	public List<SridInfo> getSrids() {
		List<SridInfo> srids = new ArrayList<SridInfo>();
		// Reads every row of the SQL Server catalog view; a row whose text has no match gets an
		// empty name.
		DataTable dt = _data.getValues("sys.spatial_reference_systems");
		for (int i = 0; i < dt.getRows().getCount(); i++) {
			Matcher m = Pattern.compile(SRID_NAME_REG).matcher(dt.getRows().get(i).get("well_known_text").toString());
			srids.add(new SridInfo(Integer.parseInt(dt.getRows().get(i).get("spatial_reference_id").toString()), m.find() ? m.group(1) : ""));
		}
		return srids;
	}

	/// <summary>
	/// 获取数据集
	/// </summary>
	/// <param name="index">数据集索引</param>
	/// <returns>数据集</returns>
	public IFeatureClass get(int index) {
		// An out-of-range index returns null instead of throwing.
		if (index < 0 || index >= _datasets.size())
			return null;

		return _datasets.get(index);
	}
	public IFeatureClass get(String name) {
		// Names match case-insensitively and the first cached match wins.
		String nn = name.toUpperCase();
		for (int i = 0; i < _datasets.size(); i++)
			if (_datasets.get(i).getName().toUpperCase().equalsIgnoreCase(nn))
				return _datasets.get(i);
		return null;

	}
	/**
	 * Fails if the dataset name is already cached or the table already exists in the database;
	 * only then is the name syntax checked.
	 */
	public Boolean isVaildName(String name,String tableName) {
		if (this.get(name) != null)
			return false;
		if (_data.tableExists(tableName))
			return false;
		return Util.isVaildName(tableName);
	}
	
	public Integer getDatasetCount(){
		return _datasets.size();
	}
	
	/// <summary>
	/// 创建数据集
	/// </summary>
	/// <param name="info">数据集的结构信息</param>
	/// <returns>创建的数据集</returns>
	public IFeatureClass create(FeaturesetInfo info) {
		IFeatureClass fs = null;
		boolean hasOrphanTable = false; // the table is made and no register row names it yet
		// Returns null, not an exception, when not connected or when the table name fails
		// validation.
		if (!_isConnected)
			return null;
		if (!Util.isVaildName(info.getTableName()))
			return null;
		// 创建表信息
		try {
			if (_data.tableExists(info.getName()))
				return null;
		    // Runs before the field scan, so the OID and geometry matches below compare against
		    // the adjusted names.
		    Util.RepariColumnName(info);

			// 创建表架构
			DataTable schema = new DataTable();
			DataColumn oid=null;
			boolean hasOID = false, hasGeo = false;
			for (DataColumn dc : info.getFields()) {
				if (dc.getColumnName().equals(info.getOIDField())) {
					hasOID = true;
					
				}
				if (dc.getColumnName().equals(info.getGeometryField())) {
					hasGeo = true;
					
				}
			}
			
			
			
			// A missing OID column is added as a non-null INTEGER; an existing one is forced to
			// INTEGER and non-null. Added OID and geometry columns come first in the schema,
			// before the caller's fields.
			if (!hasOID) {
				DataColumn dc = new DataColumn();
				dc.setColumnName(info.getOIDField());
				dc.setDataType(Types.INTEGER);
				dc.setAllowDBNull(false);
				schema.getColumns().add(dc);
				oid=dc;
			} else {
				oid = info.getFields().get(info.getOIDField());
				if (oid.getDataType() != Types.INTEGER)
					oid.setDataType(Types.INTEGER);
				oid.setAllowDBNull(false);
			}
			if (!hasGeo) {
				DataColumn dc = new DataColumn();
				dc.setColumnName(info.getGeometryField());
				// Geometry type constant from the SQL Server JDBC driver.
				dc.setDataType(microsoft.sql.Types.GEOMETRY);
				schema.getColumns().add(dc);
			}
			
			// Copies the caller's fields, skipping names already present; an existing OID column
			// enters here carrying the type change made above, because oid is the same object.
			for (DataColumn dc : info.getFields()) {
				if (!schema.getColumns().contains(dc.getColumnName()))
					schema.getColumns().add(dc);
			}
			// A one-column primary key on the OID.
			schema.PrimaryKey = new DataColumn[1];
			schema.PrimaryKey[0] = oid;
			_data.createTableBySchema(info.getTableName(), schema);
			// From here until the register insert succeeds, an exception makes the catch block
			// drop the new table.
			hasOrphanTable = true;
			// 插入系统信息到注册表中
			int maxid = Integer.parseInt(_data.getMaxID(SDE_REGISTER, "ID"));
			DataRow dr = _registerSchema.newRow();
			dr.set("ID", maxid);
			dr.set("DATASETNAME", info.getName());
			dr.set("TABLENAME", info.getTableName());
			dr.set("OIDFIELD", info.getOIDField());
			dr.set("GEOFIELD", info.getGeometryField());
			dr.set("SRID", info.getSRID());
			dr.set("PROJECTIONSTRING", "");
			// Enum integer values are stored; the extent starts as all zeros.
			dr.set("MAPUNIT", info.getMapUnit().getValue());
			dr.set("FEATURETYPE", info.getType().getValue());
			dr.set("XMIN", 0);
			dr.set("XMAX", 0);
			dr.set("YMIN", 0);
			dr.set("YMAX", 0);
			// SSSS pads milliseconds to four digits, so a time of 14:05:09.123 ends the string in
			// 1405090123.
			dr.set("UPDATETIME",new SimpleDateFormat("yyyyMMddHHmmssSSSS").format(new Date()));
			// When insert returns false without throwing, fs stays null and the table is not
			// dropped.
			if (_data.insert(dr, SDE_REGISTER)) {
				hasOrphanTable = false;
				fs = openDataset(_data, dr,false);
				_datasets.add((FeatureClassSqlSDE) fs);
			}
			
			// Removes the row from _registerSchema once it has been written.
			dr.delete();
			_registerSchema.acceptChanges();
		} catch(Exception e){
			if (hasOrphanTable)
				_data.executeSQL("DROP TABLE " + info.getTableName(), null);
			throw e;
		} 
		
		return fs;
	}

	public IFeatureClass createView(IFeatureClass sourceFeatureClass, String viewName, String[] flds, String whereString)
	{
		IFeatureClass fsClass = null;
		
		// throw null raises a NullPointerException.
		if (sourceFeatureClass == null || viewName == null || viewName.equals(""))
		{
			throw null;
		}

		if (!Util.isVaildName(viewName))
		{
			throw new NullPointerException("数据集名称不符合规范："+viewName);
		}
		
		// A view can only be built on a feature class that is not itself a view.
		if (sourceFeatureClass.getIsFeatureClassView())
		{
			throw new NullPointerException("源要素类不能是视图");
		}
		
		try
		{
			if (_data.tableExists(viewName))
			{
				throw new NullPointerException("已经存在相同名称的物理表或者视图："+viewName);
			}
			
			String sqlString ="";
			// The OID and geometry columns always lead the view's column list.
			String viewFlds = sourceFeatureClass.getOIDField() + "," + sourceFeatureClass.getGeometryField();
			// With no field list every source column is taken; otherwise names not in the source
			// are skipped, as are case-insensitive repeats of the OID or geometry field.
			if (flds == null || flds.length == 0)
			{
				DataColumn dColumn = null;
				DataColumnCollection dataColumns = sourceFeatureClass.getColumns();
				for (int i = 0; i < dataColumns.getCount(); i++)
				{
					dColumn = dataColumns.get(i);
					if (sourceFeatureClass.isOIDField(dColumn.getColumnName()) || sourceFeatureClass.isGeometryField(dColumn.getColumnName()))
						continue;

					viewFlds += "," + dColumn.getColumnName();
				}
			}
			else
			{
				for (String fieldString : flds)
				{
					if (!sourceFeatureClass.getColumns().contains(fieldString) || fieldString.equalsIgnoreCase(sourceFeatureClass.getOIDField()) || fieldString.equalsIgnoreCase(sourceFeatureClass.getGeometryField()))
						continue;

					viewFlds += "," + fieldString;
				}
			}

			// The cast needs the source to be a FeatureClassSqlSDE, else ClassCastException.
			sqlString = Common.format("CREATE VIEW {0} AS SELECT {1} FROM {2}", new Object[]{viewName, viewFlds, ((FeatureClassSqlSDE) sourceFeatureClass).getTableName()});
			// The filter text is appended verbatim after WHERE.
			if (whereString != null && !whereString.trim().equals(""))
				sqlString += " WHERE " + whereString;

			_data.executeSQL(sqlString, null);

			// 插入系统信息到注册表中
			int maxid = Integer.parseInt(_data.getMaxID(SDE_REGISTER, "ID"));
			DataRow dRow = _registerSchema.newRow();
			dRow.set("ID", maxid);
			dRow.set("DATASETNAME", viewName);
			dRow.set("TABLENAME", viewName);
			dRow.set("OIDFIELD", sourceFeatureClass.getOIDField());
			dRow.set("GEOFIELD", sourceFeatureClass.getGeometryField());
			dRow.set("SRID", sourceFeatureClass.getSRID());
			dRow.set("PROJECTIONSTRING", "");
			dRow.set("MAPUNIT", sourceFeatureClass.getMapUnit().getValue());
			// Adding 10 marks the row as a view; a source type value of 2 is stored as 12.
			dRow.set("FEATURETYPE", sourceFeatureClass.getFeatureType().getValue() + 10);
			dRow.set("XMIN", 0);
			dRow.set("XMAX", 0);
			dRow.set("YMIN", 0);
			dRow.set("YMAX", 0);
			dRow.set("UPDATETIME",new SimpleDateFormat("yyyyMMddHHmmssSSSS").format(new Date()));
			
			if (_data.insert(dRow, SDE_REGISTER))
			{
				fsClass = openDataset(_data, dRow, false);
				_datasets.add((FeatureClassSqlSDE) fsClass);
			}
			
			dRow.delete();
			_registerSchema.acceptChanges();	
		}
		catch(Exception e)
		{
			throw e;
		}
		
		return fsClass;
	}

	/// <summary>
	/// 获取连接信息
	/// </summary>
	/// <returns>连接信息</returns>
	public DatasourceConnectionInfo getConnectionInfo() {
		return _info;
	}
	public String getAlias() {
		return _info.getAlias();

	}
	/// <summary>
	/// 获取是否连接
	/// </summary>
	/// <returns>是否连接</returns>
	public Boolean isConnected() {
		return _isConnected;
	}
	/// <summary>
	/// 获取数据源厂商
	/// </summary>
	/// <returns>数据源厂商</returns>
 
	public IDatasourceFactory getDatasourceFactory() {
		return _factory;

	}
	/// <summary>
	/// 链接数据源
	/// </summary>
	public  Boolean connect() {
		// Reset first so any failure, whose exception is swallowed below, leaves the datasource
		// disconnected.
		_isConnected=false;
		try{
			 if (_data == null) _data = openDatabase(_info);
			 // Cleared so reconnecting does not duplicate cached datasets.
			 _datasets.clear();
			 
			 DataTable dt= _data.getValues(SDE_REGISTER); 
				 for (int i=0;i< dt.getRows().getCount();i++)
				{
					 DataRow dr=dt.getRows().get(i);
					 _datasets.add(openDataset(_data, dr,false));
				}

			 // Copied after the loop so create and createView can make rows with the register's
			 // columns.
			 _registerSchema = dt.clone();
			_isConnected = true;
		}catch(Exception e){}
		return _isConnected;

	}
	/// <summary>
	/// 断开链接数据源
	/// </summary>
	public Boolean disconnect() {

			// Clears only references and flags; a later connect builds a new Data.
			_data=null;
			_isConnected = false;
		    _datasets.clear();
		   return true;
	}
	public Boolean delete(String name){
		boolean re=false;
		try{
		if (!_isConnected)
			return false;
		IFeatureClass fs = get(name);
		
		if (fs != null)
		{
			// Drops a view or table according to the cached flag, then removes the register row by
			// its numeric ID.
			_data.executeSQL((fs.getIsFeatureClassView() ? "DROP VIEW " : "DROP TABLE ") + ((FeatureClassSqlSDE)fs).getTableName(),null);
			String sql = Common.format("delete from {0} where id={1}", new Object[]{SDE_REGISTER, ((FeatureClassSqlSDE)fs).getID()});
			_data.executeSQL(sql,null);
			
			// Runs only if both statements succeeded; any exception leaves the cache unchanged and
			// returns false.
			_datasets.remove(fs);
			re=true;
		} 
		}catch(Exception e){}
		return re;
	}
	public Boolean delete(int index){
		if (index < 0 || index >= _datasets.size())
			return false;
		// Resolves by name, so with names equal ignoring case the first cached one is deleted.
		return delete(this._datasets.get(index).getName());
	}
	 
	public IFeatureClass openFeatureClass(String name) {
		IFeatureClass fs = null;
		// When connected only the cache is searched; otherwise the register is queried with a
		// bound parameter and the result opened with exclusive use of the connection, without
		// caching it.
		if (_isConnected){
				fs = get(name);
		}else{
		 if (_data == null) _data = openDatabase(_info);
		 String sql= Common.format("select * from {0} where DATASETNAME=@name",new Object[]{SDE_REGISTER})   ;
		 DbDataParameter[] ps=new DbDataParameter[1];
		 ps[0]=_data.createParameter("@name",name, Types.NVARCHAR);
		 
		 DataTable dt=_data.getValuesEx(sql, ps); 
		 if (dt!=null&&dt.getRows().getCount()>0)
			fs=openDataset(_data, dt.getRows().get(0),true);
		}
		return fs;
	}
	
	
	public DbDataParameter createParameter(String name, Object value) {
		if (null == _data)
			return null;
		return _data.createParameter(name, value);
	}

	/// <summary>
	/// 执行sql语句
	/// </summary>
	/// <param name="sql">sql语句</param>
	/// <returns>成功返回1,失败返回0,异常返回-1</returns>
	public int executeSQL(String sql) {
		return executeSQL(sql, null);
	}
	
	public int executeSQL(String sql, DbDataParameter[] ps) {
		try {
			// Maps true to 1, false to 0 and any exception to -1.
			return _data.executeSQL(sql, ps) ? 1 : 0;
		} catch (Exception e) {
			return -1;
		}
	}

	//#endregion
	//#region 私有辅助方法
	/// <summary>
	/// 构造函数
	/// </summary>
	/// <param name="factory"></param>
	/// <param name="info"></param>
	public DatasourceSqlSDE(IDatasourceFactory factory,DatasourceConnectionInfo info){
		 _factory = factory;
		 _info = info;
		//打开并链接数据库
		 _data = openDatabase(_info);
		 if (info.getIsAutoConnect()) connect();

	}
	/// <summary>
	/// 打开数据集
	/// </summary>
	/// <param name="data"></param>
	/// <param name="dr"></param>
	/// <param name="isMonopoly"></param>
	/// <returns></returns>
	private FeatureClassSqlSDE  openDataset(Data data,DataRow dr,boolean isMonopoly){ //isMonopoly 是否独占数据源连接
		// The register row's DATASETNAME and ID identify the dataset.
		FeatureClassSqlSDE fs=new FeatureClassSqlSDE(this,data,isMonopoly,String.valueOf(dr.get("DATASETNAME")),Integer.parseInt(dr.get("ID").toString()));
			
		fs.setSRID(Integer.parseInt(dr.get("SRID").toString()));
		fs.setTableName(String.valueOf(dr.get("TABLENAME")));
		
		fs.setMapUnit(MapUnits.valueOf(Integer.parseInt(dr.get("MAPUNIT").toString())));
		
		FeatureTypes type;
		int ft = Integer.parseInt(dr.get("FEATURETYPE").toString());
		//如果是视图类
		if ( ft> 10)
		{
		    type = FeatureTypes.valueOf(ft-10); 
		    fs.setIsFeatureClassView(true);
		}else{
			type = FeatureTypes.valueOf(ft);
			fs.setIsFeatureClassView(false);
		}
		
		fs.setFeatureTypes(type);				
		fs.setOIDField(dr.get("OIDFIELD").toString());
		fs.setGeometryField(dr.get("GEOFIELD").toString());
		
		// Extent values are parsed as text, so a null register cell throws.
		double xmin=Double.parseDouble(dr.get("XMIN").toString());
		double xmax=Double.parseDouble(dr.get("XMAX").toString());
		double ymin=Double.parseDouble(dr.get("YMIN").toString());
		double ymax=Double.parseDouble(dr.get("YMAX").toString());
		
		fs.setEnvelope(new Envelope(xmin, xmax, ymin, ymax));
		//打开数据
		fs.open();
	    return fs;
		
	}
	/// <summary>
	/// 打开数据库链接
	/// </summary>
	/// <param name="info"></param>
	/// <returns></returns>
	private Data  openDatabase(DatasourceConnectionInfo info){
		 // Each call builds a new SQLData from the connection info.
		 return new SQLData(info.getServer(),info.getDatabase(),info.getUser(),info.getPassword());
	}
	
	
	//#endregion
 

}
