/*
 * Converts server statistics tables into client tables. Each server table's header row is put in
 * front of its value rows, and every cell's value is copied into a string matrix. The title and
 * highlighted setting are carried over through the Table builder.
 */
package com.zalralor.model.mapper;

import com.zalralor.model.client.Table;
import com.zalralor.model.server.ServerTable;
import com.zalralor.model.server.ServerTable.KeyValueItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Transforms ServerTable objects into client Table objects.
 *
 */
public class StatisticsMapper {
	
	/**
	 * Produces one client table per server table, in input order.
	 */
	public static ArrayList<Table> map(ArrayList<ServerTable> serverTables) {
		ArrayList<Table> tables = new ArrayList<Table>();
		for (ServerTable serverTable : serverTables) {
			tables.add(map(serverTable));
		}
		return tables;
	}
	
	public static Table map(ServerTable serverTable) {
		int rows = 0;
		int columns = 0;
		ArrayList<ArrayList<KeyValueItem>> itemTable = serverTable.getValueItems();
		// header row goes first
		itemTable.add(0, serverTable.getHeaderItems());
		rows = itemTable.size();
		// The width comes from the header row: with a 3-item header, a longer value row is cut to
		// 3 cells, and a 2-item row throws IndexOutOfBoundsException at row.get(2).
		columns = itemTable.get(0).size();
		String[][] matrix = new String[rows][columns];
		for (int i = 0; i < rows; i++) {
			List<KeyValueItem> row = itemTable.get(i);
			for (int j = 0; j < columns; j++) {
				matrix[i][j] = row.get(j).getValue();
			}
		}
		return Table.builder()
				.title(serverTable.getTitle())
				.matrix(matrix)
				.highlighted(serverTable.getHighlighted())
				.build();
	}
	
}
