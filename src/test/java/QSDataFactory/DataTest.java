/*
 * Tests the Data layer through SQLData, each test on its own database holding a table T of ID, A
 * and B: named parameters, zero-based paging, and batchUpdate writing rows by their state.
 */
package QSDataFactory;

import static org.junit.Assert.*;

import org.junit.Test;

public class DataTest {
	private static Data open(String database) {
		Data data = new SQLData("localhost", database, null, null);
		data.executeSQL("create table T (ID int not null primary key, A int, B nvarchar(20))", null);
		return data;
	}

	@Test
	public void parametersBindByNameInTheOrderTheyStand() {
		Data data = open("binding");
		// Parameters bind by name without regard to case, so @A serves @a; @a may be used twice,
		// an unused parameter does no harm, and @a inside a quoted literal or a value is left as
		// it is.
		DbDataParameter[] ps = { data.createParameter("@b", "x@a"), data.createParameter("@A", 7), data.createParameter("@unused", 0) };
		// getMaxID gives the next free ID as text: 1 for the empty table, 8 once ID 7 is stored.
		assertEquals("1", data.getMaxID("T", "ID"));
		data.executeSQL("insert into T (ID, A, B) values (@a, @a, @b)", ps);
		DataTable dt = data.getValuesEx("select ID, A, B from T where B=@b and A=@a and B<>'@a'", ps);
		assertEquals(1, dt.getRows().getCount());
		assertEquals(7, dt.getRows().get(0).get("id"));
		assertEquals("x@a", dt.getRows().get(0).get("B"));
		assertEquals("8", data.getMaxID("T", "ID"));
	}

	@Test
	public void pagesCountFromZero() {
		Data data = open("paging");
		for (int i = 1; i <= 5; i++)
			data.executeSQL("insert into T (ID) values (" + i + ")", null);
		// Size 2, index 1 over IDs 1 to 5 gives 3 and 4; index 2 gives only 5.
		DataTable dt = data.getValuesEx("select ID from T order by ID", null, 2, 1, new DataTable());
		assertEquals(2, dt.getRows().getCount());
		assertEquals(3, dt.getRows().get(0).get(0));
		dt = data.getValuesEx("select ID from T order by ID", null, 2, 2, new DataTable());
		assertEquals(1, dt.getRows().getCount());
		assertEquals(5, dt.getRows().get(0).get(0));
	}

	@Test
	public void batchUpdateWritesRowsByTheirState() {
		Data data = open("rowstates");
		for (int i = 1; i <= 3; i++)
			data.executeSQL("insert into T (ID, B) values (" + i + ", 'b" + i + "')", null);
		DataTable dt = data.getValues("T", "*", "1=1");
		dt.getRows().get(0).set("B", "changed");
		dt.getRows().get(1).delete();
		DataRow added = dt.newRow();
		added.set("ID", 4);
		dt.getRows().add(added);
		DataRow dropped = dt.newRow();
		dropped.set("ID", 5);
		dt.getRows().add(dropped);
		// Deleting a row that was only added takes it out of the table at once, so four rows
		// remain here.
		dropped.delete();
		assertEquals(DataRowState.Modified, dt.getRows().get(0).getRowState());
		assertEquals(DataRowState.Deleted, dt.getRows().get(1).getRowState());
		assertEquals(4, dt.getRows().getCount());
		// batchUpdate writes the change, the delete and the added row, then removes the deleted
		// row and marks the rest Unchanged, leaving three.
		data.batchUpdate(dt, "T", 0, 0);
		assertEquals(3, dt.getRows().getCount());
		assertEquals(DataRowState.Unchanged, dt.getRows().get(2).getRowState());
		DataTable stored = data.getValuesEx("select ID, B from T order by ID");
		assertEquals(3, stored.getRows().getCount());
		assertEquals("changed", stored.getRows().get(0).get("B"));
		assertEquals(3, stored.getRows().get(1).get("ID"));
		assertEquals(4, stored.getRows().get(2).get("ID"));
	}
}
