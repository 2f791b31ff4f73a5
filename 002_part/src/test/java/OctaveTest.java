/*
 * Checks that the octave and third-octave band levels computed by Data put a synthetic sine's RMS
 * into the band centred on its frequency and little into the bands beside it. Each test builds a
 * one-channel record with item, runs the calculation that fills octave1 or octave3, and reads
 * bands by their centre frequency through level.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * Octave band levels through Data.calculateOctave1/3, as the spectra tab computes them.
 */
class OctaveTest {

    /** A velocity record with one channel: a 1000-count sine of the frequency at the record's own rate, over a DC offset. */
    static Data.Item item(int range, int quantization, double frequency) {
        Data.Item item = new Data.Item();
        item.range = range;
        item.quantization = quantization;
        item.measureParam = Data.SPE_MEASUREPARAM_VIBROVELOCITY;
        // The rate is 256 Hz times 10^range times quantization: range 0 gives 256 or 512 Hz, and
        // range 1 gives 2560 Hz.
        double rate = 256 * Math.pow(10, range) * quantization;
        Data.Channel channel = new Data.Channel();
        channel.measureK = 0.001f;
        channel.entrySignal = new short[16384];
        for (int i = 0; i < channel.entrySignal.length; i++) {
            // With K 0.001 the 1000-count swing is 1.0, and its RMS of 0.707 is the level the
            // tests expect in the sine's band.
            channel.entrySignal[i] = (short) Math.round(2048 + 1000 * Math.sin(2 * Math.PI * frequency * i / rate));
        }
        item.channels[0] = channel;
        return item;
    }

    static float level(Spectrum[] bands, double frequency) {
        for (Spectrum band : bands) {
            // Centres are matched within 0.01, and a missing band fails the test instead of
            // returning a level.
            if (Math.abs(band.frequency - frequency) < 0.01) {
                return band.amplitude;
            }
        }
        throw new AssertionError("no band at " + frequency);
    }

    @Test
    void sineAtOctaveCentreGivesItsRmsInThatBandOnly() {
        for (int quantization = 1; quantization <= 2; quantization++) {
            // 10^0.9, about 7.94 Hz, is the base-ten octave centre whose band frequency reads 8.
            Data.Item item = item(0, quantization, Math.pow(10, 0.9));
            Data.calculateOctave1(item);
            Spectrum[] bands = item.channels[0].octave1;
            assertEquals(7, bands.length);
            assertEquals(0.707, level(bands, 8), 0.02, "q" + quantization);
            assertTrue(level(bands, 4) < 0.15 && level(bands, 16) < 0.15);
        }
    }

    @Test
    void sineAtThirdOctaveCentreOfTheHighRange() {
        Data.Item item = item(1, 1, 100);
        Data.calculateOctave3(item);
        Spectrum[] bands = item.channels[0].octave3;
        assertEquals(23, bands.length);
        assertEquals(0.707, level(bands, 100), 0.02);
        assertTrue(level(bands, 80) < 0.15 && level(bands, 125) < 0.15);
        assertTrue(level(bands, 250) < 0.01);
    }
}
