/*
 * Drives the Spectra tab of the analyser through its Swing components and checks the charts,
 * tables and records that result. Each test calls read first, then works buttons, combo boxes and
 * table cells on the event thread with the Gui helpers. Private fields are reached by reflection
 * through Gui.get. Chart lines are read point by point through Gui.call, so points, peak and
 * bounds work on any line class that declares getCount and getPoint. The expected numbers follow
 * from the record's sine channels: counts times K give the amplitude, and integrating divides it
 * by 2 pi f.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JToggleButton;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Spectra tab jobs on the stand-in's spectrum record (four channels, channel j a sine at 10(j+1) Hz,
 * 1000(j+1) counts, K 0.001, 40 s at 256 Hz, Hann, 200 lines, velocity).
 */
class SpectraTabTest {

    /**
     * Set by read and used by the helpers in the same test; it stays null until read runs, so
     * every test calls read first.
     */
    private SpectrumPanel panel;

    /** File > New, File > Read, and the Spectra tab shown. */
    private Data.Item read() {
        // The returned component is the one the name "spectrumPanel" picks; getCurrentItem then
        // gives the record the panel opened on, which is No.1 in the tests that check it.
        panel = (SpectrumPanel) Analyser.readAndShow("spectrumPanel");
        return panel.getCurrentItem();
    }

    /**
     * Runs after each test, including a failing one, so frames opened by one test are closed
     * before the next read.
     */
    @AfterEach
    void closeWindows() {
        Analyser.closeWindows();
    }

    /** Points of a chart line (TriChart.Line or LineChart.Line). */
    static Point2D[] points(Object line) {
        // Gui.call searches only the methods the line's own runtime class declares, so getCount
        // and getPoint must be declared there, not inherited; the count comes back boxed as an
        // Integer.
        int n = (Integer) Gui.call(line, "getCount");
        Point2D[] p = new Point2D[n];
        for (int i = 0; i < n; i++) {
            // The loop index is autoboxed, and reflection unboxes it for an int parameter.
            p[i] = (Point2D) Gui.call(line, "getPoint", i);
        }
        return p;
    }

    /** The highest point of a chart line. */
    static Point2D peak(Object line) {
        Point2D best = null;
        for (Point2D p : points(line)) {
            // The strict comparison keeps the first of equal highest points; an empty line returns
            // null, and a caller's getY then throws.
            if (best == null || p.getY() > best.getY()) {
                best = p;
            }
        }
        return best;
    }

    /** {min x, max x, min y, max y} of a chart line. */
    static double[] bounds(Object line) {
        // Each slot starts at the opposite extreme, so the first point replaces all four.
        // -Double.MAX_VALUE is used because Double.MIN_VALUE is the smallest positive double. An
        // empty line returns these starting values unchanged.
        double[] b = {Double.MAX_VALUE, -Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE};
        for (Point2D p : points(line)) {
            b[0] = Math.min(b[0], p.getX());
            b[1] = Math.max(b[1], p.getX());
            b[2] = Math.min(b[2], p.getY());
            b[3] = Math.max(b[3], p.getY());
        }
        return b;
    }

    static Object line(Object chart, int i) {
        // Fetches line i from the list that getLines returns, by reflection, so the chart class
        // need not be known here.
        return Gui.call(Gui.call(chart, "getLines"), "get", i);
    }

    /** The component a CardLayout panel shows. */
    static Component shown(JPanel panel) {
        // CardLayout hides every card but the shown one, so the first visible child is the card on
        // view; null if none is visible.
        for (Component c : panel.getComponents()) {
            if (c.isVisible()) {
                return c;
            }
        }
        return null;
    }

