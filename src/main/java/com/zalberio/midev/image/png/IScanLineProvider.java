/*
 * Row source for PNG encoding, where each fillScanLine call writes the next row as ARGB ints.
 */
package com.zalberio.midev.image.png;

public interface IScanLineProvider {

    int getWidth();

    int getHeight();

    void fillScanLine(final int[] rgbScanLine);
}
