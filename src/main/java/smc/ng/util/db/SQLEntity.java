/*
 * Describes one table: its name and its columns in insertion order, from which getCreateSql builds
 * a CREATE TABLE IF NOT EXISTS statement.
 */
package smc.ng.util.db;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 一张表的描述: 表名和按顺序排列的字段(字段名 -> SQL类型).
 */
public class SQLEntity {
	private String table;
	/**
	 * Adding a name again replaces its type but keeps its first position.
	 */
	private final Map<String, String> fields = new LinkedHashMap<String, String>();

	public String getTable() {
		return table;
	}

	public void setTable(String table) {
		this.table = table;
	}

	public void addField(String name, String sqlType) {
		fields.put(name, sqlType);
	}

	public Map<String, String> getFields() {
		return fields;
	}

	/** CREATE TABLE语句. */
	public String getCreateSql() {
		StringBuilder sb = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table).append(" (");
		boolean first = true;
		for (Map.Entry<String, String> f : fields.entrySet()) {
			// Columns are comma-joined in the order added: table t with fields a INTEGER and b
			// TEXT gives CREATE TABLE IF NOT EXISTS t (a INTEGER, b TEXT).
			if (!first)
				sb.append(", ");
			sb.append(f.getKey()).append(' ').append(f.getValue());
			first = false;
		}
		return sb.append(')').toString();
	}
}