    @Test
    void navigateAndDelete() {
        Data.Item first = read();
        // as a file holding No.2 and No.3 before No.1: the table still lists them by number
        Gui.edt(() -> {
            // Moving No.1 to the end of the list gives the order No.2, No.3, No.1; queryData
            // rebuilds the table and gotoFirstRecord must still land on No.1.
            Global.data.dataList.remove(first);
            Global.data.dataList.add(first);
            Global.mainFrame.queryData();
            Global.mainFrame.gotoFirstRecord();
        });
        Object navigator = Gui.get(panel, "navigator");
        // The spectrum charts are held one per graph tab; index 0 is channel 1.
        Object chart0 = ((Object[]) Gui.get(panel, "spectrumChart"))[0];
        assertSame(first, panel.getCurrentItem());
        assertEquals(1, first.number);
        // 1000 counts times K 0.001 give a peak of 1.0.
        assertEquals(1.0, peak(line(chart0, 0)).getY(), 0.01);

        // No.2: displacement, K 0.002, channels 1 and 3 sampled at 512 Hz for 8 s
        Gui.click(navigator, "nextButton");
        // Gui.click returns without waiting, so idle waits for the event queue to drain before the
        // panel is read.
        Gui.idle();
        Data.Item second = panel.getCurrentItem();
        assertEquals(2, second.number);
        assertEquals(2, second.quantization);
        // 4096 samples = 512 Hz times 8 s; channels[1] is null because only channels 1 and 3
        // (indexes 0 and 2) were sampled.
        assertEquals(4096, second.channels[0].entrySignal.length);
        assertNull(second.channels[1]);
        // Velocity 1000 times 0.002 = 2, divided by 2 pi 10 for displacement, gives about 0.0318.
        assertEquals(2.0 / (2 * Math.PI * 10), peak(line(chart0, 0)).getY(), 1e-4);

        Gui.click(navigator, "nextButton");
        Gui.idle();
        assertEquals(3, panel.getCurrentItem().number);
        assertEquals(3.0, peak(line(chart0, 0)).getY(), 0.01);
        // On the last record the next button is disabled; the prior button is checked the same way
        // on the first record below.
        assertFalse(((Component) Gui.get(navigator, "nextButton")).isEnabled());

        Gui.click(navigator, "priorButton");
        Gui.idle();
        assertSame(second, panel.getCurrentItem());
        Gui.click(navigator, "firstButton");
        Gui.idle();
        assertSame(first, panel.getCurrentItem());
        assertFalse(((Component) Gui.get(navigator, "priorButton")).isEnabled());
        Gui.click(navigator, "lastButton");
        Gui.idle();
        assertEquals(3, panel.getCurrentItem().number);
        Gui.click(navigator, "firstButton");
        Gui.idle();

        // Deletes No.1, the current record; selection moves to No.2, the table keeps No.2 and No.3
        // in number order in column 2, and the file is flagged as edited.
        Gui.click(navigator, "deleteButton");
        Gui.idle();
        JTable table = (JTable) Gui.get(panel, "multiTable");
        assertEquals(2, Global.data.dataList.getCount());
        assertSame(second, Global.data.dataList.getItem(0));
        assertEquals(2, table.getRowCount());
        assertEquals("2", table.getValueAt(0, 2));
        assertEquals("3", table.getValueAt(1, 2));
        assertSame(second, panel.getCurrentItem());
        assertTrue(Global.dataFileEdited);

        // No.1 back and No.3 filtered out: deleting the last listed row (No.2) selects No.1
        Data.Item third = Global.data.dataList.getItem(1);
        Gui.edt(() -> Global.data.dataList.add(first));
        // The query unticks only No.3's box, leaving rows No.1 and No.2 in number order.
        AnalyserFileTest.query(true, box -> box.setSelected(!box.getText().equals(AnalyserFileTest.objectName(third))));
        Gui.click(navigator, "lastButton");
        // Both clicks are queued with invokeLater, so they run in order and one idle afterwards
        // covers both.
        Gui.click(navigator, "deleteButton");
        Gui.idle();
        // The results are captured before the filter is reset, so the assertions check the
        // filtered state, while the reset still happens before any assertion can fail.
        int rows = table.getRowCount();
        Data.Item current = panel.getCurrentItem();
        AnalyserFileTest.query(false, box -> box.setSelected(true));
        assertEquals(1, rows);
        assertSame(first, current);
    }

