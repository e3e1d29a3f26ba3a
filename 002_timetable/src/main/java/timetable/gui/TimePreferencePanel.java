/*
 * Edits a TimePreference object as a grid with one cell per time slot, each cell marked free, soft
 * or hard and colored to match. The grid has a header row of column numbers, then each row is a
 * day label followed by its slot cells. Changes go straight into the TimePreference passed in. A
 * right click opens the shared popup, and actionPerformed applies the chosen item to the clicked
 * cell through menu.getInvoker(); a left click sets the state directly.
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

import timetable.data.TimePreference;
import timetable.util.Config;
import timetable.util.Loc;
import timetable.util.TimetableException;

public class TimePreferencePanel extends JPanel implements ActionListener {

  public static Color BG_NORMAL = new Color(255,255,255);
  public static Color BG_HARD = new Color(210,150,150);
  public static Color BG_SOFT = new Color(200,200,150);
  
  public static LineBorder BORDER_DEFAULT = new LineBorder(Color.darkGray, 1);

	public static Color COLOR_HEAD = new Color(120,120,255);

  JPopupMenu menu;
  
  public TimePreferencePanel(Config config, TimePreference preference) throws TimetableException {
  	
  	int NrRows = config.getInt(Config.NR_DAYS);
  	// A zero day count falls back to 5, so the division below never divides by zero.
  	if ( NrRows == 0) NrRows = 5;
		int slots =config.getInt(Config.NR_SLOTS);
		// Integer division; e.g. 40 slots over 5 days give 8 columns, so slots should be a
		// multiple of the day count.
		int NrColumns = slots/NrRows;

		menu = new JPopupMenu();
		
		mNormal =    new JMenuItem(Loc.get("timetable.gui.preferrence.normal"));
		mSoft =      new JMenuItem(Loc.get("timetable.gui.preferrence.soft"));
		mHard =      new JMenuItem(Loc.get("timetable.gui.preferrence.hard"));
		menu.add(mNormal);
		menu.add(mSoft);
		menu.add(mHard);
		mNormal.addActionListener(this);
		mSoft.addActionListener(this);
		mHard.addActionListener(this);
		
		setLayout(new GridLayout(NrRows+1,NrColumns+1,0,0));
		
		add(new OnePrefPanel(this, ""));
  	for ( int i=0; i< NrColumns; i++) {
  		add(new OnePrefPanel(this, ""+(i+1)));
  	}
  	
  	for ( int i=0; i< slots; i++) {
  		// A day label starts each row, at every slot index divisible by the column count.
  		if ( i%NrColumns==0)
  			add(new OnePrefPanel(this, config.dayOfWeek(i)));
  		add(new OnePrefPanel(this, preference, i));
  	}
  	
  	setPreferredSize(new Dimension((1+NrColumns)*20, (1+NrRows)*20));

  }
  
  private void initComponents() {
  	
    setLayout(new GridLayout(5,10));
    
  }
  
	private JMenuItem mNormal;
	private JMenuItem mSoft;
	private JMenuItem mHard;

  /**
   * getInvoker is the slot cell the popup was shown on; only slot cells open it, so the cast
   * holds.
   */
  public void actionPerformed(ActionEvent e) {
  	if ( e.getSource()==mNormal)
  		((OnePrefPanel)menu.getInvoker()).setFree();
  	if ( e.getSource()==mSoft)
  		((OnePrefPanel)menu.getInvoker()).setSoft();
  	if ( e.getSource()==mHard)
  		((OnePrefPanel)menu.getInvoker()).setHard();
  }
  
  public static class OnePrefPanel extends JPanel {
  	
  	final TimePreferencePanel owner;
  	
  	private TimePreference preference;
  	private int slot;
  	private boolean selected;
  	
  	public OnePrefPanel( TimePreferencePanel owner, String text) {
  		this.owner =owner;
  		selected = false;
  		
  		setPreferredSize(new Dimension(20,20));
  		setBorder(BORDER_DEFAULT);
  		setBackground(COLOR_HEAD);
  		
  		add(new JLabel(text));
  	}
  	
  	public OnePrefPanel(  TimePreferencePanel owner, TimePreference preference, int slot) {
    	this.owner =owner;
  		selected = false;
  		this.preference = preference;
  		this.slot = slot;
  		// Hard is checked before soft, so a slot that reports both is shown as hard.
  		if ( preference.isHARD(slot) )
  			setBackground(BG_HARD);
  		else if ( preference.isSOFT(slot))
  			setBackground( BG_SOFT );
  		else
  			setBackground(BG_NORMAL);
  		
  		setPreferredSize(new Dimension(20,20));
  		setBorder(BORDER_DEFAULT);
  		
  		addMouseListener( new MouseAdapter() {
  		
  		 public void mouseClicked( MouseEvent e) {
  				if ( (e.getModifiers() & InputEvent.BUTTON3_MASK) >0 )
  					owner.menu.show(OnePrefPanel.this, e.getX(), e.getY());
  				// Left click: Ctrl marks the slot hard, Alt marks it soft, and a plain click frees
  				// it.
  				if ( (e.getModifiers() & InputEvent.BUTTON1_MASK) >0) {
  					if ( e.isControlDown() )
  						setHard();
 						else if ( e.isAltDown())
 							setSoft();
 						else
 							setFree();
  				}
  		 }
  		});
  	}
  	
  	/**
  	 * The model and the color change together, so the cell keeps showing the stored state.
  	 */
  	public void setFree() {
  		preference.setFREE(slot);
  		setBackground(BG_NORMAL);
  	}
  	
  	public void setSoft() {
  		preference.setSOFT(slot);
  		setBackground( BG_SOFT );
  	}
  	
  	public void setHard() {
  		preference.setHARD(slot);
  		setBackground(BG_HARD);  		
  	}

  }

}
