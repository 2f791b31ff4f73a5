/*
 * A window that shows either a spectrum panel or a registrator panel as cards of one CardLayout,
 * placed over the upper-right quarter of the screen. activateSpectrum and activateRegistrator
 * switch the card and then refresh the title, which depends on the shown card. Data for the
 * registrator card goes in through setCurrentItem. The spectrum card, added first, is shown
 * initially.
 */
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.Toolkit;

import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * 用来显示信号曲线
 */
public class RegistratorSignalFrame extends JFrame
{
	public RegistratorSignalFrame()
	{
		setIconImage(Global.mainFrame.getIconImage());
		
		setContentPane(mainPanel);
		createMainPanel();

		// Called once the cards exist, so the title matches the initial spectrum card.
		languageChanged();
		
		//--------------------
		// 占据屏幕右上四分之一
		//--------------------
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		// The window starts at half the screen width on the top edge and takes half the width and
		// half the height.
		setLocation(screenSize.width / 2, 0);
		setSize(
			screenSize.width / 2,
			screenSize.height / 2);
		
	}

	private JPanel mainPanel = new JPanel();
	private CardLayout mainPanelLayout = new CardLayout();
	private SpectrumSignalFramePanel spectrumSignalFramePanel = new SpectrumSignalFramePanel();
	private RegistratorSignalFramePanel registratorSignalFramePanel = new RegistratorSignalFramePanel();

	private void createMainPanel()
	{
		JPanel panel = mainPanel;
		CardLayout layout = mainPanelLayout;
		panel.setLayout(layout);
		panel.add(spectrumSignalFramePanel, "spectrum");
		panel.add(registratorSignalFramePanel, "registrator");
	}

	public void languageChanged()
	{
		// CardLayout makes only the shown card visible, so this picks the title from the current
		// card.
		if (spectrumSignalFramePanel.isVisible())
			setTitle(Global.getResourceText(4100));
		else
			setTitle(Global.getResourceText(4107));
		
		spectrumSignalFramePanel.languageChanged();
		registratorSignalFramePanel.languageChanged();
	}

	//--------------------
	// setCurrentItem()
	//--------------------
	public void setCurrentItem(
		Data.RegistratorItem item,
		ISignal signal,
		ISignal packedSignal,
		int packedSignalRatio)
	{
		// Only the registrator card receives item data; the spectrum card is not touched.
		registratorSignalFramePanel.setCurrentItem(
			item,
			signal,
			packedSignal,
			packedSignalRatio);
	}

	//--------------------
	// 切换显示的面板
	//--------------------
	public void activateSpectrum()
	{
		activateX("spectrum");
	}

	public void activateRegistrator()
	{
		activateX("registrator");
	}

	private void activateX(String cardName)
	{
		// The card is shown first so languageChanged sees the new visibility when it picks the
		// title.
		mainPanelLayout.show(mainPanel, cardName);
		languageChanged();
	}

}
