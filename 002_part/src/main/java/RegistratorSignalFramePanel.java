/**
 * Builds a new SignalFramePanel.LocalData on every call and hands it to setData. Range, measureK
 * for channels 0 to 3 (0 when a channel is null), duration from Global.calcDuration, signal id and
 * storage are filled only for a non-null item. The two loaders and the packed ratio are always
 * set.
 */
class RegistratorSignalFramePanel extends SignalFramePanel
{
	public void setCurrentItem(
		Data.RegistratorItem item,
		ISignal signal,
		ISignal packedSignal,
		int packedSignalRatio)
	{
		SignalFramePanel.LocalData ld = new SignalFramePanel.LocalData();
		
		if (item != null)
		{
			//--------------------
			// range
			//--------------------
			ld.range = item.range;
	
			//--------------------
			// 通道0，1，2，3参数：measureK，通道不存在时为0
			//--------------------
			ld.measureK[0] = item.channels[0] == null ? 0.0f : item.channels[0].measureK;
			ld.measureK[1] = item.channels[1] == null ? 0.0f : item.channels[1].measureK;
			ld.measureK[2] = item.channels[2] == null ? 0.0f : item.channels[2].measureK;
			ld.measureK[3] = item.channels[3] == null ? 0.0f : item.channels[3].measureK;
			
			ld.signalDuration = Global.calcDuration(
				signal,
				item.range,
				item.decrement);
			
			ld.signalId = item.signalId;
	
			ld.storage = item.storage;
		}
		
		ld.signalLoader = signal;
		ld.packedSignalLoader = packedSignal;
		
		ld.packedSignalRatio = packedSignalRatio;
		
		setData(ld);
	}
}
