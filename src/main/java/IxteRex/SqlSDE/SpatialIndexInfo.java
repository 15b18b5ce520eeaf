/*
 * Holds spatial index settings: four grid levels, each MEDIUM by default, and 16 objects per grid.
 */
package IxteRex.SqlSDE;

public class SpatialIndexInfo
{
  public GridLevels Level1 = GridLevels.MEDIUM, Level2 = GridLevels.MEDIUM, Level3 = GridLevels.MEDIUM, Level4 = GridLevels.MEDIUM;

  /// <summary>
  /// 网格对象数,表示每个网格空间索引树的对象个数
  /// </summary>
  public int ObjectsPerGrid = 16;

}
