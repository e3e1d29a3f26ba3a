package timetable.util;

import java.awt.Frame;

import javax.swing.JDialog;
import javax.swing.JFrame;

/**
 * Dialogove okno pro zobrazeni zpravy. Mozno nastavit jake tlacitka se zobrazi.
 *
 */

public class MessageDlg extends JDialog
{
	/**
	 * Konstanty pro volbu zobrazeneho tlacitka (dohromady se deji pomoci scitani).
	 * Napr. OK + CANCEL - tlacitko OK a CANCEL se zobrazi
	 */
	public static int OK = (1 << 0);
	/**
	 * Each button is one bit, so sums of distinct constants combine them, e.g. OK + CANCEL is 3;
	 * adding the same flag twice would carry into another bit.
	 */
	public static int CANCEL = (1 << 1);
	public static int YES = (1 << 2);
	public static int NO = (1 << 3);
	public static int OKCANCEL = OK + CANCEL;
	public static int YESNO = YES + NO;
	
	/**
	 * Stays 0 when the dialog is closed by the window, not by a button.
	 */
	protected int returnStatus = 0;
	
	/**
	 * Konstruktor
	 * 
	 * @param parent nadrazene okno dialogu
	 * @param title titulek dialogoveho okna
	 * @param message text zpravy
	 * @param buttons konstanta ktera ovlivnuje, ktere tlacitko se zobrazi
	 */
	public MessageDlg(Frame parent, String title, String message,
					  int buttons)
	{
		super(parent, true);
		// All four buttons are created and added here, then those not requested are removed.
		initComponents();
		pack();
		if ((buttons & OK) == 0)
			buttonPanel.remove(okButton);
		if ((buttons & CANCEL) == 0)
			buttonPanel.remove(cancelButton);
		if ((buttons & YES) == 0)
			buttonPanel.remove(yesButton);
		if ((buttons & NO) == 0)
			buttonPanel.remove(noButton);
		msgArea.setText(message);
		setTitle(title);
		// Fixed size replaces the size from pack; the dialog is then centred on the screen.
		setSize(350, 150);
		setLocation((getToolkit().getScreenSize().width - getSize().width) / 2,
					(getToolkit().getScreenSize().height - getSize().height) / 2);
	}
	
	/**
	 * Konstruktor s nastavenim predka na nevyhodnene okno
	 * 
	 * @param title titulek dialogoveho okna
	 * @param message text zpravy
	 * @param buttons konstanta ktera ovlivnuje, ktere tlacitko se zobrazi
	 */
	public MessageDlg(String title, String message, int buttons)
	{
		// Owner is a new, never shown JFrame.
		this(new JFrame(), title, message, buttons);
	}
	
	/**
	 * Metoda navrati, ktere tlacitko bylo zmackle po zavreni dialogu
	 * 
	 * @return 0 nebo konstanta co bylo zmackle
	 */
	public int getReturnStatus()
	{
		return returnStatus;
	}

