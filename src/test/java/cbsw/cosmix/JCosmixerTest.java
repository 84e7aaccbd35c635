/*
 * Drives a JCosmixer built once for the whole class on a TestBoard, and checks what reaches the
 * board's registers, the preferences, the counter displays, the log file and the charts. The
 * program, its preferences node and the board are static, so each test sees the state that earlier
 * tests left and clears board.puts or resets registers itself where that matters. Timer polls are
 * fired by hand through poll, and calls into the program go through onEdt.
 */
package cbsw.cosmix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cbsw.TestBoard;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * JCosmixer as main joins it, with init on a board of the test's own and rate.snapshot set.
 * Everything that touches the program runs on the event thread, between the polls of its timer.
 */
class JCosmixerTest
{
    /**
     * One table entry as the puts print it; the expected FIFO writes are built from it.
     */
    static final String TABLE = " 00 80 00 80";

    static Preferences prefs = Preferences.userNodeForPackage(JCosmixer.class).node("JCosmixer");
    static JMenuBar menubar = new JMenuBar();
    static TestBoard board = new TestBoard();
    static JCosmixer jCosmixer;
    /**
     * A copy of the puts made by init, kept apart from board.puts, which later tests clear.
     */
    static List<String> initPuts;

    interface EdtAction
    {
        void run() throws Exception;
    }

    static void onEdt(EdtAction action) throws Exception
    {
        SwingUtilities.invokeAndWait(() -> {
            try {
                action.run();
            } catch (Exception ex) {
                // Checked exceptions are wrapped so the lambda fits Runnable; invokeAndWait
                // rethrows any failure inside an InvocationTargetException, so a failing step
                // fails the test.
                throw new RuntimeException(ex);
            }
        });
    }

    @BeforeAll
    static void start() throws Exception
    {
        // Clearing first keeps the run independent of preferences left over from earlier runs; the
        // register map is read from the test resources.
        prefs.clear();
        prefs.put("csr-xml", JCosmixerTest.class.getResource("/cbsw/cosmixer-csr.xml").toString());
        prefs.putBoolean("rate.snapshot", true);
        onEdt(() -> {
            jCosmixer = new JCosmixer(menubar);
            jCosmixer.init(board);
            initPuts = List.copyOf(board.puts);
        });
    }

    static Component component(String frameTitle, int index)
    {
        // Fails with NoSuchElementException when no frame has that title.
        Frame frame = Arrays.stream(Frame.getFrames()).filter(f -> f.getTitle().equals(frameTitle)).findFirst().get();
        return ((JFrame) frame).getContentPane().getComponent(index);
    }

    static void menu(String text)
    {
        for (Component item : menubar.getMenu(0).getMenuComponents())
            if (item instanceof JMenuItem && ((JMenuItem) item).getText().equals(text))
                ((JMenuItem) item).doClick();
    }

    /** One poll of the timer, as its tick number ticks. */
    static void poll(int ticks)
    {
        // The tests pass 10 and 20 for the rate polls, 300 for the chart point, and 5 with a
        // one-second logging interval for a log line.
        jCosmixer.ticks = ticks - 1;
        jCosmixer.timerAL.actionPerformed(new ActionEvent(jCosmixer, ActionEvent.ACTION_PERFORMED, null));
    }

    @Test
    void initSendsTheSixTablesThenTheFourThresholds()
    {
        // Only writes to register 0x60 are kept, and only the last five are compared, so init's
        // other puts do not matter.
        List<String> fifo = initPuts.stream().filter(put -> put.startsWith("60:")).toList();
        assertEquals(List.of("60: 18 00 00 80" + TABLE.repeat(6),
                "60: 03 00 00 80 90 01 00", "60: 03 00 00 80 90 01 08",
                "60: 03 00 00 80 90 01 00", "60: 03 00 00 80 90 01 08"), fifo.subList(fifo.size() - 5, fifo.size()));
    }

