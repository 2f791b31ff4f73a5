/*
 * Window that shows spectrum results through a card layout holding one panel under the name
 * "registrator". The calculate frame creates it on first use, switches to the card and passes
 * results on through setCurrentItem.
 */
import javax.swing.JFrame;
import javax.swing.JPanel;

class RegistratorSpectrumFrame extends JFrame {
    private static final long serialVersionUID = 5020141414082463343L;

    private JPanel mainPanel = new JPanel(); // содержит все - тузлы ниже
    private java.awt.CardLayout mainPanelLayout = new java.awt.CardLayout();
    private RegistratorSpectrumFramePanel registratorSpectrumFramePanel = new RegistratorSpectrumFramePanel(this);

    /**
     * Opens in the top-left quarter of the screen, for example 960x540 at (0,0) on a 1920x1080
     * screen.
     */
    public RegistratorSpectrumFrame() {
        super();

        setIconImage(Global.mainFrame.getIconImage());
        setContentPane(mainPanel);

        createMainPanel();
        languageChanged();

        java.awt.Dimension screenSize = java.awt.Toolkit.getDefaultToolkit().getScreenSize();

        setLocation(0, 0);
        setSize(screenSize.width/2, screenSize.height/2);
    }

    private void createMainPanel() {
        JPanel panel = mainPanel;
        java.awt.CardLayout layout = mainPanelLayout;
        panel.setLayout(layout);
        panel.add(registratorSpectrumFramePanel, "registrator");
    }

    public void languageChanged() {
        setTitle(Global.getResourceText(3504));
        registratorSpectrumFramePanel.languageChanged();
    }

    public void activateSpectrum() {
        activateX("spectrum");
    }

    public void activateRegistrator() {
        activateX("registrator");
    }

    /**
     * Shows the card with the given name and then reapplies the titles and texts.
     */
    private void activateX(String x) {
        mainPanelLayout.show(mainPanel, x);
        this.languageChanged();
    }

    /**
     * The spectrum item and channel are forwarded to the registrator panel.
     */
    public void setCurrentItem(Data.RegistratorItem registratorItem, Data.Item spectrumItem, int iChannel) {
        registratorSpectrumFramePanel.setCurrentItem(spectrumItem, iChannel);
    }

} // class RegistratorSpectrumFrame
