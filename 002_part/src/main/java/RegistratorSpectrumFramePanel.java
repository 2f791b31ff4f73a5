/*
 * Builds the registrator spectrum frame panel: it fills four plain JPanel slots and four new
 * TriChart objects held in private arrays, then hands the parent frame to the inherited
 * setParentFrame.
 */
import javax.swing.JFrame;
import javax.swing.JPanel;

class RegistratorSpectrumFramePanel extends SpectrumFramePanel
{

	public RegistratorSpectrumFramePanel( JFrame parent )
	{
		for( int i = 0; i < m_spectrumChartPanel02.length; i++ )
			m_spectrumChartPanel02[i] = new JPanel();
		m_spectrumChart = new TriChart[4];
		for( int i = 0; i < m_spectrumChart.length; i++ )
			m_spectrumChart[i] = new TriChart();
		setParentFrame( parent );
	}

	private JPanel m_spectrumChartPanel02[] = new JPanel[4];
	private TriChart m_spectrumChart[];
	private static final long serialVersionUID = 4459129169019679349L;
}