    @Test
    void spectrumAndOctaveViews() {
        read();
        // Index 2 is the third graph tab's combo box, on channel 3.
        JComboBox<?> kind = ((JComboBox<?>[]) Gui.get(panel, "spectrumKindComboBox"))[2];
        JPanel cards = ((JPanel[]) Gui.get(panel, "spectrumChartPanel02"))[2];
        JTable table = (JTable) Gui.get(panel, "singleTable");
        // Channel 2: 2000 counts times K 0.001 at 20 Hz.
        Point2D p = peak(line(((Object[]) Gui.get(panel, "spectrumChart"))[1], 0));
        assertEquals(20.0, p.getX(), 1e-3);
        assertEquals(2.0, p.getY(), 0.01);
        assertEquals(200, table.getRowCount());
        // Row i lies at (i + 1) times 0.5 Hz, so row 59 is 30 Hz, where channel 3 peaks at 3.0;
        // 200 rows reach 100 Hz.
        assertEquals(Global.amplitudeToStr(3.0f), table.getValueAt(59, 3));
        // the channel's RMS: 2 / sqrt 2 mm/s, and 1.414 / (2 pi 20) of displacement
        JLabel[] rms = (JLabel[]) Gui.get(panel, "m_arrRmsChartLabel");
        JLabel[] rms2 = (JLabel[]) Gui.get(panel, "m_arrRmsChartLabel2");
        assertTrue(rms[1].getText().contains(Global.squareAverageToStr(1.414f)), rms[1].getText());
        assertTrue(rms2[1].getText().contains(Global.squareAverageToStr(0.0113f)), rms2[1].getText());

        // 1-octave: the 30 Hz sine of channel 3 (2.121 RMS) in the 31.5 Hz band
        Gui.edt(() -> kind.setSelectedIndex(1));
        BarChart octave1 = ((BarChart[]) Gui.get(panel, "octave1Chart"))[2];
        assertSame(octave1, shown(cards));
        assertEquals(7, table.getRowCount());
        assertEquals(Global.frequencyToStr(31.5f, 3), table.getValueAt(5, 0));
        // 2.121 = 3 / sqrt 2, the RMS of channel 3's sine, which falls in band 5 out of seven.
        assertEquals(2.121, octave1.getBars().get(5).getPoint().getY(), 0.05);

        // 1/3-octave: the same sine in the 31.5 Hz band
        Gui.edt(() -> kind.setSelectedIndex(2));
        BarChart octave3 = ((BarChart[]) Gui.get(panel, "octave3Chart"))[2];
        assertSame(octave3, shown(cards));
        // The 21 third-octave bands are three to each octave, so the 31.5 Hz band sits at index 16
        // instead of 5; the tolerance is wider than for the full octave.
        assertEquals(21, table.getRowCount());
        assertEquals(Global.frequencyToStr(31.5f, 3), table.getValueAt(16, 0));
        assertEquals(2.121, octave3.getBars().get(16).getPoint().getY(), 0.08);

        Gui.edt(() -> kind.setSelectedIndex(0));
        // Going back to the spectrum view restores one row per line.
        assertEquals(200, table.getRowCount());
    }

    @Test
    void signalAndIntegratedSignal() {
        Data.Item item = read();
        JComboBox<?> kind = ((JComboBox<?>[]) Gui.get(panel, "m_arSignalKindComboBox"))[0];
        Object line = line(((Object[]) Gui.get(panel, "signalChart"))[0], 0);
        Point2D[] p = points(line);
        // 10240 points = 40 s times 256 Hz.
        assertEquals(10240, p.length);
        // Point i lies at 40 times i / 10240 = i / 256 s, so point 100 is at 0.390625 s.
        assertEquals(40.0 * 100 / 10240, p[100].getX(), 1e-4);
        // Each y is K times the raw count of that sample.
        assertEquals(0.001 * item.channels[0].entrySignal[100], p[100].getY(), 1e-6);
        assertEquals(1.0, peak(line).getY(), 1e-3);

        // integrated: K * running sum / 256 of 1000 sin(2 pi 10 t) swings between 0 and 2 * 1000 K / (2 pi 10)
        Gui.edt(() -> kind.setSelectedIndex(1));
        p = points(line);
        assertEquals(10240, p.length);
        // The running sum starts from sample 0, where the sine is 0, so the first point is 0.
        assertEquals(0.0, p[0].getY(), 1e-6);
        assertEquals(2 / (2 * Math.PI * 10), peak(line).getY(), 0.002);
        // The lowest point stays near 0, so the integrated line swings upward from 0 and is not
        // centred on 0.
        assertEquals(0.0, bounds(line)[2], 0.002);

        Gui.edt(() -> kind.setSelectedIndex(0));
        // `line` still refers to the same chart line, so the chart refills that line object when
        // the kind changes and does not replace it.
        assertEquals(1.0, peak(line).getY(), 1e-3);
    }

