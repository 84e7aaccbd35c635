/*
 * Runs a Swing front end for a COSMIX board reached through a RegisterIo. main opens the device
 * named in the second entry of the JniAdeptDepp list and builds this panel. init then pushes the
 * stored coincidence logic and stream thresholds and starts a 200 ms polling timer. Settings live
 * in Preferences and reach the board over SPI, through named registers of a Csr map loaded from
 * XML plus raw frames put at address 0x60. Each timer tick reads the registers and refreshes six
 * coincidence counters, recomputing rates, log rows and a chart point at slower multiples of the
 * tick.
 */
package cbsw.cosmix;

import cbsw.Csr;
import cbsw.RegisterIo;
import cbsw.adept.JniAdeptDepp;
import cbsw.gui.GuiJPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Date;
import java.util.prefs.Preferences;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

/**
 * GUI for COSMIX
 * 
 */
public class JCosmixer extends GuiJPanel
{
    /**
     * Supplies the logging interval, stream, timestamp writing and charts that the timer uses;
     * built in initComponents.
     */
    private DataLoggerControl dataLoggerControl;    
    private JFrame logDataFrame;
    private CounterFrame counterFrame;
    private CoincidenceFrame coincidenceFrame;
    /**
     * Six counter displays indexed by coincidence number; CounterFrame creates them, and the
     * timer, clear and the chart update read them, so CounterFrame must be built before init
     * starts the timer.
     */
    private CounterPanel[] counterPanels;
    private JButton LogData;
    /**
     * One panel per input stream, built in initComponents.
     */
    private ThresholdPanel[] thresholdPanels;
    /**
     * Created by CoincidenceFrame; init walks it to send each stored expression.
     */
    private CoincidenceSetupPanel[] coincidenceSetupPanels;

    /** interface to Preferences */
    Preferences rootPrefs;

    /** periodic polling timer */
    private Timer timer;

    /** time keeping */
    int ticks;

    /**
     * Timer period in milliseconds; the tick arithmetic uses 1000/sleepyTime = 5 ticks per second,
     * so a period that does not divide 1000 makes the logging and chart intervals drift from whole
     * seconds.
     */
    int sleepyTime = 200;

    /**
     * Six coincidence units, each with a counter panel and a setup panel; at 32 LUT bits each they
     * fill the 24-byte logic frame.
     */
    static final int nCoincidences = 6;
    /**
     * Four input streams; it also sizes each coincidence LUT as nStreams*nStreams*2 = 32 bits.
     */
    static final int nStreams = 4;

    /**
     * COSMIX control space representation.
     */
    private Csr csr;

    /**
     * Static so the inner-class handlers reach it as JCosmixer.io; it stays null until init
     * assigns it.
     */
    private static RegisterIo io;
    
    /**
     * LUTs for coincidences.
     */
    public BitSet logicBitSet;
    
    /**
     * Evaluates the boolean expression for all 32 combinations of the inputs a..e
     * and stores the results in the bit set starting at the given bit.
     * @return false, with the bit set left unchanged, if the expression does not evaluate to true
     * or false for every combination
     */
    public static boolean lut(String lutString, BitSet lut, int bit) {
        // The engine binds only lower-case a..e, so lower-casing lets users type A..E: "A&&B" is
        // evaluated as "a&&b".
        String boolLutString = lutString.toLowerCase();

        // An empty expression yields a LUT of 32 false entries.
        if (boolLutString.equals("")) {
            boolLutString = "false";
        }
        // Results go into a scratch table first, so a failure part way through leaves the caller's
        // bits untouched.
        BitSet table = new BitSet(32);
        ScriptEngine engine;
        try {
            engine = new ScriptEngineManager().getEngineByName("JavaScript");

            // Bit k of the index i gives input k: i = 5 (binary 00101) sets a and c true, so
            // "a&&c" stores true at entry 5, and "a&&b" is true at the eight entries 3, 7, 11,
            // ..., 31.
            for (int i = 0; i < 32; i++) {
                engine.put("a", ((i & 0x01) == 0x01));
                engine.put("b", ((i & 0x02) == 0x02));
                engine.put("c", ((i & 0x04) == 0x04));
                engine.put("d", ((i & 0x08) == 0x08));
                engine.put("e", ((i & 0x10) == 0x10));
                // A result that is not a Boolean, such as the number from "a+b", raises
                // ClassCastException and is reported as a failure.
                table.set(i, (Boolean) engine.eval(boolLutString));
            }

        } catch (ScriptException | ClassCastException ex) {
            System.err.println("JCosmixer.lut(): " + ex);
            return false;
        }
        // Entry i lands at bit + i, so the caller's offset picks which 32-bit block is written.
        for (int i = 0; i < 32; i++)
            lut.set(bit + i, table.get(i));
        return true;
    }
    
