/**
 * For each of the first three channels of a registrator item, finds the first sample whose scaled
 * value drops below -40, then sums a 600-sample window starting 54 samples earlier into a running
 * integral. The negated minimum of that integral is the channel's value.
 */
public class Utils {
    public static float[] calulateDpgVibromotion(Data.RegistratorItem item)
    {
        float fValue1 = calculateChannel(0, item);
        float fValue2 = calculateChannel(1, item);
        float fValue3 = calculateChannel(2, item);
        
        return new float[] {fValue1, fValue2, fValue3};
    }
    
    public static float calculateChannel(int iChannel, Data.RegistratorItem item)
    {
        SignalLoader loader = new SignalLoader(iChannel, item.storage, false);
        int iLength = loader.getLength();
        System.out.println(iLength);
    
        // Поиск первого перепада
        float fMeasureK = item.channels[iChannel].measureK;
        float fValue;
        int iIdx = 0;
        
        // If no sample falls below -40, iIdx stays 0 and integration starts at the beginning.
        for(int i = 0; i < iLength; i++) {
            loader.setPosition(i);
            fValue = loader.next() * fMeasureK;
            
            if(fValue < -40) {
                iIdx = i;
                break;
            }
        }

        System.out.println(iIdx);
        // Сдвиг назад на 54 отсчета
        iIdx -= 54;
        
        // A drop at sample 100 starts integration at 46; a drop at sample 30 is clamped to 0.
        if(iIdx < 0) {
            iIdx = 0;
        }
        
        System.out.println("iIdx = " + iIdx);
        // Samples are weighted by the sample period, so a frequency of 1000 gives dT = 0.001.
        float dT = 1.0F / Global.rangeToFreq(item.range);
        float[] arrfIntegr = new float[600];
        int iCurIdx = 0;
    
        loader.setPosition(iIdx);
        fValue = loader.next() * fMeasureK * dT;
        arrfIntegr[iCurIdx] = fValue;
        iCurIdx = 1;
        
        do {
            loader.setPosition(iIdx);
            fValue = loader.next() * fMeasureK * dT;
            arrfIntegr[iCurIdx] = arrfIntegr[iCurIdx - 1] + fValue;
            iIdx++;
        } while(++iCurIdx < 600);
    
        return -Global.findMinValue(arrfIntegr, arrfIntegr.length);
    }
}
