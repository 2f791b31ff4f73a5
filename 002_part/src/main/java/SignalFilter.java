/**
 * Runs an array of 16-bit samples through a fixed cascade of five second-order recursive sections
 * and returns a new array of the same length. All three methods use the same algorithm and differ
 * only in their constant tables. Each new sample is scaled by inputgain, each section's output
 * becomes the next section's input, and the last output is clamped to the short range. Every call
 * builds its own state arrays and only reads the input, so calls do not affect one another.
 */
public class SignalFilter {
  /**
   * Sample 0 is copied through unfiltered and also seeds every section's state. The loop then
   * fills samples 1 to len-1. An empty array makes signal[0] throw ArrayIndexOutOfBoundsException.
   */
  public static short[] filter100x25600(short[] signal) {
    int  len = signal.length;

    short[] fSignal = new short[len];
    // One row per section, each holding three states: index 0 is the oldest and index 2 the
    // newest. The row is shifted left once per sample.
    double[][] x = new double[][]{{0,0,0},{0,0,0},{0,0,0},{0,0,0},{0,0,0}};
    int[] znumor = new int[]{2,2,2,2,2};
    // Weights for the two older states. The newest state is added with an implied weight of 1, so
    // each section outputs x0 + b*x1 + x2.
    double[][] znum = new double[][]{{1,(-1.9992642002123955),},{1,(-1.9991965887304508),},{1,(-1.9989676113150205),},{1,(-1.9980357969571425),},{1,(-1.9860814416189292),}}; 
    int[] zdenor = new int[]{2,2,2,2,2};
    double[][] zden = new double[][]{{(0.9900654840399408),(-1.9900068633259789),},{(0.9931818034951121),(-1.9929350741364693),},{(0.9964255790081711),(-1.9959853301282802),},{(0.9984532713942176),(-1.9978987244176487),},{(0.9995805976292081),(-1.9989790350147008),}}; 
    double[] initgain = new double[]{2.171784959432489, 6.476727863532107, 11.819396693647409, 22.00392739547755, 71.84652121443769};
    double newinput;
    double inputgain = 0.00012731158489369003;

    fSignal[0] = signal[0];
    double initval = signal[0];

    // Initial state of every section, scaled from the first sample
    for (int i=0; i<=4; i++) {
      // Fills all three slots of a section with the same value, so the first filtered sample sees
      // a flat history instead of zeros.
      for (int j=0; j<=znumor[i]; j++) {
        x[i][j] = initval*initgain[i];
      }
    }

    for (int i = 1; i < len; i++) {
      newinput = signal[i];
      newinput=newinput*inputgain;
      // Sections run in order 0 to 4, and each output overwrites newinput as the next section's
      // input, so the row order of the tables matters.
      for (int i1 = 0; i1 <= 4; i1++) {
        double sumden = 0;
        double sumnum = 0;
        for (int j = 0; j <= znumor[i1]-1; j++) {
          x[i1][j] = x[i1][j + 1];
          sumden += x[i1][j] * zden[i1][j];
          sumnum += x[i1][j] * znum[i1][j];
        }
        // The new state is the section input minus the feedback sum. Both znumor and zdenor hold
        // 2, so the next line reads back the value just stored.
        x[i1][znumor[i1]] = newinput - sumden;
        sumnum += x[i1][zdenor[i1]];
        newinput = sumnum;
      }

      // Values above 32767 become 32767 and values below -32768 become -32768. Inside that range
      // the cast truncates toward zero, so -12.9 becomes -12.
      if (newinput > 32767.0) {
        fSignal[i] = 32767;
      } else if (newinput < -32768.0) {
        fSignal[i] = -32768;
      } else {
        fSignal[i] = (short)newinput;
      }
    }

    return fSignal;
  }