    /**
     * Edits the boolean expression for one coincidence; pressing Enter in the text field
     * recompiles it into logicBitSet and sends the whole LUT.
     */
    public class CoincidenceSetupPanel extends JPanel {        

        int index;
        byte mask;
        JCheckBox[] streamCB;
        JTextField logicTF;

        public CoincidenceSetupPanel(int index) {
            this.index = index;
            
            setLayout(new GridBagLayout());
            setBorder(BorderFactory.createTitledBorder(String.format("Coincidence %d",this.index)));
            
            GridBagConstraints c = new GridBagConstraints();
            c.fill = GridBagConstraints.BOTH;
            c.anchor = GridBagConstraints.CENTER;
            c.insets = new Insets(1,1,1,1);
            c.weightx = 1;           

            // Starts from the stored expression for this index, defaulting to the four-fold
            // coincidence of streams A to D.
            logicTF = new JTextField(prefs.get("logic."+this.index, "A&&B&&C&&D"));
            logicTF.addActionListener((ActionEvent ae) -> {
               setLogic();
            });
            c.gridwidth = GridBagConstraints.REMAINDER;
            add(logicTF,c);
        }
        
        public void setLogic() {
            String logicString = logicTF.getText();
            // Each coincidence owns 4*4*2 = 32 consecutive bits of the shared bit set. Coincidence
            // 5 therefore fills bits 160..191, and all six together need the 24 bytes that
            // sendLogic sends. An expression that does not evaluate is neither stored nor sent.
            if (JCosmixer.lut(logicString, logicBitSet, (nStreams*nStreams*2)*index)) {
                // Only an expression that lut accepted is stored and sent.
                prefs.put("logic."+index, logicString);
                sendLogic();
            }
        }
        
    }

    /**
     * A user interface element made of a threshold text field and a bit slip button.
     */
    public class ThresholdPanel extends JPanel {
        JSlider bar;
        JTextField text, delayTF;
        int index;
        /**
         * Last DAC code computed by sendTHold, kept within 0..4095.
         */
        int threshold;
        int delay;

        /**
         * @param id
         */
        public ThresholdPanel(int id) {
            index = id;
            
            setLayout(new GridBagLayout());
            setBorder(BorderFactory.createTitledBorder(String.format("Stream %1$d", index)));
            
            GridBagConstraints c = new GridBagConstraints();
            c.fill = GridBagConstraints.BOTH;
            c.anchor = GridBagConstraints.CENTER;
            c.insets = new Insets(1,1,1,1);
            c.weightx = 1;            

            // Shows the stored threshold text for this stream, default 100.0 mV.
            text = new JTextField(prefs.get(String.format("threshold%1$d",index),"100.0"));
            text.setEditable(true);
            text.setFont(new Font("Monospaced", Font.BOLD, 20));
            text.setHorizontalAlignment(SwingConstants.CENTER);
            // The text is stored before sending because sendTHold reads the value back from
            // preferences, not from the field.
            text.addActionListener((ae) -> {                
                    prefs.put(String.format("threshold%1$d",index),text.getText());
                    sendTHold();               
            });
            text.setBorder(BorderFactory.createTitledBorder("Vth [mV]"));
            add(text,c);
            
            // Every stream's Slip button writes the same bitslip register; the panel index plays
            // no part.
            final JButton button = new JButton("Slip");
            button.addActionListener((ActionEvent ae) -> {
                slip();
            });
            c.gridwidth = GridBagConstraints.REMAINDER;
            add(button,c);
            
        }

