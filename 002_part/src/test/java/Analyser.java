import java.awt.Component;

import javax.swing.JTabbedPane;

/**
 * Test fixture: the analyser's main window as main() starts it, shared by the tests of one run.
 */
class Analyser {

    static MainFrame frame;

    /** Starts the analyser if needed (startup dialog off) and makes File > New, dropping an edited file. */
    static MainFrame newFile() {
        // The frame is built once on the event thread and shared by every test of the run; the
        // startup dialog is switched off so nothing waits for a choice there.
        if (frame == null) {
            Gui.edt(() -> {
                Global.load();
                Global.startupDialogEnabled = false;
                Global.mainFrame = new MainFrame();
                Global.mainFrame.setVisible(true);
            });
            frame = Global.mainFrame;
        }
        // Taken before the click, which may clear the flags; 1005 drops the edited file's changes.
        boolean ask = Global.dataFileOpened && Global.dataFileEdited;
        Gui.click(frame, "newMenuItem");
        if (ask) {
            Gui.press(Global.getResourceText(1005));
        }
        Gui.idle();
        return frame;
    }

    /** File > Read from the device stand-in, then closes the summary it shows. */
    static void read() {
        Gui.click(frame, "readMenuItem");
        Gui.window(SummaryDialog.class);
        Gui.press(Global.getResourceText(1002));
        Gui.idle();
    }

    /** File > New, File > Read, and the tab held in the named MainFrame field shown. */
    static Object readAndShow(String panel) {
        newFile();
        read();
        Component tab = (Component) Gui.get(frame, panel);
        Gui.edt(() -> ((JTabbedPane) Gui.get(frame, "fileTabbedPane")).setSelectedComponent(tab));
        return tab;
    }

    /** Closes the chart windows the data tabs open (the registrator ones as MainFrame closes them). */
    static void closeWindows() {
        Gui.edt(() -> {
            Gui.call(frame, "closeOpenedFrames");
            // Frames disposed and their globals cleared so a later test opens fresh ones.
            if (Global.spectrumFrame != null) {
                Global.spectrumFrame.dispose();
                Global.spectrumFrame = null;
            }
            if (Global.signalFrame != null) {
                Global.signalFrame.dispose();
                Global.signalFrame = null;
            }
        });
    }
}
