/*
 * Enumerates two raster interpolation choices: NEAREST and BILINEAR.
 */
package com.zalberio.midev.graphics;

public enum RasterInterpolationMode
{
  NEAREST,
  BILINEAR;
}
