/*
 * Provides a Swing window that runs SQL text through a DataRetriever and shows the resulting rows
 * in a JTable. The constructor runs an optional first query and builds the table. The Query button
 * reruns the query with the text area's content and swaps in a new table model. The same columns
 * and data vectors serve every query and back every table model. Closing the window closes the
 * retriever and ends the JVM.
 */
package timetable.mff;

import java.sql.SQLException;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

public class SQL extends javax.swing.JFrame {
    DataRetriever dr;
    /**
     * Both vectors are passed to each query to be filled and then wrapped by the table model.
     */
    Vector columns = new Vector();
    Vector data = new Vector();
    JTable table;
    private javax.swing.JMenuBar jMenuBar1;
    private javax.swing.JMenu jMenu1;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JSplitPane jSplitPane2;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JTextArea jTextArea1;
    private javax.swing.JButton jButton1;

    public SQL(DataRetriever dr, String query) {
        super();
        this.dr = dr;
        initComponents();
        try {
            if (query != null){
               dr.query(query, columns, data);
               jLabel1.setText("Rows: "+data.size());
               jTextArea1.setText(query);
            }   
        }
        catch(SQLException se){
          System.err.println("Error: "+se.getMessage());   
        } 
        // The table is built even when there was no query or the query failed, showing whatever
        // the vectors hold.
        table = new javax.swing.JTable(data, columns);
        jScrollPane1.setViewportView(table);
        // Packed once the table is in place, so the window is sized to it.
        pack();
    }

    private void initComponents() {
        jMenuBar1 = new javax.swing.JMenuBar();
        jMenu1 = new javax.swing.JMenu();
        jLabel1 = new javax.swing.JLabel();
        jSplitPane2 = new javax.swing.JSplitPane();
        jScrollPane1 = new javax.swing.JScrollPane();
        jPanel1 = new javax.swing.JPanel();
        jTextArea1 = new javax.swing.JTextArea();
        jButton1 = new javax.swing.JButton();

        jMenu1.setText("Menu");
        jMenuBar1.add(jMenu1);

        setTitle("SQL");
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                exitForm(evt);
            }
        });

        jLabel1.setText("jLabel1");
        getContentPane().add(jLabel1, java.awt.BorderLayout.SOUTH);

        // The top query panel gets 20% of any extra height, and the result table gets the rest.
        jSplitPane2.setResizeWeight(0.2);
        jSplitPane2.setOrientation(javax.swing.JSplitPane.VERTICAL_SPLIT);
        jSplitPane2.setRightComponent(jScrollPane1);

        jPanel1.setLayout(new java.awt.BorderLayout());

        jPanel1.add(jTextArea1, java.awt.BorderLayout.CENTER);

        jButton1.setText("Query");
        jButton1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton1ActionPerformed(evt);
            }
        });

        jPanel1.add(jButton1, java.awt.BorderLayout.EAST);

        jSplitPane2.setLeftComponent(jPanel1);

        getContentPane().add(jSplitPane2, java.awt.BorderLayout.CENTER);

    }

    private void jButton1ActionPerformed(java.awt.event.ActionEvent evt) {
        try {
            dr.query(jTextArea1.getText(), columns, data);
            // A fresh model over the same vectors makes the table pick up new columns as well as
            // new rows.
            table.setModel(new DefaultTableModel(data, columns));
            jLabel1.setText("Rows: "+data.size());
            table.updateUI();
        }
        catch (SQLException e){
          System.err.println("Error: "+e.getMessage());   
        }
    }

    /**
     * Errors while closing are ignored, so the process always exits.
     */
    final void exitForm(java.awt.event.WindowEvent evt) {
      try {
        dr.close();
      }catch (Exception e){}
      System.exit(0);
    }

    public static void main(String args[]) {
        try {
            // The first command-line argument, if present, is run as the initial query.
            String query = (args.length > 0 ? args[0] : null);
            DataRetriever dtr = new DataRetriever();
            SQL sql = new SQL(dtr, query);
            sql.show();
        }
        catch (Exception e){
          System.err.println("Error:"+e);
          e.printStackTrace();   
        }
    }   
}
