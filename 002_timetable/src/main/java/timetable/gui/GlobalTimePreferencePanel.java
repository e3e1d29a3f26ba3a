/*
 * Edits an int array that holds one preference per time slot, from -3 to 3, and shows it as a grid
 * of colored cells. The constructor adds a header row of column numbers, then each row is a day
 * label followed by one cell per slot. Each slot cell writes its changes straight into the array
 * it was given, so the caller sees them at once. A right click shows the one shared popup menu on
 * the clicked cell, and actionPerformed then applies the chosen item to that cell through
 * menu.getInvoker().
 */
package timetable.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.border.LineBorder;

import timetable.util.Config;
import timetable.util.Loc;
import timetable.util.TimetableException;

public class GlobalTimePreferencePanel extends JPanel implements ActionListener {

  /**
   * Indexed by preference + PREF_MOVE, so -3 picks index 0 and 3 picks index 6; a value outside
   * -3..3 would index out of bounds.
   */
  public static Color[] BG_PREF = {
    new Color(200,30,20),
    new Color(240,100,40),
    new Color(240,170,40),
    new Color(240,240,40),
    new Color(150,240,40),
    new Color(50,200,40),
    new Color(10,160,40)
  }; 
  
  public static LineBorder BORDER_DEFAULT = new LineBorder(Color.darkGray, 1);
  
  public static Color COLOR_HEAD = new Color(120,120,255);
  
  public int[] preference;
  
  static int PREF_MIN = -3;
  static int PREF_MID =  0;
  static int PREF_MAX =  3;
  static int PREF_MOVE = 3;

  JPopupMenu menu;
  
  public GlobalTimePreferencePanel(Config config, int[] preference) throws TimetableException {
  	
  	int NrRows = config.getInt(Config.NR_DAYS);
  	// A zero day count falls back to 5, so the division below never divides by zero.
  	if ( NrRows == 0) NrRows = 5;
		int slots =config.getInt(Config.NR_SLOTS);
		// Integer division, so slots should be a multiple of the day count; e.g. 40 slots over 5
		// days give 8 columns per row.
		int NrColumns = slots/NrRows;

		menu = new JPopupMenu();
		
		mRed =    new JMenuItem(Loc.get("timetable.gui.preferrence.min"));
		mRem =  new JMenuItem(Loc.get("timetable.gui.preferrence.dec"));
		mYellow = new JMenuItem(Loc.get("timetable.gui.preferrence.middle"));
		mAdd = new JMenuItem(Loc.get("timetable.gui.preferrence.inc"));
		mGreen =  new JMenuItem(Loc.get("timetable.gui.preferrence.max"));
		menu.add(mRed);
		menu.add(mRem);
		menu.add(mYellow);
		menu.add(mAdd);
		menu.add(mGreen);
		mRed.addActionListener(this);
		mRem.addActionListener(this);
		mYellow.addActionListener(this);
		mAdd.addActionListener(this);
		mGreen.addActionListener(this);
		
		
		// The extra row holds the column numbers and the extra column holds the day labels.
		setLayout(new GridLayout(NrRows+1,NrColumns+1,0,0));
		
		add(new OnePrefPanel(this, ""));
  	for ( int i=0; i< NrColumns; i++) {
  		add(new OnePrefPanel(this, ""+(i+1)));
  	}
  	
  	for ( int i=0; i< slots; i++) {
  		// A day label opens each row; with 8 columns, slots 0, 8, 16 and so on are each preceded
  		// by one.
  		if ( i%NrColumns==0)
  			add(new OnePrefPanel(this, config.dayOfWeek(i)));
  		add(new OnePrefPanel(this, preference, i));
  	}
  	
  	// Twenty pixels per cell, header cells included.
  	setPreferredSize(new Dimension((1+NrColumns)*20, (1+NrRows)*20));

  }
  
  private void initComponents() {
  	
    setLayout(new GridLayout(5,10));
    
  }
  
	private JMenuItem mRed;
	private JMenuItem mRem;
	private JMenuItem mYellow;
	private JMenuItem mAdd;
	private JMenuItem mGreen;

