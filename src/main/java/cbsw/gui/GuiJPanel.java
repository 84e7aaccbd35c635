package cbsw.gui;

import java.util.prefs.Preferences;

import javax.swing.JPanel;

/**
 * A JPanel that keeps its settings in a Preferences node.
 */
public class GuiJPanel extends JPanel
{
    /** the panel's settings */
    protected Preferences prefs;

    /**
     * @param prefs the parent node
     * @param name path of the panel's node below prefs; "" is prefs itself
     */
    public GuiJPanel(Preferences prefs, String name)
    {
        this.prefs = prefs.node(name);
    }
}