        public void sendTHold() {
            // Code = (threshold mV + offset) * scale, with a stored offset and scale per stream
            // defaulting to 0 and 4, so 100 mV gives 400. Text that does not parse as a number
            // makes getDouble fall back to 100.0.
            threshold = (int) ((prefs.getDouble(String.format("threshold%1$d",index),100.0) + prefs.getDouble(String.format("threshold-offset.%1$d",index),0.0)) * prefs.getDouble(String.format("threshold-scale.%1$d",index),4.0));
            // The value is clamped to 0..4095. For example, 1100 mV at scale 4 gives 4400, which
            // is sent as 4095. The cast truncates toward zero.
            threshold = threshold < 0 ? 0 : threshold;
            threshold = threshold > 4095 ? 4095 : threshold;
            System.err.println("Setting threshold " + index + " to " + threshold);

            try {
                // Transfer length is 24 bits, the three payload bytes after the header below.
                csr.put("spi.tx.length", 8*3, JCosmixer.io);
                // Streams 0 and 1 share one chip select, streams 2 and 3 the other.
                if(index < 2)
                    csr.put("spi.csb12",true,JCosmixer.io);
                else
                    csr.put("spi.csb34",true,JCosmixer.io);
                // Little-endian frame: short 3, equal to the payload bytes after the header (24 in
                // sendLogic), short 0x8000, the 16-bit code, then a byte of 0 or 8 from the low
                // index bit that tells apart the two streams on one chip select. For code 400 on
                // stream 1 the bytes are 03 00 00 80 90 01 08.
                ByteBuffer bb = ByteBuffer.allocate(7);
                bb.order(ByteOrder.LITTLE_ENDIAN);
                bb.putShort((short) 3);
                bb.putShort((short) (0x01<<15));
                bb.putShort((short) threshold);
                bb.put((byte) ((index & 0x01)<<3));
                // flip sets the limit to the 7 bytes written and rewinds, so put sends exactly the
                // frame.
                bb.flip();
                JCosmixer.io.put(0x60, bb);         
                // Both chip selects are released whichever one was set.
                csr.put("spi.csb12",false,JCosmixer.io);
                csr.put("spi.csb34",false,JCosmixer.io);
            } catch (Exception ex) {
                System.err.println("JCosmixer.sendTHold(): " + ex.toString());
            }
        }
        
        public void slip() {
            try {
                csr.put("bitslip", true, JCosmixer.io);
            } catch (Exception ex) {
                System.err.println("JCosmixer.slip(): " + ex.toString());
            }            
        }
    }

    /**
     * A user interface element made of a titled border and two JTextFields, used to display counters
     * and counting rates.
     */
    public class CounterPanel extends JPanel {
        int id;
        int count = 0, lastCount = 0;
        double rate = 0;
        /**
         * lastRateCount and lastRateDate form the baseline that updateRate measures from.
         */
        int lastRateCount = 0;
        Date lastRateDate;
        JTextField countTF, rateTF;

        /**
         * @param id
         * @param label
         * @param fontSize
         * @param color
         */
        public CounterPanel(int id, String label, int fontSize, Color color, boolean singles) {
            this.id = id;
            setLayout(new GridLayout(2, 1));
            setBorder(BorderFactory.createTitledBorder(label));

            countTF = new JTextField();
            countTF.setColumns(10);
            countTF.setBackground(Color.black);
            countTF.setFont(new Font("Monospaced", Font.BOLD, fontSize));
            countTF.setForeground(color);
            countTF.setHorizontalAlignment(SwingConstants.TRAILING);
            add(countTF);

            rateTF = new JTextField();
            rateTF.setColumns(10);
            rateTF.setBackground(Color.black);
            rateTF.setFont(new Font("Monospaced", Font.BOLD, fontSize));
            rateTF.setForeground(color);
            rateTF.setHorizontalAlignment(SwingConstants.TRAILING);
            add(rateTF);

            clear();
        }