	/**
	 * Metoda inicializuje komponenty a nastavuje jejich parametry
	 */
	private void initComponents()//GEN-BEGIN:initComponents
    {
        dummyLabel1 = new javax.swing.JLabel();
        dummyLabel3 = new javax.swing.JLabel();
        dummyLabel2 = new javax.swing.JLabel();
        buttonPanel = new javax.swing.JPanel();
        yesButton = new javax.swing.JButton();
        noButton = new javax.swing.JButton();
        okButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();
        msgArea = new javax.swing.JTextArea();

        setName("messageDlg");
        // Modal, so showing blocks until a button or the window closes it; getReturnStatus is read
        // after that.
        setModal(true);
        setTitle(Loc.get("timetable.util.messagedlg.title"));
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                // Closing the window goes through closeDialog, which leaves returnStatus
                // unchanged.
                closeDialog(evt);
            }
        });

        dummyLabel1.setText("     ");
        getContentPane().add(dummyLabel1, java.awt.BorderLayout.NORTH);

        dummyLabel3.setText("          ");
        getContentPane().add(dummyLabel3, java.awt.BorderLayout.EAST);

        dummyLabel2.setText("          ");
        getContentPane().add(dummyLabel2, java.awt.BorderLayout.WEST);

        yesButton.setText(Loc.get("timetable.button.yes"));
        yesButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                yesButtonActionPerformed(evt);
            }
        });

        buttonPanel.add(yesButton);

        noButton.setText(Loc.get("timetable.button.no"));
        noButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                noButtonActionPerformed(evt);
            }
        });

        buttonPanel.add(noButton);

        okButton.setText(Loc.get("timetable.button.ok"));
        okButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                okButtonActionPerformed(evt);
            }
        });

        buttonPanel.add(okButton);

        cancelButton.setText(Loc.get("timetable.button.cancel"));
        cancelButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });

        buttonPanel.add(cancelButton);

        getContentPane().add(buttonPanel, java.awt.BorderLayout.SOUTH);

        msgArea.setWrapStyleWord(true);
        msgArea.setLineWrap(true);
        msgArea.setEditable(false);
        msgArea.setRows(3);
        msgArea.setBackground(new java.awt.Color(205, 205, 205));
        getContentPane().add(msgArea, java.awt.BorderLayout.CENTER);
    }//GEN-END:initComponents

	/**
	 * Reakce na stisk tlacitka NO
	 * 
	 * @param evt udalost
	 */
	private void noButtonActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_noButtonActionPerformed
	{//GEN-HEADEREND:event_noButtonActionPerformed
		doClose(NO);
	}//GEN-LAST:event_noButtonActionPerformed

	/**
	 * Reakce na stisk tlacitka YES
	 * 
	 * @param evt udalost
	 */
	private void yesButtonActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_yesButtonActionPerformed
	{//GEN-HEADEREND:event_yesButtonActionPerformed
		doClose(YES);
	}//GEN-LAST:event_yesButtonActionPerformed

	/**
	 * Reakce na stisk tlacitka CANCEL
	 * 
	 * @param evt udalost
	 */
	private void cancelButtonActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_cancelButtonActionPerformed
	{//GEN-HEADEREND:event_cancelButtonActionPerformed
		doClose(CANCEL);
	}//GEN-LAST:event_cancelButtonActionPerformed

	/**
	 * Reakce na stisk tlacitka OK
	 * 
	 * @param evt udalost
	 */
	private void okButtonActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_okButtonActionPerformed
	{//GEN-HEADEREND:event_okButtonActionPerformed
		doClose(OK);
	}//GEN-LAST:event_okButtonActionPerformed

	/**
	 * Reakce na zavreni okna
	 * 
	 * @param evt udalost
	 */
	final void closeDialog(java.awt.event.WindowEvent evt)//GEN-FIRST:event_closeDialog
	{//GEN-HEADEREND:event_closeDialog
		setVisible(false);
		dispose();
	}//GEN-LAST:event_closeDialog

	/**
	 * Uzavre dialog a nastavi danou navratovou hodnotu
	 * 
	 * @param code odkud se dialog uzavira
	 */
	private void doClose(int code)
	{
		// Status is stored before hiding, so it is set by the time the blocked show returns.
		returnStatus = code;
		setVisible(false);
		dispose();
	}
	
	private javax.swing.JLabel dummyLabel1;
    private javax.swing.JLabel dummyLabel3;
    private javax.swing.JLabel dummyLabel2;
    private javax.swing.JPanel buttonPanel;
    private javax.swing.JButton yesButton;
    private javax.swing.JButton noButton;
    private javax.swing.JButton okButton;
    private javax.swing.JButton cancelButton;
    private javax.swing.JTextArea msgArea;

	/**
	 * Metoda pro otestovani - vykresli dane dialogove okno
	 * 
	 * @param args argumenty
	 */
	public static void main(String args[])
	{
		// Shows a YES/NO dialog with long wrapping text.
		new MessageDlg(new JFrame(), "Poznámka", "Ahoj,\njak se máš?\nJá se mám dobře. Já se mám dobře. Já se mám dobře. Já se mám dobře. Já se mám dobře. Já se mám dobře. Já se mám dobře. Já se mám dobře.", YES + NO).show();
	}
}
