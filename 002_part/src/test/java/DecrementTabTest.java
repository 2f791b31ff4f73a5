/*
 * Checks the decrement tab on the records that Analyser.read loads: moving between records, band
 * filters that recalculate the decrement per channel, the spectrum and signal windows, and saving
 * a signal as text or WAV. Each test calls read first, which opens the DecrementPanel and stores
 * it in the panel field that every helper uses. The helpers reach the panel's private fields by
 * name through Gui.get, and each of those fields is an array indexed by channel. twoResonances
 * adds a built record to Global.decrementData and re-runs the query so the panel can reach it.
 * After each test, all windows are closed.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Checkbox;
import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.WindowEvent;
import java.awt.geom.Point2D;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTable;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Decrement tab jobs on the stand-in's decrement record (channels 1 and 2: damped sines of 2.0 and 3.5 Hz,
 * decay 0.10 and 0.15 1/s, 2048 samples at 20.48 Hz, K 0.001).
 */
class DecrementTabTest {

    /**
     * Set by read; every helper below needs read to have run first.
     */
    private DecrementPanel panel;

    private Data.Item read() {
        // readAndShow opens the decrement tab; the current item is then the first decrement
        // record.
        panel = (DecrementPanel) Analyser.readAndShow("decrementPanel");
        return panel.getCurrentItem();
    }

    @AfterEach
    void closeWindows() {
        Analyser.closeWindows();
    }

    /** A record built from the first read one, listed last: channel 1 holds both resonances (signals and spectra added). */
    private Data.Item twoResonances(Data.Item read) {
        Data.Item item = new Data.Item();
        item.decrement = true;
        // The date is cloned so that adding two hours leaves the read record's date unchanged; the
        // navigator's last button then reaches this record.
        item.date = (GregorianCalendar) read.date.clone();
        item.date.add(Calendar.HOUR, 2);
        item.number = 7;
        item.range = read.range;
        item.period = read.period;
        item.measureParam = read.measureParam;
        Data.Channel c = read.channels[0].clone();
        for (int i = 0; i < c.spectrum.length; i++) {
            c.spectrum[i].amplitude += read.channels[1].spectrum[i].amplitude;
        }
        for (int i = 0; i < c.entrySignal.length; i++) {
            c.entrySignal[i] += read.channels[1].entrySignal[i];
        }
        // The decrement is recomputed from the combined spectrum and signal, so it reflects both
        // resonances.
        c.decrement = Global.calculateDecrement(c);
        item.channels[0] = c;
        // The list is changed and re-queried on the event thread; gotoFirstRecord leaves the first
        // record as the current one.
        Gui.edt(() -> {
            Global.decrementData.dataList.add(item);
            Global.mainFrame.queryData();
            Global.mainFrame.gotoFirstRecord();
        });
        return item;
    }

    private String label(String field, int channel) {
        return ((JLabel[]) Gui.get(panel, field))[channel].getText();
    }

    /** Ticks or clears channel's filter box as a click does. */
    private void filter(int channel, boolean on) {
        // setState on an AWT Checkbox does not notify its item listeners, so the ItemEvent is
        // dispatched by hand to run the panel's handler as a click would.
        Checkbox box = ((Checkbox[]) Gui.get(panel, "m_applyFilter"))[channel];
        Gui.edt(() -> {
            box.setState(on);
            box.dispatchEvent(new ItemEvent(box, ItemEvent.ITEM_STATE_CHANGED, box,
                on ? ItemEvent.SELECTED : ItemEvent.DESELECTED));
        });
    }

    private void spin(String field, int channel, double value) {
        JSpinner spinner = ((JSpinner[]) Gui.get(panel, field))[channel];
        // The value is boxed as a Double, and setValue fires the spinner's change listeners.
        Gui.edt(() -> spinner.setValue(value));
    }

    private float decrement(int channel) {
        // Reads the panel's working copy of the channels, so the result includes any filter; the
        // record's own channels are left unchanged.
        return ((Data.Channel[]) Gui.get(panel, "m_copyOfchannels"))[channel].decrement.decrement;
    }

