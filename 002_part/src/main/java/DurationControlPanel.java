/**
 * A TimeControlPanel whose parameter label shows resource text 4405 after every language change.
 */
class DurationControlPanel extends TimeControlPanel {
	
	public DurationControlPanel() {
		super();
	}
	
	public void languageChanged() {
		super.languageChanged();
		paramLabel.setText(Global.getResourceText(4405));
	}
	
}
