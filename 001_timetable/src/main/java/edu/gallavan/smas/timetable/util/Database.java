package edu.gallavan.smas.timetable.util;

import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.text.SimpleDateFormat;
import java.util.Hashtable;
import java.util.Locale;

/**
 * Implements the global database access code. [DB]
 */
public class Database {
    /**
     * Connections are keyed by thread name, so each distinctly named thread gets its own
     * connection, and threads that share a name share one connection.
     */
    private static Hashtable sConnections=new Hashtable();
    private static SimpleDateFormat sDateFormat=new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.US);
    private static SimpleDateFormat sTimeFormat=new SimpleDateFormat("HH:mm:ss", Locale.US);
    /**
     * The fetch size is read from configuration once, when the class loads, and defaults to 1000.
     */
    public final static int iFetchSize=Config.getInt("SQL_FETCH_SIZE", 1000);

    static {
        // Any failure here is swallowed, so loading the class never fails. Without a connection
        // from init, the first call on each thread connects through reconnect().
        try {
            init();
        }
        catch (Exception e) {
        }
    }

    /**
     * Returns only the connection stored under the current thread's name, or null if this thread
     * has none yet. Callers then connect lazily through reconnect().
     */
    public static Connection getConnection() {
        String name = Thread.currentThread().getName();
        return sConnections.containsKey(name) ? (Connection) sConnections.get(name) : null;
    }

    private static void setConnection(Connection connection) {
        String name = Thread.currentThread().getName();
        sConnections.put(name, connection);
    }

    public static synchronized String prepParam(Object param) {
        // Time must be tested before both Date branches because java.sql.Time and java.sql.Date
        // are both subclasses of java.util.Date. Testing java.util.Date first would give a time
        // value the full date format. For example, 13:05:00 becomes
        // TO_DATE('13:05:00','HH24:MI:SS').
        if (param instanceof Time) {
            return "TO_DATE('"+sTimeFormat.format((Time)param)+"','HH24:MI:SS')";
        } else if (param instanceof Date) {
            return "TO_DATE('"+sDateFormat.format((Date)param)+"','DD-MM-YYYY HH24:MI:SS')";
        } else if (param instanceof java.util.Date) {
            return "TO_DATE('"+sDateFormat.format((java.util.Date)param)+"','DD-MM-YYYY HH24:MI:SS')";
        }
        // Any other object becomes a quoted literal with single quotes doubled. For example,
        // O'Brien becomes 'O''Brien', null becomes NULL without quotes, and an Integer 5 becomes
        // '5', still quoted.
        return (param==null?"NULL":"'"+ToolBox.replace(param.toString(),"'","''")+"'");
    }

    /**
     * Numbers passed as a primitive long are emitted without quotes. For example, 42 becomes 42.
     */
    public static String prepParam(long param) {
        return String.valueOf(param);
    }

    // Executes the command; returns the statement only if it produced a result set
    private static Statement sqlExecute(String sqlCommand) throws SQLException, TTException {
        // Every command is written to the debug log before it runs, and written again if it fails.
        Debug.log("SQL:"+sqlCommand);
        // Database must be connected ...
        Connection connection = null;
        try {
            connection = getConnection();
            if (connection==null) {
                connection = reconnect();
            }
            if (connection==null) {
                throw new TTException(Database.class, "Database connection lost - unable to reconnect.");
            }

            Statement statement = connection.createStatement();
            statement.setFetchSize(iFetchSize);
            // On failure outside a manual-commit transaction the command is logged, the
            // connection is replaced and the command runs exactly once more. A second failure
            // reaches the caller as SQLException. A result of null means the command produced an
            // update count rather than a result set; its statement is closed here.
            if (statement.execute(sqlCommand)) return statement;
            statement.close();
            return null;
        }
        catch (SQLException e) {
            // Write the SQL and perform reconnect()
            Debug.log("SQL:"+sqlCommand);
            Debug.error(e);
            // Inside an open manual-commit transaction a reconnect would lose its work, so the
            // error goes to the caller, who commits or rolls back.
            if (connection!=null && !connection.isClosed() && !connection.getAutoCommit()) throw e;

            Debug.log("Trying to reconnect ...");
            try {
                connection = reconnect();
            }
            catch (SQLException ex) {
                Debug.log("SQL:"+sqlCommand);
                Debug.log("reconnection failed.");
                Debug.error(ex);
                throw new TTException(Database.class, "Database connection lost - unable to reconnect.");
            }

            if (connection==null) {
                throw new TTException(Database.class, "Database connection lost - unable to reconnect.");
            }

            Statement statement = connection.createStatement();
            statement.setFetchSize(iFetchSize);
            if (statement.execute(sqlCommand)) return statement;
            statement.close();
            return null;
        }
    }

    private static int sqlExecuteUpdate(String sqlCommand) throws SQLException, TTException {
        Debug.log("SQL:"+sqlCommand);
        // Database must be connected ...
        Connection connection = null;
        try {
            connection = getConnection();
            if (connection==null) {
                connection = reconnect();
            }
            if (connection==null) {
                throw new TTException(Database.class, "Database connection lost - unable to reconnect.");
            }

            Statement statement = connection.createStatement();
            statement.setFetchSize(iFetchSize);
            int ret= statement.executeUpdate(sqlCommand);
            statement.close();
            return ret;

        }
        catch (SQLException e) {
            // Write the SQL and perform reconnect()
            Debug.log("SQL:"+sqlCommand);
            Debug.error(e);
            if (connection!=null && !connection.isClosed() && !connection.getAutoCommit()) throw e;

            Debug.log("Trying to reconnect ...");
            try {
                connection = reconnect();
            }
            catch (SQLException ex) {
                Debug.log("SQL:"+sqlCommand);
                Debug.log("reconnection failed.");
                Debug.error(ex);
                throw new TTException(Database.class, "Database connection lost - unable to reconnect.");
            }

            if (connection==null) {
                throw new TTException(Database.class, "Database connection lost - unable to reconnect.");
            }

            Statement statement = connection.createStatement();
            statement.setFetchSize(1000);
            int ret= statement.executeUpdate(sqlCommand);
            statement.close();
            return ret;
        }
    }


    /**
     * Prepare a prepared statement for further modification and execution.
     * @param sqlCommand is the command to set.
     * @return is the prepared statement.
     * @throws SQLException when database error occurs
     * @throws TTException when other exceptional conditions occur
     */
    public static PreparedStatement prepare(String sqlCommand) throws SQLException, TTException {
        Debug.log("SQL:"+sqlCommand);
        Connection connection = null;
        try {
            connection = getConnection();
            if (connection==null) {
                connection = reconnect();
            }
            if (connection==null) {
                throw new TTException(Database.class, "Database connection lost - unable to reconnect.");
            }

            return connection.prepareStatement(sqlCommand);

        }
        catch (SQLException e) {
            // Write the SQL and perform reconnect()
            Debug.log("SQL:"+sqlCommand);
            Debug.error(e);
            if (connection!=null && !connection.isClosed() && !connection.getAutoCommit()) throw e;

            Debug.log("Trying to reconnect ...");
            try {
                connection = reconnect();
            }
            catch (SQLException ex) {
                Debug.log("SQL:"+sqlCommand);
                Debug.log("reconnection failed.");
                Debug.error(ex);
                throw new TTException(Database.class, "Database connection lost - unable to reconnect.");
            }

            if (connection==null) {
                throw new TTException(Database.class, "Database connection lost - unable to reconnect.");
            }

            return connection.prepareStatement(sqlCommand);
        }
    }


    /**
     * Executes database command that neither returns a result set nor a single value.
     * @param sqlCommand command to execute
     * @return the number of the processed records
     * @throws TTException in case of error
     */
    public static int executeNoOutput(String sqlCommand) throws TTException {
        // The timing key is the caller plus the command's first word, e.g. "<caller>:UPDATE". The
        // command must contain a space, because indexOf returns -1 otherwise and substring throws
        // StringIndexOutOfBoundsException.
        String ts = ToolBox.getCaller()+":"+sqlCommand.substring(0, sqlCommand.indexOf(' '));
        Debug.getGlobalTiming().begTS(ts);
        try {
            int ret = sqlExecuteUpdate(sqlCommand);
            Debug.getGlobalTiming().endTS(ts);
            return ret;
        }
        catch (SQLException e) {
            Debug.getGlobalTiming().endTS(ts);
            throw new TTException(e);
        }
    }


    /**
     * Executes database command.
     * If a result set exists it is returned.
     * The Statement needs to be closed by the caller !
     * @param sqlCommand command to execute
     * @return null if no result set, otherwise the Statement containing a non-null ResultSet
     * @throws TTException in case of error
     */
    public static Statement execute(String sqlCommand) throws TTException {
        // This uses the same first-word timing key as executeNoOutput, so a command here also
        // needs a space.
        String ts = ToolBox.getCaller()+":"+sqlCommand.substring(0, sqlCommand.indexOf(' '));
        Debug.getGlobalTiming().begTS(ts);
        try {
            Statement statement = sqlExecute(sqlCommand);
            if (statement == null) {
                return null;
            }
            Debug.getGlobalTiming().endTS(ts);
            return statement;
        }
        catch (SQLException e) {
            Debug.getGlobalTiming().endTS(ts);
            throw new TTException(e);
        }
    }

    /**
     * Executes SQL command to get the long value from the result set.
     * @param sqlCommand command to execute.
     * @return the result value or -1 if there is no result
     * @throws TTException in case of error
     */
    public static long executeLong(String sqlCommand) throws TTException {
        String ts = ToolBox.getCaller()+":"+sqlCommand.substring(0, sqlCommand.indexOf(' '));
        Debug.getGlobalTiming().begTS(ts);
        try {
            // A command that yields no result set returns -1 without reading anything.
            Statement statement = sqlExecute(sqlCommand);
            if (statement == null) {
                return -1;
            }
            ResultSet rs = statement.getResultSet();
            long ret = -1;
            if (rs != null) {
                // Only the first column of the first row is read. An empty result gives -1, while
                // SQL NULL gives 0 from getLong, so -1 cannot be told apart from a stored -1.
                if (rs.next()) {
                    ret = rs.getLong(1);
                }
            }
            statement.close();
            Debug.getGlobalTiming().endTS(ts);
            return ret;
        }
        catch (SQLException e) {
            Debug.getGlobalTiming().endTS(ts);
            throw new TTException(e);
        }
    }

    /**
     * Executes SQL command to get the int value from the result set.
     * @param sqlCommand command to execute.
     * @return the result value or -1 if there is no result
     * @throws TTException in case of error
     */
    public static int executeInt(String sqlCommand) throws TTException {
        String ts = ToolBox.getCaller()+":"+sqlCommand.substring(0, sqlCommand.indexOf(' '));
        Debug.getGlobalTiming().begTS(ts);
        try {
            Statement statement = sqlExecute(sqlCommand);
            if (statement == null) {
                return -1;
            }
            ResultSet rs = statement.getResultSet();
            int ret = -1;
            if (rs != null) {
                // As in executeLong, an empty result gives -1 and SQL NULL gives 0 from getInt.
                if (rs.next()) {
                    ret = rs.getInt(1);
                }
            }
            statement.close();
            Debug.getGlobalTiming().endTS(ts);
            return ret;
        }
        catch (SQLException e) {
            Debug.getGlobalTiming().endTS(ts);
            throw new TTException(e);
        }
    }


    /**
     * This is synchronized on the class. It first closes whatever connection the current thread
     * holds and ignores any error from that close. The new connection always starts in auto-commit
     * mode and replaces the old entry under this thread's name.
     */
    private static synchronized Connection reconnect() throws SQLException {
        try {
            if (getConnection()!=null)
                getConnection().close();
        }
        catch (Exception e) {
        }

        String connString = Config.get("SQL_DRIVER_CONN");
        String user = Config.get("SQL_USER");
        // The password falls back to a fixed default when SQL_PASSWD is not configured.
        String passwd = Config.get("SQL_PASSWD","DB_PASSWORD_PLACEHOLDER");

        Connection connection = DriverManager.getConnection(connString, user, passwd);
        connection.setAutoCommit(true);
        setConnection(connection);
        return connection;
    }




    /**
     * Sets the commit mode for writing to the database.
     * @param autoCommit true or false
     * @throws SQLException is not caught
     * @throws TTException is not caught
     */
    public static synchronized void setAutoCommit(boolean autoCommit) throws SQLException, TTException {
        Connection connection = null;
        try {
            connection= getConnection();
            if (connection==null) {
                connection = reconnect();
            }
            if (connection==null) {
                throw new TTException(Database.class, "Database connection lost - unable to reconnect.");
            }
            // If this fails, the thread's connection is replaced by one in auto-commit mode, and
            // the requested mode is then applied to the new connection.
            connection.setAutoCommit(autoCommit);
        }
        catch (SQLException e) {
            Debug.error(e);
            Debug.log("Trying to reconnect ...");
            try {
                connection = reconnect();
            }
            catch (SQLException ex) {
                Debug.log("reconnection failed.");
                Debug.error(ex);
                throw new TTException(Database.class, "Database connection lost - unable to reconnect.");
            }
            if (connection==null) {
                throw new TTException(Database.class, "Database connection lost - unable to reconnect.");
            }
            connection.setAutoCommit(autoCommit);
        }
    }


    /**
     * Performs commit of the current transaction.
     * @throws SQLException is not caught
     * @throws TTException is not caught
    */
    public static synchronized void commit() throws SQLException, TTException {
        Connection connection = null;
        try {
            connection= getConnection();
            if (connection==null) {
                connection = reconnect();
            }
            if (connection==null) {
                throw new TTException(Database.class, "Database connection lost - unable to reconnect.");
            }
            // In auto-commit mode every statement is already committed, so commit is only issued
            // in manual mode. After a reconnect in the catch block the new connection is back in
            // auto-commit mode and holds none of the work pending on the closed connection, so
            // the failure goes to the caller.
            if (!connection.getAutoCommit()) {
                connection.commit();
            }
        }
        catch (SQLException e) {
            Debug.error(e);
            Debug.log("Trying to reconnect ...");
            try {
                connection = reconnect();
            }
            catch (SQLException ex) {
                Debug.log("reconnection failed.");
                Debug.error(ex);
                throw new TTException(Database.class, "Database connection lost - unable to reconnect.");
            }
            if (connection==null) {
                throw new TTException(Database.class, "Database connection lost - unable to reconnect.");
            }
            if (!connection.getAutoCommit()) {
                connection.commit();
            } else {
                throw e;
            }
        }
    }


    /**
     * Performs rollback of the current transaction.
     * @throws SQLException is not caught
     * @throws TTException is not caught
     */
    public static synchronized void rollback() throws SQLException, TTException {
        Connection connection = null;
        try {
            connection= getConnection();
            if (connection==null) {
                connection = reconnect();
            }
            if (connection==null) {
                throw new TTException(Database.class, "Database connection lost - unable to reconnect.");
            }
            // Rollback is only meaningful in manual mode. A reconnect restores auto-commit mode,
            // so the retry skips the rollback.
            if (!connection.getAutoCommit()) {
                connection.rollback();
            }
        }
        catch (SQLException e) {
            Debug.error(e);
            Debug.log("Trying to reconnect ...");
            try {
                connection = reconnect();
            }
            catch (SQLException ex) {
                Debug.log("reconnection failed.");
                Debug.error(ex);
                throw new TTException(Database.class, "Database connection lost - unable to reconnect.");
            }
            if (connection==null) {
                throw new TTException(Database.class, "Database connection lost - unable to reconnect.");
            }
            if (!connection.getAutoCommit()) {
                connection.rollback();
            }
        }
    }


    /**
     * Initializes the SQL driver.
     */
    private static void init() throws TTException {
        Connection connection = null;
        // Connect database ...
        try {
            String driverClass = Config.get("SQL_DRIVER_CLASS");
            Debug.log("Database driver: "+driverClass);
            if (driverClass==null) throw new TTException(Database.class, "Unable to connect database.");
            // Loading the driver class registers it with DriverManager before the first
            // getConnection call.
            Class.forName(driverClass);

            String connString = Config.get("SQL_DRIVER_CONN");
            Debug.log("Connection string: "+connString);

            // The connection made here is stored under the name of the thread that loaded the
            // class. Other threads get their own connection on first use.
            connection = reconnect();
            if (connection!=null)
                Debug.log("Database connected.");
        }
        catch (Exception e) {
            throw new TTException(e);
        }
        if (connection == null) {
            throw new TTException(
                Database.class,
                TTException.getErrorCode("SQL"),
                "Unable to connect the database."
            );
        }
    }
    /**
     * This closes only the current thread's connection. Connections held by other thread names
     * stay open.
     */
    public static void close() throws TTException {
        try {
            if (getConnection()!=null) {
                getConnection().close();
                sConnections.remove(Thread.currentThread().getName());
                Debug.log("Database disconnected.");
            }
        }
        catch (Exception e) {
            throw new TTException(e);
        }
    }
    /**
     * Each argument is run as one query. The header line is printed as "H:" with comma-separated
     * column names, and each row is printed as "R0:", "R1:", and so on, with values trimmed and
     * SQL NULL printed as null.
     */
    public static void main(String[] args) {
        try {
            // The configuration file is named by the tt.config setting (default tt.cfg.jsp).
            Config.init(new java.io.File(System.getProperty("tt.config", "tt.cfg.jsp")));
            for (int qi=0; qi<args.length; qi++) {
                String q = args[qi];
                System.out.println("Q:"+q);

                Statement statement = Database.execute(q);
                if (statement == null) continue;
                ResultSet rs = statement.getResultSet();
                if (rs != null) {
                    ResultSetMetaData metaData = rs.getMetaData();
                    int columns = metaData.getColumnCount();

                    StringBuffer line = new StringBuffer();
                    for (int i = 0; i < columns; i++) {
                        String cName = metaData.getColumnName(i+1);
                        line.append(i > 0 ? "," : "").append(cName == null ? "null" : cName);
                    }
                    System.out.println("H:"+line.toString());

                    int lineNo = 0;
                    while (rs.next()) {
                        line = new StringBuffer();
                        for (int i = 0; i < columns; i++) {
                            Object value = rs.getString(i+1);
                            line.append(i > 0 ? "," : "").append(value == null ? "null" : value.toString().trim());
                        }
                        System.out.println("R"+(lineNo++)+":"+line.toString());
                    }
                }
                statement.close();
            }
        }
        catch (SQLException e) {
            System.err.println("ERR:"+e.getMessage());
            Debug.error(e);
        }
        catch (TTException e) {
            System.err.println("ERR:"+e.getMessage());
            Debug.error(e);
        }
        // The process exits with status 0 even after an error has been printed.
        System.exit(0);
    }
}
