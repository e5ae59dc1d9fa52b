// Stand-in for the platform's WritableDataObject: holds rows by table and records added, updated and deleted rows.
package com.adventnet.persistence;

import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SortColumn;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class WritableDataObject implements DataObject {

	final Map<String, List<Row>> rowsByTable = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
	/** Rows read from one result line, so that a row's joined rows can be found again. */
	final List<List<Row>> lines = new ArrayList<>();
	final Set<Row> added = Collections.newSetFromMap(new IdentityHashMap<>());
	final Set<Row> updated = Collections.newSetFromMap(new IdentityHashMap<>());
	/** Added and updated rows in the order they were given, so that writes keep that order. */
	final List<Row> changed = new ArrayList<>();
	final List<Row> deleted = new ArrayList<>();

	private List<Row> rows(String tableName) {
		return rowsByTable.getOrDefault(tableName, List.of());
	}

	private static Row first(List<Row> rows) {
		return rows.isEmpty() ? null : rows.get(0);
	}

	@Override
	public Row getRow(String tableName) {
		return first(rows(tableName));
	}

	@Override
	public Row getRow(String tableName, Criteria criteria) {
		return first(matching(tableName, criteria));
	}

	@Override
	public Row getRow(String tableName, Row joinedRow) {
		return first(joined(tableName, joinedRow));
	}

	@Override
	public Iterator<Row> getRows(String tableName) {
		return new ArrayList<>(rows(tableName)).iterator();
	}

	@Override
	public Iterator<Row> getRows(String tableName, Criteria criteria) {
		return matching(tableName, criteria).iterator();
	}

	@Override
	public Iterator<Row> getRows(String tableName, Row joinedRow) {
		return joined(tableName, joinedRow).iterator();
	}

	@Override
	public Iterator<Row> getRows(String tableName, Criteria criteria, Join join) {
		List<Row> rows = criteria == null ? new ArrayList<>(rows(tableName)) : matching(tableName, criteria);
		if (join == null) {
			return rows.iterator();
		}
		boolean isBase = join.getBaseTable().getTableName().equalsIgnoreCase(tableName);
		String otherTable = (isBase ? join.getReferencedTable() : join.getBaseTable()).getTableName();
		String[] ownColumns = isBase ? join.getBaseTableColumns() : join.getReferencedTableColumns();
		String[] otherColumns = isBase ? join.getReferencedTableColumns() : join.getBaseTableColumns();
		if (join.getJoinType() == Join.INNER_JOIN) {
			rows.removeIf(row -> rows(otherTable).stream().noneMatch(other -> {
				for (int i = 0; i < ownColumns.length; i++) {
					if (!Objects.equals(String.valueOf(row.get(ownColumns[i])), String.valueOf(other.get(otherColumns[i])))) {
						return false;
					}
				}
				return true;
			}));
		}
		return rows.iterator();
	}

	@Override
	public Stream<Row> getRowsAsStream(String tableName) {
		return new ArrayList<>(rows(tableName)).stream();
	}

	@Override
	public Object getFirstValue(String tableName, String columnName) throws DataAccessException {
		return getFirstRow(tableName).get(columnName);
	}

	@Override
	public Row getFirstRow(String tableName) throws DataAccessException {
		Row row = getRow(tableName);
		if (row == null) {
			throw new DataAccessException("No row of " + tableName);
		}
		return row;
	}

	private List<Row> matching(String tableName, Criteria criteria) {
		return rows(tableName).stream().filter(criteria::matches).collect(Collectors.toList());
	}

	private List<Row> joined(String tableName, Row joinedRow) {
		List<Row> result = new ArrayList<>();
		for (List<Row> line : lines) {
			if (line.stream().anyMatch(r -> r == joinedRow)) {
				for (Row row : line) {
					if (row.getTableName().equalsIgnoreCase(tableName) && result.stream().noneMatch(r -> r == row)) {
						result.add(row);
					}
				}
			}
		}
		return result;
	}

	/** Holds a row read from the database (not a change). */
	void addStoredRow(Row row) {
		rowsByTable.computeIfAbsent(row.getTableName(), t -> new ArrayList<>()).add(row);
	}

	@Override
	public void addRow(Row row) {
		addStoredRow(row);
		added.add(row);
		changed.add(row);
	}

	@Override
	public void updateRow(Row row) {
		if (!added.contains(row) && updated.add(row)) {
			changed.add(row);
		}
	}

	@Override
	public void deleteRow(Row row) {
		List<Row> rows = rowsByTable.get(row.getTableName());
		if (rows != null) {
			rows.removeIf(r -> r == row);
		}
		updated.remove(row);
		changed.removeIf(r -> r == row);
		if (!added.remove(row)) {
			deleted.add(row);
		}
	}

	@Override
	public void deleteRows(String tableName, Criteria criteria) {
		for (Row row : matching(tableName, criteria)) {
			deleteRow(row);
		}
	}

	@Override
	public boolean containsTable(String tableName) {
		return !rows(tableName).isEmpty();
	}

	@Override
	public boolean isEmpty() {
		return rowsByTable.values().stream().allMatch(List::isEmpty);
	}

	@Override
	public int size(String tableName) {
		return rowsByTable.containsKey(tableName) ? rowsByTable.get(tableName).size() : -1;
	}

	@Override
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void sortRows(String tableName, SortColumn[] sortColumns) {
		Comparator<Row> order = (a, b) -> 0;
		for (SortColumn sortColumn : sortColumns) {
			String name = sortColumn.getColumn().getColumnName();
			Comparator<Row> byColumn = Comparator.comparing(r -> (Comparable) r.get(name), Comparator.nullsFirst(Comparator.naturalOrder()));
			order = order.thenComparing(sortColumn.isAscending() ? byColumn : byColumn.reversed());
		}
		List<Row> rows = rowsByTable.get(tableName);
		if (rows != null) {
			rows.sort(order);
		}
	}

	@Override
	public void merge(DataObject dataObject) {
		WritableDataObject other = (WritableDataObject) dataObject;
		other.rowsByTable.values().forEach(rows -> rows.forEach(this::addStoredRow));
		lines.addAll(other.lines);
		added.addAll(other.added);
		updated.addAll(other.updated);
		changed.addAll(other.changed);
		deleted.addAll(other.deleted);
	}

	@Override
	public String toString() {
		return new LinkedHashMap<>(rowsByTable).toString();
	}
}
