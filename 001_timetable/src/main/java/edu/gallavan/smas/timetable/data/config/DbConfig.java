/*
 * Reads and writes rows of a key, index, value and description configuration table, named per
 * instance (CONFIG by default) and always prefixed with the SQL_SCHEMA setting. Each statement is
 * built as a string, with every value passed through Database.prepParam, and every select goes
 * through runSelect, which turns rows into DbConfigObj instances. Writes address a row by its KEY
 * and INDX pair: update changes only value and description, while rename moves a row to a new key
 * or index using the old values the object recorded.
 */
package edu.gallavan.smas.timetable.data.config;

import edu.gallavan.smas.timetable.util.Config;
import edu.gallavan.smas.timetable.util.Database;
import edu.gallavan.smas.timetable.util.TTException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

/**
 * <!-- DbConfig --> <br>
 * functions with access to the configuration table in the database
 * 
 * @see DbConfigObj
 */

public class DbConfig {

    private String dbConfigTable = "CONFIG";
    
    public void setConfigTable(String _dbConfigTable) {
        dbConfigTable = _dbConfigTable;
    }

    public String getConfigTable() {
        return dbConfigTable;
    }

    /**
     * A count query returns one row whenever the table can be read, so the result is true only if
     * the query runs. A null or blank table name, or any exception such as a missing table or
     * schema, gives false instead of an error.
     */
    public boolean configTableExists() {
    	try {
            if(dbConfigTable == null || dbConfigTable.trim().length() == 0) {
                return false;
            }

            String sql = " select count(*) from " + Config.get("SQL_SCHEMA") + "." + dbConfigTable;
            Statement s = Database.execute(sql);
            ResultSet rs = s.getResultSet();
            if (! rs.next()) {
                s.close();
                return false;
            }
            s.close();
            return true;
    	} catch(Exception e) {
    	    return false;
    	}
    }
    
    /**
     * Sorts by key ignoring case and then by index, so all indexes of one key come together.
     */
    public Vector getAll() throws SQLException, TTException {
        String sql = "select KEY, INDX, VALUE, DESCRIPTION"
                + " from " + Config.get("SQL_SCHEMA") + "." + dbConfigTable
                + " order by LOWER(KEY), INDX asc";
        return runSelect(sql);
    }
    
    /**
     * Returns all rows for one key in index order; an unknown key gives an empty Vector.
     */
    public Vector getValue(String key) throws SQLException, TTException {
        String sql = "select KEY, INDX, VALUE, DESCRIPTION"
                + " from " + Config.get("SQL_SCHEMA") + "." + dbConfigTable
                + " where KEY=" + Database.prepParam(key)
                + " order by INDX asc";
        return runSelect(sql);
    }
    
    /**
     * The column list is in a different order here, which does not matter because runSelect reads
     * columns by name.
     */
    public Vector getValue(String key, int indx) throws SQLException, TTException {
        String sql = "select KEY, VALUE, INDX, DESCRIPTION"
                + " from " + Config.get("SQL_SCHEMA") + "." + dbConfigTable
                + " where KEY=" + Database.prepParam(key)
                + " and INDX=" + Database.prepParam(indx);
        return runSelect(sql);
    }
    
    private Vector runSelect(String sql) throws SQLException, TTException {
        Vector result = new Vector();

        Statement s = Database.execute(sql);
        ResultSet rs = s.getResultSet();
        while (rs.next()) {
            // A loaded object starts unchanged, so a later renameTo records the loaded key and
            // index as the old ones.
            DbConfigObj v = new DbConfigObj(rs.getString("KEY"), rs.getInt("INDX"), rs.getString("VALUE"), rs.getString("DESCRIPTION"));
            result.addElement(v);
        }
        s.close();
        return result;
    }
    
    /**
     * Performs no check whether the key and index pair is already present.
     */
    public void insert(String key, int indx, String value, String description)
        throws SQLException, TTException
    {
        String sql = "insert into " + Config.get("SQL_SCHEMA") + "." + dbConfigTable
                    + "(" + " KEY, INDX, VALUE, DESCRIPTION )"                   + " VALUES ("
                    + Database.prepParam(key)         + ", "
                    + Database.prepParam(indx)        + ", "
                    + Database.prepParam(value)       + ", "
                    + Database.prepParam(description) + ") ";
        Database.executeNoOutput(sql);
    }

    public void insert(DbConfigObj p) throws SQLException, TTException {
    	insert(p.getKey(), p.getIndex(), p.getValue(), p.getDescription());
    }

    /**
     * Leaves the key and index of the row untouched; a pair that matches no row changes nothing.
     */
    public void update(String key, int indx, String value, String description)
        throws SQLException, TTException
    {
        String sql = "update " + Config.get("SQL_SCHEMA") + "." + dbConfigTable
                + " set VALUE=" + Database.prepParam(value)
                + " , DESCRIPTION=" + Database.prepParam(description)
                + " where KEY=" + Database.prepParam(key)
                + " and INDX=" + Database.prepParam(indx);
        Database.executeNoOutput(sql);
    }

    /**
     * Matches by the object's current key and index, so for a renamed object the rename must be
     * stored first or the update finds no row under the new key.
     */
    public void update(DbConfigObj p) throws SQLException, TTException {
    	update(p.getKey(), p.getIndex(), p.getValue(), p.getDescription());
    }
    
    public void rename(String oldKey, String newKey, int oldIndx, int newIndx)
        throws SQLException, TTException
    {
        String sql = "update " + Config.get("SQL_SCHEMA") + "." + dbConfigTable
                    + " set KEY=" + Database.prepParam(newKey)
                    + " , INDX=" + Database.prepParam(newIndx)
                    + " where KEY=" + Database.prepParam(oldKey)
                    + " and INDX=" + Database.prepParam(oldIndx);
        Database.executeNoOutput(sql);
    }

    /**
     * Uses the old key and index recorded by the DbConfigObj setters to pick the row to move;
     * a part that did not change is matched by its current value.
     */
    public void rename(DbConfigObj p) throws SQLException, TTException {
    	// Example: a row loaded as key A, index 0 and then renamed to B, 0 has keyChanged set and
    	// oldKey A but no index change, so this runs rename(A, B, 0, 0).
    	rename(p.getKeyChanged() ? p.getOldKey() : p.getKey(), p.getKey(),
    	       p.getIndexChanged() ? p.getOldIndex() : p.getIndex(), p.getIndex());
    }
        
    public void delete(String key, int indx) throws SQLException, TTException {
        String sql = "delete from " + Config.get("SQL_SCHEMA") + "." + dbConfigTable
            + " where KEY=" + Database.prepParam(key)
            + " and INDX=" + Database.prepParam(indx);
        Database.executeNoOutput(sql);
    }

    /**
     * Uses the current key and index, so an object renamed in memory but not yet stored is looked
     * up under its new key.
     */
    public void delete(DbConfigObj p) throws SQLException, TTException {
    	delete(p.getKey(), p.getIndex());
    }
}
