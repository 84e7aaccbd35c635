/*
 * Lets the user pick a log file and an interval, opens that file for appending, and writes lines
 * to it as a caller supplies them; it also keeps two minute-by-minute rate charts. A caller checks
 * isLogging, then builds each line as writeTimestamp, its own values through getStream, and flush.
 * The Start and Stop buttons run start and stop, which open and close the one FileWriter that this
 * sequence writes to.
 */
package cbsw.cosmix;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

import org.jfree.data.time.Minute;

/**
 * Controls for logging the counters to a file, one line per interval, and charts of the rates.
 */
public class DataLoggerControl extends JPanel
{
    JTextField fileTF = new JTextField(30);
    /**
     * Starts at 10 and takes only whole seconds from 1 to 86400, so getLoggingInterval never
     * returns 0.
     */
    JSpinner intervalSpinner = new JSpinner(new SpinnerNumberModel(10, 1, 86400, 1));
    JButton startButton = new JButton("Start");
    JButton stopButton = new JButton("Stop");
    JLabel status = new JLabel("Not logging");
    TimeSeriesChart[] charts = { new TimeSeriesChart("Rate 1 [Hz]"), new TimeSeriesChart("Rate 2 [Hz]") };

    /** the log file, null while not logging */
    private FileWriter stream;

    public DataLoggerControl()
    {
        setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.fill = GridBagConstraints.BOTH;
        c.insets = new Insets(1,1,1,1);

        add(new JLabel("File"), c);
        add(fileTF, c);
        add(new JLabel("Interval [s]"), c);
        add(intervalSpinner, c);
        startButton.addActionListener((ae) -> start());
        add(startButton, c);
        stopButton.addActionListener((ae) -> stop());
        // From here on each component ends its row: Stop closes the first row, and the status and
        // each chart get a row of their own.
        c.gridwidth = GridBagConstraints.REMAINDER;
        add(stopButton, c);
        add(status, c);
        for (TimeSeriesChart chart : charts) {
            add(chart.getChartPanel(), c);
        }
    }

    public void start()
    {
        String fileName = fileTF.getText().trim();
        // This check comes before stop(), so an empty or blank name leaves any current log open.
        if (fileName.isEmpty()) {
            status.setText("Enter the name of the file to log to");
            return;
        }
        stop();
        try {
            // The true argument appends, so restarting on the same file keeps its earlier lines;
            // if opening fails, stream stays null from stop() and isLogging is false.
            stream = new FileWriter(fileName, true);
            status.setText("Logging to " + fileName);
        } catch (IOException ex) {
            status.setText("Cannot open " + fileName + ": " + ex.getMessage());
        }
    }

    public void stop()
    {
        if (stream == null)
            return;
        try {
            stream.close();
        } catch (IOException ex) {
            System.err.println("DataLoggerControl.stop(): " + ex);
        }
        // Cleared even when close fails, so a file that failed to close is not written again.
        stream = null;
        status.setText("Not logging");
    }

    /**
     * @return the logging interval in seconds, at least 1
     */
    public int getLoggingInterval()
    {
        return (Integer) intervalSpinner.getValue();
    }

    public boolean isLogging()
    {
        return stream != null;
    }

    public FileWriter getStream()
    {
        return stream;
    }

    /**
     * Starts a line with the time.
     */
    public void writeTimestamp(Date date)
    {
        write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss , ").format(date));
    }

    /**
     * Ends the line. If the line cannot be written, logging stops and the status says why.
     */
    public void flush()
    {
        write(System.lineSeparator());
        try {
            stream.flush();
        } catch (IOException ex) {
            stop();
            // Set after stop(), which would otherwise overwrite it with Not logging.
            status.setText("Logging stopped: " + ex.getMessage());
        }
    }

    private void write(String text)
    {
        try {
            // Needs an open stream, so it must not be called while not logging; write errors are
            // only printed, and logging stops only when flush fails.
            stream.write(text);
        } catch (IOException ex) {
            System.err.println("DataLoggerControl: " + ex);
        }
    }

    /**
     * Adds each value to its chart as the point of the date's minute.
     */
    public void updateCharts(Date date, double rate1, double rate2)
    {
        // addOrUpdate keys each point by its minute, so several calls within one minute leave one
        // point that holds the last rate.
        charts[0].getSeries().addOrUpdate(new Minute(date), rate1);
        charts[1].getSeries().addOrUpdate(new Minute(date), rate2);
    }
}