  /**
   * getInvoker is the slot cell the menu was last shown on; only slot cells open the menu, so the
   * cast holds.
   */
  public void actionPerformed(ActionEvent e) {
  	if ( e.getSource()==mRed)
  		((OnePrefPanel)menu.getInvoker()).setMin();
  	if ( e.getSource()==mRem)
  		((OnePrefPanel)menu.getInvoker()).setRem();
  	if ( e.getSource()==mYellow)
  		((OnePrefPanel)menu.getInvoker()).setMiddle();
  	if ( e.getSource()==mAdd)
  		((OnePrefPanel)menu.getInvoker()).setAdd();
  	if ( e.getSource()==mGreen)
  		((OnePrefPanel)menu.getInvoker()).setMax();  		
  }
  
  /**
   * Serves either as a header or label cell, with no array and no mouse handling, or as a slot
   * cell that shows and edits one entry of the shared array.
   */
  public static class OnePrefPanel extends JPanel {
  	
  	final GlobalTimePreferencePanel owner;
  	
  	private int[] preference;
  	private int slot;
  	private boolean selected;
  	
  	public OnePrefPanel( GlobalTimePreferencePanel owner, String text) {
  		this.owner =owner;
  		selected = false;
  		preference = null;
  		
  		setPreferredSize(new Dimension(20,20));
  		setBorder(BORDER_DEFAULT);
  		setBackground(COLOR_HEAD);
  		
  		add(new JLabel(text));
  	}
  	
  	public OnePrefPanel(  GlobalTimePreferencePanel owner, int[] _preference, int slot) {
    	this.owner =owner;
  		selected = false;
  		this.preference = _preference;
  		this.slot = slot;
  		setBackground(BG_PREF[preference[slot]+PREF_MOVE]);
  		setPreferredSize(new Dimension(20,20));
  		setBorder(BORDER_DEFAULT);
  		
  		addMouseListener( new MouseAdapter() {
  		
  		 public void mouseClicked( MouseEvent e) {
  				if ( (e.getModifiers() & InputEvent.BUTTON3_MASK) >0 )
  					owner.menu.show(OnePrefPanel.this, e.getX(), e.getY());
  				// Left click: Ctrl raises the value by one and Alt lowers it by one; otherwise 0
  				// goes to 3, 3 goes to -3, and any other value goes to 0, so plain clicks cycle 0,
  				// 3, -3, 0.
  				if ( (e.getModifiers() & InputEvent.BUTTON1_MASK) >0) {
  					if ( e.isControlDown() )
  						setAdd();
 						else if ( e.isAltDown())
 							setRem();
 						else if ( getPref() == PREF_MID)
 							setMax();
 						else if ( getPref() == PREF_MAX)
 							setMin();
 						else
 							setMiddle();
  				}
  		 }
  		});
  	}
  	
  	public int getPref() {
  		return preference[slot];
  	}
  	
  	public void setMiddle() {
 			preference[slot] = PREF_MID;
  		setBackground(BG_PREF[preference[slot]+PREF_MOVE]);
  	}
  	
  	public void setMax() {
 			preference[slot] = PREF_MAX;
  		setBackground(BG_PREF[preference[slot]+PREF_MOVE]);  		
  	}
  	
  	public void setMin() {
 			preference[slot] = PREF_MIN;
  		setBackground(BG_PREF[preference[slot]+PREF_MOVE]);  		
  	}

  	public void setAdd() {
  		// Clamped at PREF_MAX; e.g. 2 becomes 3 and 3 stays 3.
  		preference[slot] = preference[slot] >= PREF_MAX ? PREF_MAX : preference[slot]+1;
  		setBackground(BG_PREF[preference[slot]+PREF_MOVE]);  		
  	}
  	
  	public void setRem() {
  		preference[slot] = preference[slot] <= PREF_MIN ? PREF_MIN : preference[slot]-1;
  		setBackground(BG_PREF[preference[slot]+PREF_MOVE]);  		  	
  	}
  }

}