    @Test
    void navigate() {
        Data.Item first = read();
        Object navigator = Gui.get(panel, "m_navigator");
        Object chart2 = ((Object[]) Gui.get(panel, "m_spectrumChart"))[2];
        assertEquals(2, Global.decrementQuery.dataList.getCount());
        assertSame(first, panel.getCurrentItem());
        // The label is "D=" followed by the channel's float decrement as Java prints it.
        assertEquals("D=" + first.channels[1].decrement.decrement, label("m_decrementChartLabel", 1));

        // No.2: range 1 (10 s), channels 3 and 4, the same resonances ten times higher
        Gui.click(navigator, "nextButton");
        Gui.idle();
        Data.Item second = panel.getCurrentItem();
        assertEquals(2, second.number);
        assertEquals(10.0, second.period, 1e-6);
        // Chart index 2 shows channel 3; ten times 2.0 Hz puts the peak at 20 Hz, while the
        // amplitude stays 1.2.
        assertEquals(20.0, SpectraTabTest.peak(SpectraTabTest.line(chart2, 0)).getX(), 1e-3);
        assertEquals(1.2, SpectraTabTest.peak(SpectraTabTest.line(chart2, 0)).getY(), 0.01);
        // With two records, the next button is disabled on the second one.
        assertFalse(((Component) Gui.get(navigator, "nextButton")).isEnabled());
        Gui.click(navigator, "priorButton");
        Gui.idle();
        assertSame(first, panel.getCurrentItem());
        Gui.click(navigator, "lastButton");
        Gui.idle();
        assertSame(second, panel.getCurrentItem());
        Gui.click(navigator, "firstButton");
        Gui.idle();
        assertSame(first, panel.getCurrentItem());
    }

    @Test
    void filterRecalculatesDecrement() {
        Data.Item read = read();
        // the stand-in's resonances: D = pi * (half-height width) / f = sqrt 3 * decay / f
        assertEquals(Math.sqrt(3) * 0.10 / 2.0, read.channels[0].decrement.decrement, 0.005);
        assertEquals(Math.sqrt(3) * 0.15 / 3.5, read.channels[1].decrement.decrement, 0.005);

        Data.Item item = twoResonances(read);
        Gui.click(Gui.get(panel, "m_navigator"), "lastButton");
        Gui.idle();
        assertSame(item, panel.getCurrentItem());
        // Unfiltered, the combined channel's decrement stays within 0.003 of the 2 Hz resonance's.
        assertEquals(read.channels[0].decrement.decrement, decrement(0), 0.003);

        // the band 3..4 Hz keeps the 3.5 Hz resonance only
        filter(0, true);
        spin("m_freqFilter1", 0, 3.0);
        spin("m_freqFilter2", 0, 4.0);
        Data.Channel shown = ((Data.Channel[]) Gui.get(panel, "m_copyOfchannels"))[0];
        for (Spectrum line : shown.spectrum) {
            // Every line outside 3 to 4 Hz must be zeroed in the filtered copy.
            assertTrue(line.frequency >= 3.0 && line.frequency <= 4.0 || line.amplitude == 0);
        }
        assertEquals(read.channels[1].decrement.decrement, decrement(0), 0.005);
        // With only the 3.5 Hz line left, the base period is 1/3.5, about 0.2857 s.
        assertEquals(1 / 3.5, shown.decrement.period, 1e-3);
        assertEquals("D=" + decrement(0), label("m_decrementChartLabel", 0));
        // The period label starts with two spaces before "T=".
        assertEquals("  T=" + shown.decrement.period, label("m_basePeriodChartLabel", 0));
        Point2D peak = SpectraTabTest.peak(SpectraTabTest.line(((Object[]) Gui.get(panel, "m_spectrumChart"))[0], 0));
        assertEquals(3.5, peak.getX(), 1e-3);
        // Reads the record's own spectrum, not the panel's filtered copy.
        assertEquals(1.2, item.channels[0].spectrum[199].amplitude, 0.03);

        // a wider band again takes the lines back in
        spin("m_freqFilter1", 0, 1.0);
        spin("m_freqFilter2", 0, 3.0);
        assertEquals(read.channels[0].decrement.decrement, decrement(0), 0.005);
        filter(0, false);
        // With the filter cleared, the copy's decrement matches the record's own combined value to
        // within 1e-6.
        assertEquals(item.channels[0].decrement.decrement, decrement(0), 1e-6);
    }

    @Test
    void filterPerChannel() {
        Data.Item item = read();
        filter(1, true);
        // A lower bound of 3.48 Hz, just under the 3.5 Hz peak, cuts away part of that resonance,
        // so the decrement moves by more than 0.005.
        spin("m_freqFilter1", 1, 3.48);
        float d1 = decrement(1);
        assertTrue(Math.abs(d1 - item.channels[1].decrement.decrement) > 0.005);

        // channel 1's band leaves channel 2's alone
        filter(0, true);
        spin("m_freqFilter2", 0, 2.0);
        // Changing channel 0's upper bound leaves channel 1's upper spinner at its starting value
        // of 10.0.
        assertEquals(10.0, (Double) ((JSpinner[]) Gui.get(panel, "m_freqFilter2"))[1].getValue(), 1e-9);
        assertEquals(d1, decrement(1), 1e-6);
        filter(0, false);
        assertEquals(d1, decrement(1), 1e-6);
        assertEquals(item.channels[0].decrement.decrement, decrement(0), 1e-6);
        filter(1, false);
    }

