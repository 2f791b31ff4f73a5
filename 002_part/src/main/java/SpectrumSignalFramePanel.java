/**
 * Fills a fresh LocalData from the item: its range, measureK for channels 0 to 3 (0 where a
 * channel is null) and measureParam. It leaves no signal, zero duration and pack ratio 1. A null
 * item passes an unfilled LocalData to setData.
 */
class SpectrumSignalFramePanel extends SignalFramePanel {
    public void setCurrentItem(Data.Item item, int channel) {
        SignalFramePanel.LocalData data = new SignalFramePanel.LocalData();

        if (item != null) {
            data.range = item.range;

            data.measureK[0] = (item.channels[0] == null) ? 0 : item.channels[0].measureK;
            data.measureK[1] = (item.channels[1] == null) ? 0 : item.channels[1].measureK;
            data.measureK[2] = (item.channels[2] == null) ? 0 : item.channels[2].measureK;
            data.measureK[3] = (item.channels[3] == null) ? 0 : item.channels[3].measureK;

            data.signalDuration = 0;
            data.signal = null;
            data.packedSignal = null;
            data.packedSignalRatio = 1;

            data.measureParam = item.measureParam;
        }

        setData(data);
    }
}
