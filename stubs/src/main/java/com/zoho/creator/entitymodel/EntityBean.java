// Stand-in for the platform's generated entity beans' base: one row of the table the bean class is named after.
package com.zoho.creator.entitymodel;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class EntityBean {

	private final Row row;

	public EntityBean(Row row) {
		this.row = row;
	}

	/** The row this bean stands for. */
	public Row getRow() {
		return row;
	}

	/** The value of a column of the row. */
	public Object get(String columnName) {
		return row.get(columnName);
	}

	/** The rows of another table whose columns of those names hold this row's values. */
	public Iterator<EntityBean> getChildEntities(String tableName, String[] columnNames) {
		return getChildEntities(tableName, columnNames, null).iterator();
	}

	/** The rows of another table whose column of that name holds this row's value and that meet the predicate. */
	public Iterator<EntityBean> getChildEntities(String tableName, String columnName, BeanPredicate predicate) {
		return getChildEntities(tableName, new String[] { columnName }, predicate).iterator();
	}

	private List<EntityBean> getChildEntities(String tableName, String[] columnNames, BeanPredicate predicate) {
		Criteria criteria = predicate == null ? null : predicate.getCriteria();
		for (String columnName : columnNames) {
			criteria = new Criteria(new Column(tableName, columnName), row.get(columnName), 0).and(criteria);
		}
		return getEntities(tableName, EntityBean.class, criteria);
	}

	/**
	 * The rows of the table that meet the criteria (null for all), each as the entity bean named after the table
	 * (com.zoho.creator.entitymodel.appcreator / .workengine) when there is one, else as a plain bean.
	 */
	public static <T extends EntityBean> List<T> getEntities(String tableName, Class<T> type, Criteria criteria) {
		try {
			DataObject dataObject = DataAccess.get(tableName, criteria);
			List<T> beans = new ArrayList<>();
			Iterator<Row> rows = dataObject.getRows(tableName);
			while (rows.hasNext()) {
				beans.add(type.cast(toEntity(rows.next())));
			}
			return beans;
		} catch (DataAccessException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	/** The row as the entity bean named after its table, or as a plain bean. */
	public static EntityBean toEntity(Row row) {
		for (String pkg : new String[] { "com.zoho.creator.entitymodel.appcreator.", "com.zoho.creator.entitymodel.workengine." }) {
			try {
				Class<?> type = Class.forName(pkg + row.getTableName());
				if (EntityBean.class.isAssignableFrom(type)) {
					return (EntityBean) type.getConstructor(Row.class).newInstance(row);
				}
			} catch (ClassNotFoundException e) {
				continue;
			} catch (ReflectiveOperationException e) {
				Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
				throw new IllegalStateException(cause.getMessage(), cause);
			}
		}
		return new EntityBean(row);
	}

	/** The row of another table that a column of this row refers to; a missing row is an error. */
	protected <T extends EntityBean> T getReferencedEntity(String columnName, String tableName, String referencedColumnName, Class<T> type) {
		List<T> beans = getEntities(tableName, type, new Criteria(new Column(tableName, referencedColumnName), row.get(columnName), 0));
		if (beans.isEmpty()) {
			throw new IllegalStateException("No " + tableName + " row with " + referencedColumnName + " " + row.get(columnName));
		}
		return beans.get(0);
	}

	protected Long getLong(String columnName) {
		return row.getLong(columnName);
	}

	protected Integer getInt(String columnName) {
		return row.getInt(columnName);
	}

	protected String getString(String columnName) {
		return row.getString(columnName);
	}

	protected Boolean getBoolean(String columnName) {
		Object value = row.get(columnName);
		return value == null ? null : value instanceof Boolean ? (Boolean) value
				: value instanceof Number ? ((Number) value).intValue() != 0 : Boolean.valueOf(value.toString());
	}

	@Override
	public String toString() {
		return row.toString();
	}
}
