/*
 * A SpectrumFrame whose isDecrement always returns true. After the inherited language update, it
 * refills the kind combo box with one localised entry.
 */
import java.awt.HeadlessException;

public class DecrementSpectrumFrame extends SpectrumFrame implements IDecrementable {
	private static final long serialVersionUID = 8414990448046827200L;

	public DecrementSpectrumFrame() throws HeadlessException {
		super();
	}
	
	@Override
	public void languageChanged() {
		super.languageChanged();
		int selectedIndex = spectrumKindComboBox.getSelectedIndex();
		// The listener is detached so that clearing and refilling the combo box do not trigger its
		// handler. It is reattached before the old index is restored.
		spectrumKindComboBox.removeActionListener(spectrumKindComboBoxListener);
		spectrumKindComboBox.removeAllItems();
		spectrumKindComboBox.addItem(Global.getResourceText(1228));
		spectrumKindComboBox.addActionListener(spectrumKindComboBoxListener);
		spectrumKindComboBox.setSelectedIndex(selectedIndex);
	}

	public boolean isDecrement() {
		return true;
	}
}
