/*
 * Wraps one DataRow of a FeatureCursorSqlSDE as a feature, finding the OID and geometry column
 * positions once in the constructor. Reading a geometry converts the stored SQL Server value
 * through the cursor's factory. Writing one goes through WKB into a SQL Server geometry in the
 * cursor's SRID and widens the cursor's extent. Values are read and set through the row.
 */
package IxteRex.SqlSDE;

import IxteRex.SpatialEngine.Geometries.IGeometry;
import IxteRex.SpatialEngine.IFeature;
import IxteRex.SpatialEngine.IO.WKBWriter;
import IxteRex.SqlSDE.Geometries.SDE_GeometryFactory;

import QSDataFactory.DataRow;

public class FeatureSqlSDE implements IFeature {
	
		private DataRow _dr;
		private int _oidFld = -1;
		private int _geoFld = -1;
		private FeatureCursorSqlSDE _cursor;
		
		/// <summary>
	    /// 构造函数
	    /// </summary>
	    /// <param name="dr"></param>
	    /// <param name="cursor"></param>
		public FeatureSqlSDE(DataRow dr, FeatureCursorSqlSDE cursor )
		{
			this._dr = dr;
			this._cursor = cursor;
			// A column that is not loaded leaves its index at -1; getGeometry then returns null
			// and getOID returns -1.
			if (dr.getTable().getColumns().contains(cursor.getOIDField()))
			{
				_oidFld = dr.getTable().getColumns().indexOf(cursor.getOIDField());
			}
			if (dr.getTable().getColumns().contains(cursor.getGeoField()))
			{
				_geoFld = dr.getTable().getColumns().indexOf(cursor.getGeoField());
			}
		}
		
		 /// <summary>
        /// 被封装的行
        /// </summary>
        @Override
        public DataRow getDataRow()
        {
            return this._dr;
        }

        public IGeometry getGeometry()
        {
        	return _geoFld > -1 ? this._cursor.getGeoFactory().CreateFromSqlGeometry(this._dr.get(_geoFld)) : null;
        }

        public void setGeometry(IGeometry geo)
        {
        	// Also widens the cursor's running extent, which update() writes to the register as
        	// the layer's bounds.
        	this._dr.set(_geoFld, SDE_GeometryFactory.CreateSqlGeometry(new WKBWriter().write(geo), this._cursor.getSRID()).serialize());
        	this._cursor.setGeoEnvelope(geo.getEnvelope());
        }

        /// <summary>
        /// 删除
        /// </summary>
        public void delete()
        {
            this._dr.delete();
        }

        /// <summary>
        /// 获取值
        /// </summary>
        /// <param name="iFld"></param>
        /// <returns></returns>
        public Object getValue(int iFld)
        {
            // Indices are checked against the cursor's column count; out-of-range reads return
            // null, and out-of-range setValue calls change nothing.
            if (iFld >= 0 && iFld < this._cursor.getColumns().getCount())
            {
                return this._dr.get(iFld);
            }
            return null;
        }

        /// <summary>
        /// 获取值
        /// </summary>
        /// <param name="fldName"></param>
        /// <returns></returns>
        public Object getValue(String fldName)
        {
            return this._dr.get(fldName);
        }

        /**
         * 设置值
         */
        public void setValue(int iFld, Object value)
        {
            if (iFld >= 0 && iFld < this._cursor.getColumns().getCount())
                this._dr.set(iFld, value);
        }

        /**
         *  设置值
         */
        public void setValue(String fldName, Object value)
        {
            this._dr.set(fldName, value);
        }

        /// <summary>
        /// 要素Oid
        /// </summary>
        public int getOID()
        {
            if (_oidFld > -1){
            	// The OID goes through its string form; e.g. a stored 42 gives "42" and then 42.
            	return Integer.parseInt(this._dr.get(_oidFld).toString());
            	}
            else
                return -1;
        }

        /**
         * Writes nothing itself; edited rows reach the table when the cursor's update() sends them
         * through the owner.
         */
        public void store()
        {
        }
	

}