    @Test
    void spectrumAndSignalWindows() {
        Data.Item item = read();
        // Gui.later clicks channel 0's spectrum button without waiting for it, and Gui.window then
        // finds the frame that opens.
        Gui.later(((JButton[]) Gui.get(panel, "m_spectrumChartButton"))[0]::doClick);
        DecrementSpectrumFrame spectra = Gui.window(DecrementSpectrumFrame.class);
        Gui.idle();
        JInternalFrame[] frames = (JInternalFrame[]) Gui.get(spectra, "channelInternalFrame");
        double[] f = {2.0, 3.5};
        double[] a = {1.2, 0.8};
        for (int j = 0; j < 2; j++) {
            Point2D p = SpectraTabTest.peak(SpectraTabTest.line(Gui.get(frames[j], "spectrumChart"), 0));
            assertEquals(f[j], p.getX(), 1e-3);
            assertEquals(a[j], p.getY(), 0.01);
        }
        // The record has no third channel, so that frame shows a NotUsedPanel.
        assertTrue(SpectraTabTest.shown((JPanel) Gui.get(frames[2], "spectrumPanel0")) instanceof NotUsedPanel);

        Gui.later(((JButton[]) Gui.get(panel, "m_signalChartButton"))[1]::doClick);
        SignalFrame signals = Gui.window(SignalFrame.class);
        Gui.idle();
        JInternalFrame[] channels = (JInternalFrame[]) Gui.get(signals, "channelInternalFrame");
        Point2D[] p = SpectraTabTest.points(SpectraTabTest.line(Gui.get(channels[1], "chart"), 0));
        assertEquals(2048, p.length);
        // Point 10 lies at 10 / 20.48, about 0.488 s, and its height is K times the raw sample.
        assertEquals(10 / 20.48, p[10].getX(), 1e-4);
        assertEquals(0.001 * item.channels[1].entrySignal[10], p[10].getY(), 1e-6);
        assertTrue(SpectraTabTest.shown((JPanel) channels[2].getContentPane()) instanceof NotUsedPanel);

        // back in the main window with the decrement tab shown: the signal window keeps the decrement record
        Gui.edt(() -> Global.mainFrame.dispatchEvent(new WindowEvent(Global.mainFrame, WindowEvent.WINDOW_ACTIVATED)));
        assertEquals(2048, SpectraTabTest.points(SpectraTabTest.line(Gui.get(channels[1], "chart"), 0)).length);
    }

    @Test
    void saveSignal(@TempDir File dir) throws Exception {
        read();
        Gui.edt(() -> ((JTabbedPane) Gui.get(panel, "m_graphicsTabbedPane")).setSelectedIndex(1));
        // channel 2: 12000 e^(-0.15 t) sin(2 pi 3.5 t) counts at 20.48 Hz, K 0.001
        double[] signal = new double[2048];
        // Rebuilds channel 2's signal in counts; for example, i = 10 gives t of about 0.488 s.
        for (int i = 0; i < signal.length; i++) {
            signal[i] = 12000 * Math.exp(-0.15 * i / 20.48) * Math.sin(2 * Math.PI * 3.5 * i / 20.48);
        }

        File txt = new File(dir, "d2.txt");
        Gui.later(((JButton[]) Gui.get(panel, "m_saveSignalChartButton"))[1]::doClick);
        Gui.choose(txt);
        Gui.idle();
        List<String> lines = Files.readAllLines(txt.toPath());
        assertEquals(2048, lines.size());
        for (int i = 0; i < lines.size(); i++) {
            // The text file holds K-scaled values; a tolerance of 0.0006 allows for rounding of
            // the stored samples.
            assertEquals(0.001 * signal[i], Float.parseFloat(lines.get(i)), 0.0006);
        }

        File wav = new File(dir, "d2.wav");
        Gui.later(((JButton[]) Gui.get(panel, "m_saveSignalChartButton"))[1]::doClick);
        Gui.choose(wav);
        Gui.idle();
        ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(wav.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        // A 44-byte header plus 2 bytes per sample gives 44 + 4096 = 4140 bytes.
        assertEquals(44 + 2 * 2048, b.capacity());
        // In the standard WAV header, bytes 24 and 40 hold the sample rate and the data size; the
        // 20.48 Hz rate is stored as the whole number 20.
        assertEquals(20, b.getInt(24));
        assertEquals(2 * 2048, b.getInt(40));
        for (int i = 0; i < signal.length; i++) {
            // The WAV holds raw counts, so a tolerance of 0.51 allows for rounding to the nearest
            // short.
            assertEquals(signal[i], b.getShort(44 + 2 * i), 0.51);
        }

        // the popup's Save on the table's column of channel 3, which this record lacks: an error, no file
        File none = new File(dir, "d3.wav");
        Gui.edt(() -> ((JTable) Gui.get(panel, "m_singleTable")).setColumnSelectionInterval(3, 3));
        Gui.click(panel, "m_saveDecrementMenuItem");
        Gui.choose(none);
        // The button with resource text 1006 dismisses the message, and no file may be created.
        Gui.press(Global.getResourceText(1006));
        Gui.idle();
        assertFalse(none.exists());
    }
}