    @Test
    void editParametersRecalculates() {
        Data.Item item = read();
        JTable table = (JTable) Gui.get(panel, "multiTable");
        Object chart0 = ((Object[]) Gui.get(panel, "spectrumChart"))[0];
        // Hann: the 10 Hz line's neighbours read half the peak
        assertEquals(0.5, item.channels[0].spectrum[18].amplitude, 0.01);

        Gui.edt(() -> table.setValueAt(Global.windowTypeToStr(0), 0, 8));
        assertEquals(0, item.windowType);
        assertEquals(1.0, item.channels[0].spectrum[19].amplitude, 0.01);
        assertEquals(0.0, item.channels[0].spectrum[18].amplitude, 0.01);
        assertEquals(Global.windowTypeToStr(0), table.getValueAt(0, 8));
        assertTrue(Global.dataFileEdited);

        // Column 7 holds the spectrum type; under type 1, channel 4's 40 Hz line at index 79 ((79
        // + 1) times 0.5 Hz) reads 4.0.
        Gui.edt(() -> table.setValueAt(Global.spectrumTypeToStr(1), 0, 7));
        assertEquals(1, item.spectrumType);
        assertEquals(4.0, item.channels[3].spectrum[79].amplitude, 0.01);

        // displacement: v / (2 pi f) for the spectrum and the octaves
        float octave = item.channels[0].octave3[11].amplitude;
        // Column 4 holds the measured parameter; 0 switches the whole record to displacement.
        Gui.edt(() -> table.setValueAt(Global.measureParamToStr(0), 0, 4));
        assertEquals(0, item.measureParam);
        assertEquals(1.0 / (2 * Math.PI * 10), item.channels[0].spectrum[19].amplitude, 1e-4);
        assertEquals(octave / (2 * Math.PI * 10), item.channels[0].octave3[11].amplitude, 1e-4);
        assertEquals(1.0 / (2 * Math.PI * 10), peak(line(chart0, 0)).getY(), 1e-4);
        JLabel rms = ((JLabel[]) Gui.get(panel, "m_arrRmsChartLabel"))[0];
        // The RMS label follows too: 1 / sqrt 2 / (2 pi 10) = 0.0113.
        assertTrue(rms.getText().contains(Global.squareAverageToStr(0.0113f)), rms.getText());
    }

    @Test
    void spectrumWindow() {
        read();
        // The click opens a window, so it is queued without waiting, and Gui.window then polls for
        // up to 30 s until the frame shows.
        Gui.later(((JButton[]) Gui.get(panel, "spectrumChartButton"))[0]::doClick);
        SpectrumFrame frame = Gui.window(SpectrumFrame.class);
        Gui.idle();
        assertSame(frame, Global.spectrumFrame);
        JInternalFrame[] channels = (JInternalFrame[]) Gui.get(frame, "channelInternalFrame");
        for (int j = 0; j < 4; j++) {
            Point2D p = peak(line(Gui.get(channels[j], "spectrumChart"), 0));
            // Channel j peaks at 10(j + 1) Hz with amplitude j + 1.
            assertEquals(10.0 * (j + 1), p.getX(), 1e-3);
            assertEquals(j + 1, p.getY(), 0.01);
        }

        // 1-octave view in every channel frame
        Gui.edt(() -> ((JComboBox<?>) Gui.get(frame, "spectrumKindComboBox")).setSelectedIndex(1));
        BarChart octave1 = (BarChart) Gui.get(channels[2], "octave1Chart");
        assertSame(octave1, shown((JPanel) Gui.get(channels[2], "spectrumPanel02")));
        // 3 times 0.707 = 2.121, the RMS of channel 3's sine in the 31.5 Hz band.
        assertEquals(3 * 0.707, octave1.getBars().get(5).getPoint().getY(), 0.05);

        // channel toggle, then tile the three frames left, then cascade
        JToggleButton[] buttons = (JToggleButton[]) Gui.get(frame, "channelButton");
        // Hides channel 4's frame, leaving three frames to tile.
        Gui.edt(buttons[3]::doClick);
        assertFalse(channels[3].isVisible());
        Gui.edt(((JButton) Gui.get(frame, "tileButton"))::doClick);
        Dimension desk = ((Component) Gui.get(frame, "desktopPane")).getSize();
        for (int j = 0; j < 3; j++) {
            Rectangle b = channels[j].getBounds();
            // Tiling splits the longer side of the desktop into thirds, and each frame fills the
            // other side; the tolerance of 1 allows for integer division.
            if (desk.width > desk.height) {
                assertEquals(j * desk.width / 3, b.x, 1);
                assertEquals(desk.height, b.height);
            } else {
                assertEquals(j * desk.height / 3, b.y, 1);
                assertEquals(desk.width, b.width);
            }
        }
        Gui.edt(((JButton) Gui.get(frame, "cascadeButton"))::doClick);
        // Cascade puts the first visible frame at the origin at half the desktop size and steps
        // each later frame down and right by the same amount.
        assertEquals(new Rectangle(0, 0, desk.width / 2, desk.height / 2), channels[0].getBounds());
        assertTrue(channels[1].getX() > 0 && channels[1].getY() == channels[1].getX());
        assertEquals(desk.width / 2, channels[2].getWidth());
        Gui.edt(buttons[3]::doClick);
        assertTrue(channels[3].isVisible());

        // read again: the decrement tab's record, which has no octaves, goes to the window as its spectrum
        Analyser.read();
        assertEquals(0, ((JComboBox<?>) Gui.get(frame, "spectrumKindComboBox")).getSelectedIndex());
        assertSame(Gui.get(channels[2], "spectrumChart"), shown((JPanel) Gui.get(channels[2], "spectrumPanel02")));
    }

