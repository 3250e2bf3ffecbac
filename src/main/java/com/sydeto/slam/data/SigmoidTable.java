/*
 * Precomputes 256 sigmoid values scaled to 0..255 once at class load. Index 127 gives 127, and
 * MID_VALUE, read at 128, is 131.
 */
package com.sydeto.slam.data;

/**
 * <pre>
 *     desc  :  s曲线查找表   y=1/(1+e^(k*(127-x)))  k=0.0625
 * </pre>
 */
public class SigmoidTable {
    public static final int MID_VALUE;
    public static int[] table;

    static {
        table = new int[256];
        double k = 0.0625;
        for (int i = 0; i < 256; i++) {
            float sigmoid = (float) (1.0 / (1 + Math.exp(k * (127 - i))));
            table[i] = (int) (sigmoid * 255);
        }
        MID_VALUE = table[128];
    }

}
