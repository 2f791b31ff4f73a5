/**
 * Refreshes the inherited texts first, then sets paramLabel from resource text 4404.
 */
class T0ControlPanel extends TimeControlPanel {
    public void languageChanged() {
        super.languageChanged();
        paramLabel.setText(Global.getResourceText(4404));
    }
}
