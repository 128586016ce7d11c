package com.zalberio.midev.graphics;

import java.awt.Color;

/**
 * Default values and constants for raster images.
 */
public final class RasterConstants
{
  /** If no contrast is specified, this is the default. */
  public static final int DEFAULT_CONTRAST = 50;

  /** If no brightness is specified, this is the default. */
  public static final int DEFAULT_BRIGHTNESS = 50;

  /** If no grayscale is specified, this is the default. */
  public static final boolean DEFAULT_GRAYSCALE = false;
  
  /** If no transparency toggle is specified, this is the default. */
  public static final boolean DEFAULT_TRANSPARENCY_TOGGLE = true;

  /** If no transparency shade is specified, this is the default. */
  public static final Color DEFAULT_TRANSPARENCY = Color.WHITE;

  /** If no grid transparency shade is specified, this is the default. */
  public static final Color DEFAULT_GRID_TRANSPARENCY = Color.BLACK;

  /** Default opacity; 1.0 is fully opaque. */
  public static final float DEFAULT_OPACITY = 1.0f;

  /** Size of kernel for bilinear interpolation of images */
  public static final int BILINEAR_KERNEL_SIZE = 1;

  /**
   * Like the other defaults here, this is a compile-time constant, so other classes inline its
   * value and must be recompiled when it changes.
   */
  public static final boolean DEFAULT_ENABLE_ALPHA = true;

  // private to make class non-instantiatable
  private RasterConstants() {}
}
