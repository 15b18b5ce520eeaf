/*
 * Pairs each of the three grid levels with an integer code from 1 to 3, and finds a level by its
 * code.
 */
package IxteRex.SqlSDE;

public enum GridLevels {
	HIGH(1),
    MEDIUM(2),
    LOW(3);
    
    private int value;
    GridLevels(int value) {
		this.value=value;
	}
	public int getValue() {
		return this.value;
	}
	public GridLevels valueOf(int value)
	{
		for(GridLevels type:GridLevels.values())
		{
			if(type.getValue()==value)
				return type;
		}
		// Any code other than 1, 2 or 3 gives null.
		return null;
	}
}