    @Test
    void thresholdSendsItsClampedSpiWordUnderItsChipSelect() throws Exception
    {
        onEdt(() -> {
            board.puts.clear();
            JCosmixer.ThresholdPanel stream1 = (JCosmixer.ThresholdPanel) jCosmixer.getComponent(1);
            stream1.text.setText("2000");
            stream1.text.postActionEvent();
            JCosmixer.ThresholdPanel stream2 = (JCosmixer.ThresholdPanel) jCosmixer.getComponent(2);
            stream2.text.setText("-50");
            stream2.text.postActionEvent();
        });
        // 2000 and -50 are out of range, so the expected words hold the clamped values, each
        // framed by writes to registers 0x00 and 0x01.
        assertEquals(List.of("00: 18", "01: 01", "60: 03 00 00 80 ff 0f 08", "01: 00", "01: 00",
                "00: 18", "01: 02", "60: 03 00 00 80 00 00 00", "01: 02", "01: 00"), board.puts);
    }

    @Test
    void slipSetsBitslip() throws Exception
    {
        onEdt(() -> {
            board.registers[0x02] = 0;
            ((JButton) ((JCosmixer.ThresholdPanel) jCosmixer.getComponent(3)).getComponent(1)).doClick();
        });
        // Register 0x02 is zeroed first, so the 1 can only come from the click.
        assertEquals(1, board.registers[0x02]);
    }

    @Test
    void coincidenceExpressionSendsItsTable() throws Exception
    {
        onEdt(() -> {
            board.puts.clear();
            JCosmixer.CoincidenceSetupPanel coincidence1 = (JCosmixer.CoincidenceSetupPanel) component("Coincidence configuration", 1);
            coincidence1.logicTF.setText("A&&B");
            coincidence1.logicTF.postActionEvent();
            coincidence1.logicTF.setText("");
            coincidence1.logicTF.postActionEvent();
        });
        // Only the second of the six table entries changes: first to the A&&B table, then to zeros
        // for the empty expression.
        assertEquals(List.of("00: c0", "01: 04", "60: 18 00 00 80" + TABLE + " 88 88 88 88" + TABLE.repeat(4), "01: 00",
                "00: c0", "01: 04", "60: 18 00 00 80" + TABLE + " 00 00 00 00" + TABLE.repeat(4), "01: 00"), board.puts);
    }

    @Test
    void anExpressionThatDoesNotEvaluateIsNeitherStoredNorSent() throws Exception
    {
        onEdt(() -> {
            JCosmixer.CoincidenceSetupPanel coincidence1 = (JCosmixer.CoincidenceSetupPanel) component("Coincidence configuration", 1);
            coincidence1.logicTF.setText("A&&B");
            coincidence1.logicTF.postActionEvent();
            board.puts.clear();
            // A syntax error, a number where true or false belongs, and an error after two entries.
            for (String expression : List.of("A&&(", "A|B", "!b || x")) {
                coincidence1.logicTF.setText(expression);
                coincidence1.logicTF.postActionEvent();
            }
            assertEquals(List.of(), board.puts);
            // The stored expression stays the last one that evaluated.
            assertEquals("A&&B", prefs.get("logic.1", null));
            ((JCosmixer.CoincidenceSetupPanel) component("Coincidence configuration", 2)).logicTF.postActionEvent();
        });
        // Sending from the second panel rebuilds the whole FIFO write, and its second entry still
        // holds the A&&B table, so the rejected entries left the table in memory unchanged as
        // well.
        assertEquals("60: 18 00 00 80" + TABLE + " 88 88 88 88" + TABLE.repeat(4), board.puts.get(2));
    }

    @Test
    void pollShowsTheBoardCountAndEveryTenthTheRateOfTheLastInterval() throws Exception
    {
        JCosmixer.CounterPanel counter2 = (JCosmixer.CounterPanel) component("Coincidence counters", 2);
        onEdt(() -> {
            board.putCount(0x18, 123456);
            counter2.lastRateCount = 0;
            counter2.lastRateDate = new Date(System.currentTimeMillis() - 2000);
            // Counter 2 reads the four registers from 0x18. 123456 counts over 2000 ms is 61728
            // Hz, and the 1000 Hz tolerance covers the time between setting the date and the poll.
            poll(10);
        });
        assertEquals("0000123456", counter2.countTF.getText());
        assertEquals(1000.0 * 123456 / 2000, counter2.getRate(), 1000);
        assertEquals(String.format("%1$7.2g Hz", counter2.getRate()), counter2.rateTF.getText());
        // The count does not change before the next rate poll, so the rate over that last interval
        // is 0.
        onEdt(() -> poll(20));
        assertEquals(0.0, counter2.getRate());
    }