    @Test
    void signalWindow() {
        Data.Item item = read();
        Gui.later(((JButton[]) Gui.get(panel, "signalChartButton"))[0]::doClick);
        SignalFrame frame = Gui.window(SignalFrame.class);
        Gui.idle();
        assertSame(frame, Global.signalFrame);
        JInternalFrame[] channels = (JInternalFrame[]) Gui.get(frame, "channelInternalFrame");
        for (int j = 0; j < 4; j++) {
            Point2D[] p = points(line(Gui.get(channels[j], "chart"), 0));
            assertEquals(10240, p.length);
            // Each channel frame plots K times the raw counts, checked here at sample 7.
            assertEquals(0.001 * item.channels[j].entrySignal[7], p[7].getY(), 1e-6);
            assertEquals(j + 1, peak(line(Gui.get(channels[j], "chart"), 0)).getY(), 1e-3);
        }

        // all channels in one frame, channel toggles, tile
        JInternalFrame all = (JInternalFrame) Gui.get(frame, "allChannelsInternalFrame");
        Gui.edt(((JToggleButton) Gui.get(frame, "allChannelsButton"))::doClick);
        assertTrue(all.isVisible());
        assertEquals(4.0, peak(line(Gui.get(all, "chart"), 3)).getY(), 1e-3);
        JToggleButton[] buttons = (JToggleButton[]) Gui.get(frame, "channelButton");
        Gui.edt(buttons[0]::doClick);
        // Hiding channels 1 and 2 leaves channels 3 and 4 and the combined frame as the three
        // frames to tile.
        Gui.edt(buttons[1]::doClick);
        assertFalse(channels[0].isVisible());
        Gui.edt(((JButton) Gui.get(frame, "tileButton"))::doClick);
        Dimension desk = ((Component) Gui.get(frame, "desktopPane")).getSize();
        JInternalFrame[] tiled = {channels[2], channels[3], all};
        for (int j = 0; j < 3; j++) {
            Rectangle b = tiled[j].getBounds();
            // The offset is taken along whichever side of the desktop is longer.
            assertEquals(j * (desk.width > desk.height ? desk.width : desk.height) / 3,
                desk.width > desk.height ? b.x : b.y, 1);
        }
        Gui.edt(((JButton) Gui.get(frame, "cascadeButton"))::doClick);
        // After the hiding, channels[2] is the first visible frame, so the cascade starts with it.
        assertEquals(new Rectangle(0, 0, desk.width / 2, desk.height / 2), channels[2].getBounds());
        assertEquals(channels[3].getX(), channels[3].getY());
        assertTrue(channels[3].getX() > 0);
        Gui.edt(buttons[0]::doClick);
        // Channels 1 and 2 are shown again, so the scale change reaches every frame.
        Gui.edt(buttons[1]::doClick);

        // scale: x 3 times in one frame spreads to all; fit to width and height returns to the view
        JSlider x = (JSlider) Gui.get(channels[2], "xScaleSlider");
        // A slider value of 1000 stands for scale 1, so 3000 widens the chart three times.
        Gui.edt(() -> x.setValue(3000));
        Gui.idle();
        for (JInternalFrame f : new JInternalFrame[] {channels[0], channels[3], all}) {
            assertEquals(3000, ((JSlider) Gui.get(f, "xScaleSlider")).getValue());
        }
        Component chart = (Component) Gui.get(channels[2], "chart");
        int wide = chart.getPreferredSize().width;
        Gui.edt(((JButton) Gui.get(channels[2], "toSizeButton"))::doClick);
        Gui.idle();
        // toSize returns the x scale to 1, so the width is a third of the widened width, within 3
        // pixels.
        assertEquals(wide, 3 * chart.getPreferredSize().width, 3);
        assertEquals(((javax.swing.JScrollPane) Gui.get(channels[2], "chartScrollPane")).getViewport().getHeight(),
            chart.getPreferredSize().height, 4);
        assertEquals(1000, x.getValue());
        assertEquals(1000, ((JSlider) Gui.get(channels[2], "yScaleSlider")).getValue());
        assertEquals(1000, ((JSlider) Gui.get(all, "xScaleSlider")).getValue());
    }