  /**
   * Same cascade, preset and clamping as filter100x25600, with its own coefficient, preset and
   * gain tables.
   */
  public static short[] filter1000x25600(short[] signal) {
    int  len = signal.length;

    short[] fSignal = new short[len];
    double[][] x = new double[][]{{0,0,0},{0,0,0},{0,0,0},{0,0,0},{0,0,0}};
    int[] znumor = new int[]{2,2,2,2,2};
    double[][] znum = new double[][]{{1,(-1.927024806559299),},{1,(-1.920451265829048),},{1,(-1.89834980789902),},{1,(-1.8108967755664684),},{1,(-0.9570938236366137),}}; 
    int[] zdenor = new int[]{2,2,2,2,2};
    double[][] zden = new double[][]{{(0.904587116354474),(-1.8989289275220587),},{(0.9339233369706081),(-1.9098926911679532),},{(0.9650276469095384),(-1.9217380605546575),},{(0.9847730580250048),(-1.9299071032964341),},{(0.9958552078572181),(-1.9361078455738545),}}; 
    double[] initgain = new double[]{0.02930283573055931, 0.08898554468154984, 0.1635194058196835, 0.3029525157456777, 0.9588590255424508};
    double newinput;
    double inputgain = 0.00016580097788875328;

    fSignal[0] = signal[0];
    double initval = signal[0];

    // Initial state of every section, scaled from the first sample
    for (int i=0; i<=4; i++) {
      for (int j=0; j<=znumor[i]; j++) {
        x[i][j] = initval*initgain[i];
      }
    }

    for (int i = 1; i < len; i++) {
      newinput = signal[i];
      newinput=newinput*inputgain;
      for (int i1 = 0; i1 <= 4; i1++) {
        double sumden = 0;
        double sumnum = 0;
        for (int j = 0; j <= znumor[i1]-1; j++) {
          x[i1][j] = x[i1][j + 1];
          sumden += x[i1][j] * zden[i1][j];
          sumnum += x[i1][j] * znum[i1][j];
        }
        x[i1][znumor[i1]] = newinput - sumden;
        sumnum += x[i1][zdenor[i1]];
        newinput = sumnum;
      }

      if (newinput > 32767.0) {
        fSignal[i] = 32767;
      } else if (newinput < -32768.0) {
        fSignal[i] = -32768;
      } else {
        fSignal[i] = (short)newinput;
      }
    }

    return fSignal;
  }

  /**
   * Its tables match filter1000x25600's except in the last digits, so both give nearly identical
   * output for the same input.
   */
  public static short[] filter100x2560(short[] signal) {
    int  len = signal.length;

    short[] fSignal = new short[len];
    double[][] x = new double[][]{{0,0,0},{0,0,0},{0,0,0},{0,0,0},{0,0,0}};
    int[] znumor = new int[]{2,2,2,2,2};
    double[][] znum = new double[][]{{1,(-1.927024806559299),},{1,(-1.9204512658290478),},{1,(-1.89834980789902),},{1,(-1.8108967755664682),},{1,(-0.9570938236366134),}}; 
    int[] zdenor = new int[]{2,2,2,2,2};
    double[][] zden = new double[][]{{(0.904587116354474),(-1.8989289275220587),},{(0.9339233369706081),(-1.9098926911679532),},{(0.9650276469095382),(-1.9217380605546575),},{(0.9847730580250048),(-1.9299071032964341),},{(0.9958552078572181),(-1.9361078455738545),}}; 
    double[] initgain = new double[]{0.029302835730559303, 0.08898554468154983, 0.16351940581968347, 0.30295251574567766, 0.9588590255424506};
    double newinput;
    double inputgain = 0.0001658009778887533;

    fSignal[0] = signal[0];
    double initval = signal[0];

    // Initial state of every section, scaled from the first sample
    for (int i=0; i<=4; i++) {
      for (int j=0; j<=znumor[i]; j++) {
        x[i][j] = initval*initgain[i];
      }
    }

    for (int i = 1; i < len; i++) {
      newinput = signal[i];
      newinput=newinput*inputgain;
      for (int i1 = 0; i1 <= 4; i1++) {
        double sumden = 0;
        double sumnum = 0;
        for (int j = 0; j <= znumor[i1]-1; j++) {
          x[i1][j] = x[i1][j + 1];
          sumden += x[i1][j] * zden[i1][j];
          sumnum += x[i1][j] * znum[i1][j];
        }
        x[i1][znumor[i1]] = newinput - sumden;
        sumnum += x[i1][zdenor[i1]];
        newinput = sumnum;
      }

      if (newinput > 32767.0) {
        fSignal[i] = 32767;
      } else if (newinput < -32768.0) {
        fSignal[i] = -32768;
      } else {
        fSignal[i] = (short)newinput;
      }
    }

    return fSignal;
  }

}
