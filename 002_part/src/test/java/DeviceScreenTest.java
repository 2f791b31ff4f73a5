/*
 * JUnit tests drive the analyser's GUI through the Gui helpers, covering the device-screen window
 * (reading the picture, checking its pixels, scaling, copying to the clipboard and saving as an
 * image) and the memory dump dialog. readScreen is the shared setup: it starts a new file, opens
 * the screen window, clears the image data, asks for a read and then polls until data arrives.
 * Global holds the state that tests check between steps, and the AfterEach hook hides the screen
 * window after each test.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.JCheckBox;
import javax.swing.JTable;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The device-screen window and the memory dump, with the device stand-in.
 */
class DeviceScreenTest {

    /**
     * The window is only hidden if a test opened it, so the next readScreen opens it again from a
     * known state.
     */
    @AfterEach
    void closeScreenWindow() {
        if (Global.slaveFrame != null) {
            Gui.edt(() -> Global.slaveFrame.setVisible(false));
        }
    }

    static SlaveFrame readScreen() {
        Analyser.newFile();
        Gui.click(Analyser.frame, "slaveMenuItem");
        SlaveFrame frame = Gui.window(SlaveFrame.class);
        // Clearing the data first makes the poll below wait for this read rather than see data
        // left over from an earlier test.
        Global.deviceImageData = null;
        Gui.click(frame, "readMenuItem");
        // This waits at most 600 × 50 ms, about 30 seconds; on timeout the data stays null and the
        // caller's first use of it fails.
        for (int i = 0; i < 600 && Global.deviceImageData == null; i++) {
            Gui.pause(50);
        }
        Gui.idle();
        return frame;
    }

    @Test
    void readScreenShowsTheDevicePictureAndScales() {
        SlaveFrame frame = readScreen();
        // Two bytes per pixel: 320 × 240 × 2 = 153600 bytes.
        assertEquals(320 * 240 * 2, Global.deviceImageData.length);
        BufferedImage image = (BufferedImage) Gui.get(frame, "deviceImage");
        assertEquals(320, image.getWidth());
        assertEquals(240, image.getHeight());
        // A corner pixel and the centre pixel must differ, so the picture is not one flat colour.
        assertNotEquals(image.getRGB(10, 10), image.getRGB(160, 120));
        // the grey ramp under the red sine shows grey (RGB565 0x1082 as 101010)
        for (int x = 4; x < 316; x++) {
            Color c = new Color(image.getRGB(x, 233));
            // Multiplying red by 0x10101 copies that byte into all three channels (0x10 gives
            // 0x101010), so the check passes only when red, green and blue are equal.
            assertEquals(c.getRed() * 0x10101, c.getRGB() & 0xFFFFFF, "x " + x);
        }

        JCheckBox scale = (JCheckBox) Gui.get(frame, "scaleCheckBox");
        // The finally block unticks the box even if the assertion fails, so later tests see the
        // 320-wide picture.
        try {
            Gui.edt(scale::doClick);
            assertEquals(640, ((BufferedImage) Gui.get(frame, "deviceImage")).getWidth());
        } finally {
            Gui.edt(() -> {
                if (scale.isSelected()) {
                    scale.doClick();
                }
            });
        }

        Gui.click(frame, "copyToClipboardMenuItem");
        Gui.idle();
        assertTrue(Toolkit.getDefaultToolkit().getSystemClipboard().isDataFlavorAvailable(DataFlavor.imageFlavor));
    }

    @Test
    void saveAsImageWritesAnImageAndKeepsTheDataFileName() throws Exception {
        SlaveFrame frame = readScreen();
        // Saving an image must not change the name of the data file.
        String dataFileName = Global.dataFileName;
        File file = new File(System.getProperty("user.home"), "screen.png");
        file.delete();
        Gui.click(frame, "saveAsMenuItem");
        Gui.choose(file);
        Gui.idle();
        BufferedImage saved = ImageIO.read(file);
        assertNotNull(saved);
        assertTrue(saved.getWidth() >= 320 && saved.getHeight() >= 240);
        assertEquals(dataFileName, Global.dataFileName);

        // into a folder that is not there: the save fails and says so
        File none = new File(new File(System.getProperty("user.home"), "none"), "screen.png");
        Gui.click(frame, "saveAsMenuItem");
        Gui.choose(none);
        // This presses the button labelled with resource text 1006 on the message that the failed
        // save brings up.
        Gui.press(Global.getResourceText(1006));
        Gui.idle();
        assertFalse(none.exists());
    }

    @Test
    void memoryDumpShowsTheLastCellRead() {
        Analyser.newFile();
        Analyser.read();
        Gui.click(Analyser.frame, "memoryDumpButton");
        MemoryDumpDialog dialog = Gui.window(MemoryDumpDialog.class);
        JTable table = (JTable) Gui.get(dialog, "memoryDumpTable");
        // bytes 8-15 of the second decrement cell: object 2 at 10, range 1 at 13, channel mask 0x0C at 15
        String[] row = {"00", "00", "02", "00", "00", "01", "00", "0C"};
        // Column 0 is skipped because the bytes start at column 1, and row 1 holds bytes 8 to 15.
        for (int i = 0; i < 8; i++) {
            assertEquals(row[i], table.getValueAt(1, i + 1));
        }
        // A WINDOW_CLOSING event closes the dialog the way the title-bar button does, so its own
        // close handling runs.
        Gui.edt(() -> dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING)));
        Gui.idle();
    }
}