    @Test
    void saveSignal(@TempDir File dir) throws Exception {
        read();
        // Tab index 2 is the third channel, matching save button 2 below.
        Gui.edt(() -> ((JTabbedPane) Gui.get(panel, "m_graphicsTabbedPane")).setSelectedIndex(2));
        // channel 3: 3000 sin(2 pi 30 t) counts at 256 Hz, K 0.001
        double[] sine = new double[10240];
        for (int i = 0; i < sine.length; i++) {
            // The expected counts are rebuilt from the same sine that channel 3 holds.
            sine[i] = 3000 * Math.sin(2 * Math.PI * 30 * i / 256.0);
        }

        File txt = new File(dir, "ch3.txt");
        // The click opens a modal file chooser, so it is queued; choose finds the chooser and
        // approves the file.
        Gui.later(((JButton[]) Gui.get(panel, "saveSignalChartButton"))[2]::doClick);
        Gui.choose(txt);
        Gui.idle();
        List<String> lines = Files.readAllLines(txt.toPath());
        assertEquals(sine.length, lines.size());
        for (int i = 0; i < lines.size(); i++) {
            // The text holds one value per line in K units, up to 3000 times 0.001 = 3.0.
            assertEquals(0.001 * sine[i], Float.parseFloat(lines.get(i)), 0.0006);
        }

        File wav = new File(dir, "ch3.wav");
        Gui.later(((JButton[]) Gui.get(panel, "saveSignalChartButton"))[2]::doClick);
        Gui.choose(wav);
        Gui.idle();
        ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(wav.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        // A 44-byte header plus 2 bytes for each 16-bit sample: 44 + 20480 = 20524 bytes.
        assertEquals(44 + 2 * sine.length, b.capacity());
        assertEquals("RIFF", new String(b.array(), 0, 4));
        // Standard PCM WAV header fields: channel count at offset 22, sample rate at 24, bits per
        // sample at 34 and data size in bytes at 40.
        assertEquals(1, b.getShort(22));
        assertEquals(256, b.getInt(24));
        assertEquals(16, b.getShort(34));
        assertEquals(2 * sine.length, b.getInt(40));
        for (int i = 0; i < sine.length; i++) {
            // The samples are raw counts rounded to whole 16-bit values, hence a tolerance of
            // 0.51.
            assertEquals(sine[i], b.getShort(44 + 2 * i), 0.51);
        }
    }

    @Test
    void twoChannelRecordAtItsOwnRate(@TempDir File dir) throws Exception {
        read();
        Gui.click(Gui.get(panel, "navigator"), "nextButton");
        Gui.idle();
        // No.2: 1000 sin(2 pi 10 t) counts at 512 Hz, K 0.002: integrated it swings between 0 and 2 * 2 / (2 pi 10)
        Gui.edt(() -> ((JComboBox<?>[]) Gui.get(panel, "m_arSignalKindComboBox"))[0].setSelectedIndex(1));
        Object line = line(((Object[]) Gui.get(panel, "signalChart"))[0], 0);
        // 4096 points = 512 Hz times 8 s, at the record's own rate.
        assertEquals(4096, points(line).length);
        // 4 / (2 pi 10) is about 0.0637.
        assertEquals(4 / (2 * Math.PI * 10), peak(line).getY(), 0.002);
        Gui.edt(() -> ((JComboBox<?>[]) Gui.get(panel, "m_arSignalKindComboBox"))[0].setSelectedIndex(0));

        File wav = new File(dir, "no2.wav");
        // Tab 0 holds channel 1, one of the two channels this record sampled.
        Gui.edt(() -> ((JTabbedPane) Gui.get(panel, "m_graphicsTabbedPane")).setSelectedIndex(0));
        Gui.later(((JButton[]) Gui.get(panel, "saveSignalChartButton"))[0]::doClick);
        Gui.choose(wav);
        Gui.idle();
        ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(wav.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        // The WAV keeps the record's 512 Hz rate, and its data size is 8192 bytes.
        assertEquals(512, b.getInt(24));
        assertEquals(2 * 4096, b.getInt(40));
    }
}
