package timetable.mff;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

/**
 * Trieda sluzi pre nacitanie dat z Oracle tabuľ do pouzitelnej podoby.
 */
public class DataRetriever {
    private Connection conn;
        // Default constructor settings (the settings DataRetriever.user and DataRetriever.password
        // override them)
    private static String defaultUser=System.getProperty("DataRetriever.user", "timetable_user");
    private static String defaultPassword=System.getProperty("DataRetriever.password", "CHANGE_ME");
    private static String defaultDatabase="IRDB";
    public static int YEAR=2000;
    public static int SEM=2;

    public DataRetriever(String user, String password, String database) throws SQLException {
        System.out.print("Connecting database ... ");
            // Vytvorime ovladac
        DriverManager.registerDriver( new oracle.jdbc.driver.OracleDriver());
        // The OCI URL form needs the native Oracle client on the machine; the setting
        // DataRetriever.url names another database.
        conn=DriverManager.getConnection(System.getProperty("DataRetriever.url", "jdbc:oracle:oci8:@"+database), user, password);
        System.out.println("connected.");
    }

    /**
     * Connects with the static default user, password and database.
     */
    public DataRetriever() throws SQLException {
        this(defaultUser,defaultPassword, defaultDatabase);
    }


    public void close() throws SQLException {
        System.out.print("Disconnecting database ... ");
        conn.close();
        System.out.println("disconnected.");
    }

    /**
     * Sem sa figlne sql prikaz, a odpove.
     * @param query SQL prikaz
     * @param colData Vector zaznamov o stlpcoch.
     * @param data Vector riadkov. Kazdy riadok je reprezentovany pomocou
     * Vectora (teda obsahuje pole hodnot v riadku)
     * @return false, ak prikaz nevratil ziadny vysledok
     * @throws SQLException Pri vyskyte chyby sa pouzivatel dozviedi o nej
     * prostrednictvom tohto vynimky.
     */
    public boolean query(String query, Vector colData, Vector data)
    throws SQLException {
        // Both vectors are cleared first, so results replace earlier contents. colData may be
        // null; data may not.
        if (colData!=null) colData.clear();
        data.clear();
        Statement stmt=conn.createStatement();
        ResultSet rset=stmt.executeQuery(query);
        if (rset==null) { rset.close(); stmt.close(); return false; }
        ResultSetMetaData rsmd=rset.getMetaData();
        int columns=rsmd.getColumnCount();
        if (colData!=null) {
            // JDBC columns are 1-based, so this runs from 1 to columns inclusive.
            for (int i=1;i<=columns;i++)
                colData.add(rsmd.getColumnName(i));
        }
        while (rset.next()) {
            Vector row=new Vector();
            for (int i=1;i<=columns;i++)
                row.add(rset.getObject(i));
            data.add(row);
        }
        rset.close();
        stmt.close();
        // Returns true for an empty result too; check data.size() for rows.
        return true;
    }

    /**
     * Same as the three-argument query, but column names are not collected.
     */
    public boolean query(String query, Vector data)
    throws SQLException {
        return query(query,null,data);
    }

    public static void main(String [] args) {
        try {
            DataRetriever dr=new DataRetriever();
            // Connectivity check: prints the column names and the rows.
            Vector columns=new Vector(), data=new Vector();
            dr.query("select * from ROZVRH",columns,data);
            System.out.println(columns);
            for (int i=0;i<data.size();i++) System.out.println(data.get(i));
            dr.close();
        } catch (Exception e) {
            System.err.println("Error: "+e);
            e.printStackTrace();
        }
    }

}
