/*
 * States by which Data.batchUpdate decides how to write a row.
 */
package QSDataFactory;

public enum DataRowState {
	Detached,
	Added,
	Unchanged,
	Modified,
	Deleted
}