        public void updateCount() {
            // Parses the hex count held in csr, which the timer loads with csr.cache just before;
            // for example "1a" is shown as 0000000026.
            count = Integer.parseInt(csr.get("coincidence."+id+".count"),16);
            lastCount = count;
            countTF.setText(String.format("%1$010d", count));
        }

        public void updateRate(Date now) {
            long currentTime = now.getTime();
            long previousTime = lastRateDate.getTime();

            // Counts per second since the baseline: 500 counts over 2000 ms gives 1000*500/2000 =
            // 250 Hz. Zero elapsed time gives 0 instead of a division by zero.
            rate = (currentTime - previousTime) == 0 ? 0 : 1000.0 * (count - lastRateCount) / (currentTime - previousTime);
            // %7.2g prints two significant digits in a field at least seven characters wide.
            rateTF.setText(String.format("%1$7.2g Hz", rate));
            
            // With rate.snapshot on, the baseline moves to now, so each rate covers only the last
            // interval; with it off, the baseline stays at the last clear and the rate is the
            // average since then.
            if (prefs.getBoolean("rate.snapshot", false)) {
                lastRateCount = count;
                lastRateDate = now;
            }
        }

        /**
         * @return the count
         */
        public int getCount() {
            return count;
        }

        /**
         * @return the rate
         */
        public double getRate() {
            return rate;
        }
        
        public void clear() {
            count = 0;
            lastCount = 0;
            // The rate baseline restarts from the cleared count in both rate modes.
            lastRateCount = 0;
            lastRateDate = new Date();
        }

        /**
         * Appends this counter as "count , " to the logger stream; an I/O error is printed and the
         * row carries on.
         */
        public void writeData(FileWriter stream)
        {
            try {
                stream.write(String.format("%1$d , ", count)); 
            } catch (IOException e) {
                System.out.println("Logging exception");
            } 
        }
    }


    /**
     * Zeroes every panel's count and rate baseline, then asks the board to reset its counters; a
     * failed write is dropped, and the display stays cleared either way.
     */
    public void clear() {
        for(CounterPanel cp: counterPanels) {
            cp.clear();
        }
        try {
            csr.put("reset-counters", true, JCosmixer.io);            
        } catch (Exception ex) {
            // ignored
        }
    }

    
    /**
     * Constructs a new GUI and adds its menu to the given menu bar.
     * @param menu 
     */
    public JCosmixer(JMenuBar menu)
    {
        super(Preferences.userNodeForPackage(JCosmixer.class).node("JCosmixer"),"");

        rootPrefs = Preferences.userNodeForPackage(JCosmixer.class).node("JCosmixer") ;
        // The register map is loaded from the location stored under csr-xml, or a built-in
        // default, before any panel is built, since the panels write through csr.
        String xmlUrl = Preferences.userNodeForPackage(JCosmixer.class).node("JCosmixer").get("csr-xml","https://csr.example/xml/cosmixer-csr.xml");
        csr = Csr.unmarshall(xmlUrl);
        // Holds the six 32-bit LUTs; it must exist before init calls setLogic.
        logicBitSet = new BitSet();

        setLayout(new BorderLayout());

        JMenu menuMain = new JMenu("Main");
        JMenuItem menuItem = new JMenuItem("Counters...");
        // The frames these items toggle are created later in initComponents; the lambdas run only
        // on a click, after the constructor has finished.
        menuItem.addActionListener((java.awt.event.ActionEvent evt) -> {
            counterFrame.setVisible(!counterFrame.isShowing());
        });
        menuMain.add(menuItem);

        JMenuItem coincidenceMI = new JMenuItem("Coincidence setup...");
        coincidenceMI.addActionListener((java.awt.event.ActionEvent evt) -> {
            coincidenceFrame.setVisible(!coincidenceFrame.isShowing());
        });
        menuMain.add(coincidenceMI);

        JMenuItem logDataMI = new JMenuItem("Log data...");
        logDataMI.addActionListener((java.awt.event.ActionEvent evt) -> {
            LogDataActionPerformed(evt);
        });
        menuMain.add(logDataMI);

        menuMain.addSeparator();

        JMenuItem clearMI = new JMenuItem("Clear counters");
        clearMI.addActionListener((java.awt.event.ActionEvent evt) -> {
            clear();
        });
        menuMain.add(clearMI);

        JMenuItem exitMI = new JMenuItem("Exit");
        exitMI.addActionListener((java.awt.event.ActionEvent evt) -> {
            io.close();
            System.exit(0);
        });
        menuMain.add(exitMI);

        menu.add(menuMain);

        // Builds the threshold panels and the counter, logger and coincidence frames, which also
        // fill the arrays that init and the timer use.
        initComponents();
    }
    
