/*
 * Declares a table's name, column definitions and primary key column indexes, plus a setter for
 * those indexes.
 */
package com.elrizo.library.DBAdapter;

public interface DB_Interface {
	public abstract String getTableName();
	public abstract String[][] getArrColumn();
	public abstract int[] getPrimaryIndex();
	public abstract void setPrimaryIndex( int[] primaryIndex);
	
}