    @Test
    void withoutSnapshotTheRateIsTheAverageSinceItsBaseline() throws Exception
    {
        JCosmixer.CounterPanel counter2 = (JCosmixer.CounterPanel) component("Coincidence counters", 2);
        prefs.putBoolean("rate.snapshot", false);
        try {
            onEdt(() -> {
                counter2.lastRateCount = 0;
                counter2.lastRateDate = new Date(System.currentTimeMillis() - 2000);
                board.putCount(0x18, 4000);
                poll(10);
                poll(20);
            });
            // 4000 counts over 2 s is 2000 Hz, and the second poll, with no new counts, keeps the
            // average instead of dropping to 0.
            assertEquals(2000, counter2.getRate(), 50);
        } finally {
            // prefs is shared by every test, so the snapshot setting is put back even when the
            // assertion fails.
            prefs.putBoolean("rate.snapshot", true);
        }
    }

    @Test
    void clearCountersZeroesTheCountsAndWritesResetCounters() throws Exception
    {
        JCosmixer.CounterPanel counter0 = (JCosmixer.CounterPanel) component("Coincidence counters", 0);
        onEdt(() -> {
            board.putCount(0x10, 1000);
            board.registers[0x02] = 0;
            // The poll reads 1000 into counter 0, so clearing has something to zero.
            poll(1);
            menu("Clear counters");
            assertEquals(0, counter0.getCount());
        });
        // Register 0x02 reads 2, the value that CsrTest reads as reset-counters 1.
        assertEquals(2, board.registers[0x02]);
    }

    @Test
    void loggingWritesTheTimeAndTheSixCountsEachInterval(@TempDir Path dir) throws Exception
    {
        Path log = dir.resolve("counts.log");
        onEdt(() -> {
            menu("Log data...");
            DataLoggerControl logger = (DataLoggerControl) component("Data logger", 0);
            logger.fileTF.setText(log.toString());
            logger.intervalSpinner.setValue(1);
            logger.startButton.doClick();
            // Counter i, at 0x10 + 4*i, holds i, so the line must list 0 to 5 in counter order.
            for (int i = 0; i < 6; i++)
                board.putCount(0x10 + 4 * i, i);
            poll(5);
            logger.stopButton.doClick();
            assertFalse(logger.isLogging());
        });
        List<String> lines = Files.readAllLines(log);
        assertEquals(1, lines.size());
        // The line is the writeTimestamp format followed by each count and " , ", including after
        // the last count.
        assertTrue(lines.get(0).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d , 0 , 1 , 2 , 3 , 4 , 5 , "), lines.get(0));
    }

    @Test
    void emptyLogFileNameStartsNothingAndSaysWhy() throws Exception
    {
        onEdt(() -> {
            DataLoggerControl logger = (DataLoggerControl) component("Data logger", 0);
            // A blank name is trimmed to empty, so start opens nothing.
            logger.fileTF.setText(" ");
            logger.startButton.doClick();
            assertFalse(logger.isLogging());
            assertEquals("Enter the name of the file to log to", logger.status.getText());
        });
    }

    @Test
    void everyMinuteCounter2RateGoesToTheChart() throws Exception
    {
        DataLoggerControl logger = (DataLoggerControl) component("Data logger", 0);
        JCosmixer.CounterPanel counter2 = (JCosmixer.CounterPanel) component("Coincidence counters", 2);
        onEdt(() -> {
            board.putCount(0x18, 5000);
            poll(300);
        });
        // Chart 0 gets counter 2's rate and chart 1 gets 0, each as one point for the current
        // minute.
        assertEquals(1, logger.charts[0].getSeries().getItemCount());
        assertEquals(counter2.getRate(), logger.charts[0].getSeries().getValue(0).doubleValue());
        assertEquals(0.0, logger.charts[1].getSeries().getValue(0).doubleValue());
    }
}