    /**
     * @param io register interface of the connected device
     */
    public void init(RegisterIo io)
    {
        // io is assigned first because setLogic, sendLogic and sendTHold all write through it.
        JCosmixer.io = io;
        // Each valid expression is written into logicBitSet and sent; the extra sendLogic sends
        // the table even when no expression was valid.
        for (CoincidenceSetupPanel csp : coincidenceSetupPanels)
            csp.setLogic();
        sendLogic();
        for (ThresholdPanel tp : thresholdPanels)
            tp.sendTHold();        
        // Ticks every 200 ms starting at once; with coalescing off, queued ticks are each
        // delivered instead of merged, so tick-based counts are not skipped.
        timer = new Timer(sleepyTime, timerAL);
        timer.setInitialDelay(0);
        timer.setCoalesce(false);
        timer.start();      
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    ActionListener timerAL = (ActionEvent evt) -> {
        // A Swing Timer's events carry a null action command unless one is set, so this admits the
        // timer's own events.
        if (evt.getActionCommand() == null) {
            ticks++;

            Date now = new Date();
            try {
                // Register values are loaded into csr before the counter panels read them; a
                // failed read is dropped.
                csr.cache(JCosmixer.io);
            } catch (Exception ex) {
                // ignored
            }
        
            for (CounterPanel cp: counterPanels) {
                cp.updateCount();
            }
            // Every 10th tick, 2 s at 200 ms, all rates are recomputed against the same now.
            if (ticks % 10 == 0) {
                for (CounterPanel cp: counterPanels) {
                    cp.updateRate(now);
                }
            }
            // The logging interval in seconds becomes ticks at 5 per second, so 10 s gives 50
            // ticks. A row is the timestamp, then one count per coincidence, then a flush.
            int loggingTicks = (1000/sleepyTime) * dataLoggerControl.getLoggingInterval();             
            if (ticks % loggingTicks == 0) {
                if (dataLoggerControl.isLogging()) {
                    dataLoggerControl.writeTimestamp(now);
                    for (CounterPanel cp: counterPanels) {
                        cp.writeData(dataLoggerControl.getStream());
                    }
                    dataLoggerControl.flush();
                }
            }
            // Once a minute (300 ticks) the chart receives the rate of coincidence 2 and a fixed
            // 0.0 as its second value.
            int chartTicks = (1000/sleepyTime) * 60 ;
            if (ticks % chartTicks == 0) {
                dataLoggerControl.updateCharts(now, counterPanels[2].getRate(), 0.0);
            }
        }
    };

    /*
     * Send LUT values to COSMIX
     */
    public void sendLogic() {
        try {
            // 192 bits, the 24 LUT bytes.
            csr.put("spi.tx.length",8*3*8, JCosmixer.io);
            // The MOSI select is held for the duration of the transfer and released afterwards.
            csr.put("spi.mosi-select",true,JCosmixer.io);
            // 28 bytes: a 4-byte header in the same form as sendTHold's, plus the 24 LUT bytes.
            ByteBuffer bb = ByteBuffer.allocate(28);
            bb.order(ByteOrder.LITTLE_ENDIAN);
            bb.putShort((short) 24);
            bb.putShort((short) (0x01<<15));
            // toByteArray puts bit n in byte n/8 at position n%8 and stops at the highest set bit,
            // so coincidence k fills bytes 4k..4k+3. copyOfRange pads a shorter array with zeros
            // to 24 bytes, so all-false logic sends 24 zero bytes.
            bb.put(Arrays.copyOfRange(logicBitSet.toByteArray(), 0, 24));            
            bb.flip();
            JCosmixer.io.put(0x60, bb);
            csr.put("spi.mosi-select",false,JCosmixer.io);
        } catch (Exception ex) {
            System.err.println("JCosmixer.sendLogic(): " + ex.toString());
        }
    }

    /**
     * Window holding the six counter panels; building it also creates counterPanels.
     */
    public class CounterFrame {
        
        JFrame jF = new JFrame("Coincidence counters");
        
        public CounterFrame() {
            Container jFcp = jF.getContentPane();
            GridBagLayout gridbag = new GridBagLayout();
            jFcp.setLayout(gridbag);
            GridBagConstraints constraints = new GridBagConstraints();
            constraints.fill = GridBagConstraints.NONE;
            constraints.anchor = GridBagConstraints.CENTER;
            constraints.insets = new Insets(0,0,0,0);
            constraints.weightx = 1;
            constraints.weighty = 1;

            counterPanels = new CounterPanel[nCoincidences];
            for (int i = 0; i < nCoincidences; i++) {
                // Each label comes from preferences under coincidence.<i>.label, defaulting to
                // Coinc.<i>.
                counterPanels[i] = new CounterPanel(i, 
                        prefs.get("coincidence."+i+".label", "Coinc."+i),
                        24,
                        Color.yellow, false);
                // Even indices start a row and odd ones end it, giving three rows of two.
                constraints.gridwidth = (i%2)==0 ? 1 : GridBagConstraints.REMAINDER;                        
                gridbag.setConstraints(counterPanels[i], constraints);
                jFcp.add(counterPanels[i]);
                }
            jF.pack();            
        }
        
        public void setVisible(boolean showCounters) {
            jF.setVisible(showCounters);        
        }
        
        public boolean isShowing() {
            return(jF.isShowing());
        }
        
    }

    /**
     * Window of the six setup panels in a 3 by 2 grid; building it creates coincidenceSetupPanels,
     * which init walks.
     */
    public class CoincidenceFrame {
        
        JFrame jF = new JFrame("Coincidence configuration");
        
        public CoincidenceFrame() {
            Container jFcp = jF.getContentPane();
            jFcp.setLayout(new GridLayout(3,2));
            coincidenceSetupPanels = new CoincidenceSetupPanel[nCoincidences];
            for (int i = 0; i < nCoincidences; i++) {
                coincidenceSetupPanels[i] = new CoincidenceSetupPanel(i);
                jFcp.add(coincidenceSetupPanels[i]);
            }
            jF.pack();            
        }
        
        public void setVisible(boolean showCoincidenceSetup) {
            jF.setVisible(showCoincidenceSetup);        
        }
        
        public boolean isShowing() {
            return(jF.isShowing());
        }
        
    }
    
    /**
     * This method is called from within the constructor to initialize the form.
     */
    private void initComponents() {

        // One panel per stream; each is placed below on its own row (gridwidth REMAINDER) and
        // fills its cell.
        thresholdPanels = new ThresholdPanel[nStreams];
        thresholdPanels[0] = new ThresholdPanel(0);
        thresholdPanels[1] = new ThresholdPanel(1);
        thresholdPanels[2] = new ThresholdPanel(2);
        thresholdPanels[3] = new ThresholdPanel(3);
        
        counterFrame = new CounterFrame();
        
        // The logger frame hides instead of closing, so dataLoggerControl keeps serving the timer.
        logDataFrame = new JFrame("Data logger");
        dataLoggerControl = new DataLoggerControl();
        logDataFrame.getContentPane().add(dataLoggerControl);
        logDataFrame.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
        logDataFrame.pack();        

        GridBagLayout layout = new GridBagLayout();
        setLayout(layout);

        GridBagConstraints c = new GridBagConstraints();
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.CENTER;
        c.insets = new Insets(0,0,0,0);
        c.weightx = 1;
        c.weighty = 1;
        
        c.gridwidth = 1;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.CENTER;
        
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.fill = GridBagConstraints.BOTH;
            layout.setConstraints(thresholdPanels[0], c);
            add(thresholdPanels[0]);

        c.gridwidth = GridBagConstraints.REMAINDER;
        c.fill = GridBagConstraints.BOTH;
        layout.setConstraints(thresholdPanels[1], c);
        add(thresholdPanels[1]);

        c.gridwidth = GridBagConstraints.REMAINDER;
        c.fill = GridBagConstraints.BOTH;
        layout.setConstraints(thresholdPanels[2], c);
        add(thresholdPanels[2]);

        c.gridwidth = GridBagConstraints.REMAINDER;
        c.fill = GridBagConstraints.BOTH;
        layout.setConstraints(thresholdPanels[3], c);
        add(thresholdPanels[3]);

        coincidenceFrame = new CoincidenceFrame();
    }
 
    /**
     * Only shows the logger frame; closing it hides it again.
     */
    private void LogDataActionPerformed(java.awt.event.ActionEvent evt) {
        logDataFrame.setVisible(true);
    }

    /**
     * @param evt triggered when window closed
     */
    private void exitForm(WindowEvent evt) {
        // Closes the device connection before ending the JVM.
        io.close();
        System.exit(0);
    }

    /**
     * @param args
     */
    public static void main(String args[]) {

        // Waits one second before setting up the GUI and looking for devices.
        try { Thread.sleep(1000); } catch (InterruptedException e) { System.err.println("Warning: " + e.getMessage()); }
        // Set the look and feel
        String lookAndFeelClassName = UIManager.getSystemLookAndFeelClassName();
        try {
            UIManager.setLookAndFeel(lookAndFeelClassName);
        } catch (UnsupportedLookAndFeelException e) {
            System.err.println("Warning: UnsupportedLookAndFeel: " + lookAndFeelClassName);
        } catch (Exception e) {
            System.err.println("Error loading " + lookAndFeelClassName + ": " + e);
        }


        final JFrame appFrame = new JFrame("JCosmixer");
        appFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

        Container windowContentPane = appFrame.getContentPane();
        windowContentPane.setLayout(new BorderLayout());

        final JMenuBar menubar = new JMenuBar();

        appFrame.setJMenuBar(menubar);

        // open connection to depp device
        String[] deviceList = JniAdeptDepp.selectConnectedDevice();
        // Entry 1 of the list is the device name used below, so a list with fewer than two entries
        // leaves nothing to open.
        if (deviceList == null || deviceList.length < 2) {
            System.out.println("No connected device found. Exiting...");
            System.exit(0);
        }
        System.out.println("Connecting to " + deviceList[1]);
        JniAdeptDepp depp = new JniAdeptDepp(deviceList[1]);
        try {
            depp.open();
            // A failure to open is only reported; the GUI still starts with this depp as its
            // register interface.
            JniAdeptDepp.depp.enable();
        } catch (JniAdeptDepp.DeppException ex) {
            System.out.println("Failed to open device. " + ex.toString());
        }
        final JCosmixer device;
        device = new JCosmixer(menubar);
        appFrame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) { device.exitForm(evt); }
        });
        windowContentPane.add(device, BorderLayout.NORTH);
        // init runs before the frame is shown, so the logic and thresholds are sent and the timer
        // is started first.
        device.init(depp);
        appFrame.pack();
        appFrame.setVisible(true);
    }

}
