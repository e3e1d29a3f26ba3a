/*
 * Shows a Swing form that edits numeric solver preferences held in a Config object. Each
 * component's name is its config key. loadData walks the component tree and copies config values
 * into text fields, check boxes and sliders, and storeData copies them back. setConfig must run
 * before loading, storing or moving a slider, because config starts as null. Sliders that are
 * direct children of the panel also write their value into config as soon as they move, through
 * listeners added in the constructor.
 */
package timetable.school.gui;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import timetable.gui.GlobalTimePreferencePanel;
import timetable.util.Config;
import timetable.util.Loc;

/** Panel s nastavenim preferenci reseni.*/
public class SchoolRightsPanel extends JPanel {
    /** Nastaveni uzivatele (tvorena formularem).*/
    private Config config = null;
    private JPanel timePreferencePanel;
    private JLabel jLabel1;
    private JSlider jSlider1;

    /** Tvorba noveho panelu.*/
    public SchoolRightsPanel() {
        initComponents();
        // Replaces the fixed title set in initComponents with a localized one.
        timePreferencePanel.setBorder(new TitledBorder(Loc.get("timetable.school.gui.rights.timeprefweight.panel")));
        // Runs after initComponents so jSlider1 exists. Only direct children get listeners, so the
        // panel added later in setConfig gets none from here.
        init(this);
    }

    /** Nastaveni preferencniho panelu.*/
    public void setConfig(Config config){
        try{
            this.config = config;
            // Clearing first means a repeated setConfig swaps the time preference panel instead of
            // adding a second one.
            timePreferencePanel.removeAll();
            timePreferencePanel.add(new GlobalTimePreferencePanel(config,config.getGlobalPref()));
            // Fills the form from the new config; loading before config is set would fail on the
            // null field.
            loadData();
            updateUI();
        } catch(Exception e){
            System.err.println("Error: "+e);
            e.printStackTrace();
        }
    }

    /** Inicializace objektu - tato metoda nastavi syneptory na komponenty
     * @param container   Kontainer (formular obsahujici komponenty)
     */
    private void init(Container container){
        try{
            for (int i=0;i<container.getComponentCount();i++){
                Component c = container.getComponent(i);
                if (c instanceof JSlider){
                    JSlider s = (JSlider)c;
                    s.addChangeListener(new ChangeListener(){
                        public void stateChanged(ChangeEvent e){
                            try{
                                ((JSlider)e.getSource()).setToolTipText(String.valueOf(((JSlider)e.getSource()).getValue()));
                                // Writes the value immediately under the slider's name. Loading a
                                // slider with setValue fires this listener too, which writes the
                                // loaded value back.
                                config.set(((JSlider)e.getSource()).getName(),((JSlider)e.getSource()).getValue());
                            } catch(Exception ex){
                                System.err.println("Error: "+ex);
                                ex.printStackTrace();
                            }
                        }
                    });
                }
            }
        } catch(Exception e){
            System.err.println("Error:"+e);
            e.printStackTrace();
        }
    }

    /** Rekurzivni nacitani dat z konfigurace. Pro dany container nacte z pole config
     * data do komponent kontaineru.
     * @param container Kontajner (formular), do ktereho nacitame data
     */
    private void loadData(Container container){
        try{
            for (int i=0;i<container.getComponentCount();i++){
                Component c = container.getComponent(i);
                // Every Swing component is a Container, so the recursion also enters the fields
                // themselves before they are filled.
                if (c instanceof Container)
                    loadData((Container)c);
                if (c instanceof JTextField && c.getName()!=null)
                    ((JTextField)c).setText(config.get(c.getName()));
                if (c instanceof JCheckBox && c.getName()!=null)
                    ((JCheckBox)c).setSelected(config.getInt(c.getName())>0);
                if (c instanceof JSlider && c.getName()!=null){
                    ((JSlider)c).setValue(config.getInt(c.getName()));
                    ((JSlider)c).setToolTipText(String.valueOf(config.getInt(c.getName())));
                }
            }
        } catch(Exception e){
            System.err.println("Error:"+e);
            e.printStackTrace();
        }
    }

    /** Nacteni dat do formulare.*/
    public void  loadData(){
        loadData(this);
    }

    /** Ulozi data z jednotlivych komponent do konfigurace.
     * @param container Kontainer (formular), z ktereho ukladame data
     */
    private void storeData(Container container){
        try{
            for (int i=0;i<container.getComponentCount();i++){
                Component c = container.getComponent(i);
                if (c instanceof Container)
                    storeData((Container)c);
                if (c instanceof JTextField && c.getName()!=null)
                    config.set(c.getName(),Integer.parseInt(((JTextField)c).getText()));
                if (c instanceof JCheckBox && c.getName()!=null)
                    config.set(c.getName(),((JCheckBox)c).isSelected()?1:0);
                if (c instanceof JSlider && c.getName()!=null)
                    config.set(c.getName(),((JSlider)c).getValue());
            }
        } catch(Exception e){
            System.err.println("Error:"+e);
            e.printStackTrace();
        }
    }

    /** Ulozeni dat z formulare.*/
    public void storeData(){
        try{
            storeData(this);
        } catch(Exception e){
            System.err.println("Error:"+e);
            e.printStackTrace();
        }
    }

    /**
     * This method is called from within the constructor to
     * initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is
     * always regenerated by the Form Editor.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        timePreferencePanel = new JPanel();
        jLabel1 = new JLabel();
        jSlider1 = new JSlider();

        setLayout(new java.awt.GridBagLayout());

        timePreferencePanel.setBorder(new javax.swing.border.TitledBorder("\u010casov\u00e9 preference"));
        java.awt.GridBagConstraints gridBagConstraints1 = new java.awt.GridBagConstraints();
        // The preference panel spans two grid columns above the label and slider.
        gridBagConstraints1.gridwidth = 2;
        add(timePreferencePanel, gridBagConstraints1);

        jLabel1.setText(Loc.get("timetable.school.gui.rights.timeprefweight"));

        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
        add(jLabel1, gridBagConstraints1);


        jSlider1.setPreferredSize(new java.awt.Dimension(100, 16));
        // This name is the config key used by loadData, storeData and the change listener.
        jSlider1.setName("VAHA_CASOVA_PREFERENCE");
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridy = 1;
        add(jSlider1, gridBagConstraints1);

    }//GEN-END:initComponents


}
