/*
 * Describes a database by its name, its version and its list of SQL entities.
 */
package smc.ng.util.db;

import java.util.List;

/**
 * sql实体
 */
public interface SQLInstance {
	public String getDatabaseName();
	
	public int getDatabaseVersion();
	public List<SQLEntity> getSQLEntity();
}
