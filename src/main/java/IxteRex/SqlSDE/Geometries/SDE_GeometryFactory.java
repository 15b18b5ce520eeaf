/*
 * Converts between SQL Server geometry values and the engine's geometry types, and builds points,
 * line strings and polygons stamped with this factory's SRID. Incoming bytes are deserialized by
 * the SQL Server driver, exported as WKB and read by the engine's WKBReader, which is given this
 * factory. Outgoing WKB takes a different path: JTS parses it, writes it as WKT, and SQL Server
 * parses that text with the given SRID. Driver and parse errors come out as
 * IllegalArgumentException.
 */
package IxteRex.SqlSDE.Geometries;

import IxteRex.SpatialEngine.Geometries.Coordinate;
import IxteRex.SpatialEngine.Geometries.GeometryFactory;
import IxteRex.SpatialEngine.Geometries.IGeometry;
import IxteRex.SpatialEngine.Geometries.ILineString;
import IxteRex.SpatialEngine.Geometries.ILinearRing;
import IxteRex.SpatialEngine.Geometries.IPoint;
import IxteRex.SpatialEngine.Geometries.IPolygon;
import IxteRex.SpatialEngine.Geometries.LineString;
import IxteRex.SpatialEngine.Geometries.LinearRing;
import IxteRex.SpatialEngine.Geometries.Point;
import IxteRex.SpatialEngine.Geometries.Polygon;
import IxteRex.SpatialEngine.IO.WKBReader;

import com.microsoft.sqlserver.jdbc.Geometry;
import com.microsoft.sqlserver.jdbc.SQLServerException;

import org.locationtech.jts.io.ParseException;
import org.locationtech.jts.io.WKTWriter;

import java.util.List;

public class SDE_GeometryFactory extends GeometryFactory
{
  /**
   * Shared instance made with the no-argument constructor.
   */
  public static SDE_GeometryFactory Default = new SDE_GeometryFactory();

  //#region Constructors

  public SDE_GeometryFactory()
  {
  }

  public SDE_GeometryFactory(int srid)
  {
    super(srid);
  }

  //#endregion

  /// <summary>
  /// 将sql_sde的Geometry对象(SQL Server序列化的字节)转为IGeometry
  /// </summary>
  public IGeometry CreateFromSqlGeometry(Object sqlgeo)
  {
    if (sqlgeo == null)
    {
      return null;
    }
    try
    {
      // The argument must be a byte[]; any other type throws ClassCastException, which is not
      // caught here.
      return new WKBReader(this).read(Geometry.deserialize((byte[]) sqlgeo).STAsBinary());
    }
    catch (SQLServerException e)
    {
      throw new IllegalArgumentException(e);
    }
  }

  // SQL Server's geometry of well-known binary, with the SRID
  public static Geometry CreateSqlGeometry(byte[] wkb, int srid)
  {
    try
    {
      // The engine's own WKBReader is not used here, because the result must be SQL Server's type,
      // which is built from WKT text.
      return Geometry.STGeomFromText(new WKTWriter().write(new org.locationtech.jts.io.WKBReader().read(wkb)), srid);
    }
    catch (SQLServerException | ParseException e)
    {
      throw new IllegalArgumentException(e);
    }
  }

  //#region Override

  @Override
  public IPoint createPoint(Coordinate coordinate)
  {
    IPoint pt = new Point(coordinate, this);
    // _srid is the SRID held by the base factory.
    pt.setSRID(_srid);
    return pt;
  }

  @Override
  public ILineString createLineString(List<Coordinate> coordinates)
  {
    ILineString ls = new LineString(coordinates, this);
    ls.setSRID(_srid);
    return ls;
  }


  @Override
  public ILinearRing createLinearRing(List<Coordinate> coordinates)
  {
    // Rings get neither this factory nor an SRID; only the polygon built from them is stamped, in
    // createPolygon.
    return new LinearRing(coordinates);
  }

 

  @Override
  public IPolygon createPolygon(ILinearRing shell, ILinearRing[] holes)
  {
    IPolygon polygon = new Polygon(shell, holes, this);
    polygon.setSRID(_srid);
    return polygon;
  }

  //#endregion
}
