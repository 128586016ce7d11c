package com.zalberio.midev.graphics;

import com.zalberio.midev.io.FileUtilities;

import java.awt.Color;
import java.awt.RenderingHints;
import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.IndexColorModel;
import java.awt.image.PackedColorModel;
import java.awt.image.RenderedImage;
import java.awt.image.SampleModel;
import java.awt.image.WritableRaster;
import java.awt.image.renderable.ParameterBlock;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;
import javax.media.jai.ImageLayout;
import javax.media.jai.JAI;
import javax.media.jai.LookupTableJAI;
import javax.media.jai.RasterFactory;
import javax.media.jai.RenderedOp;
import javax.media.jai.iterator.RectIterFactory;
import javax.media.jai.iterator.WritableRectIter;

import org.apache.commons.io.IOUtils;

/**
 * Utility methods for working with JAI classes.
 */

public final class JaiUtils
{
  /**
   * 1.0 is fully opaque, alpha 255; applyTransparency compares against it exactly.
   */
  private static final double DEFAULT_TRANSLUCENCY = 1.0;

  // private constructor; this class should not be instantiated
  private JaiUtils() {}
  
  /**
   * Adds an alpha band to an Image.  This is useful for providing support
   * for uniform opacity changes.
   * @param image the image
   * @param alpha alpha for the image, used across the entire image
   * @return rendered image with an alpha band.
   */
  public static RenderedImage addAlphaBand(RenderedImage image, byte alpha)
  {
    int imageWidth = image.getWidth();
    int imageHeight = image.getHeight();

    // color model for alpha band
    ColorSpace alphaColorSpace =
      ColorSpace.getInstance(ColorSpace.CS_GRAY);
    ComponentColorModel alphaColorModel =
      new ComponentColorModel(alphaColorSpace,
                              false,  // no alpha
                              false,  // not alpha premultiplied
                              Transparency.OPAQUE,
                              DataBuffer.TYPE_BYTE);

    // create alpha band
    ParameterBlock pb = new ParameterBlock();
    pb.add((float) imageWidth);
    pb.add((float) imageHeight);
    // Constant takes width and height as floats and one value per band; the single Byte gives a
    // single alpha band.
    pb.add(new Byte[] { new Byte(alpha) });
    ImageLayout imageLayout = new ImageLayout();
    imageLayout.setColorModel(alphaColorModel);
    imageLayout.setMinX(image.getMinX());  // align with the source image
    imageLayout.setMinY(image.getMinY());
    RenderingHints hints = new RenderingHints(JAI.KEY_IMAGE_LAYOUT, imageLayout);

    RenderedOp opacityBand = JAI.create("Constant", pb, hints);

    // band merge
    ColorSpace colorSpace =
      ColorSpace.getInstance(ColorSpace.CS_sRGB);
    ComponentColorModel colorModel =
      new ComponentColorModel(colorSpace,
                              true,  // has alpha
                              false,  // not alpha premultiplied
                              Transparency.TRANSLUCENT,
                              DataBuffer.TYPE_BYTE);

    pb = new ParameterBlock();
    pb.addSource(image);
    // Source bands come first and the alpha band last, matching the sRGB-with-alpha color model,
    // which expects three color bands followed by alpha.
    pb.addSource(opacityBand);
    imageLayout = new ImageLayout();
    imageLayout.setColorModel(colorModel);
    hints = new RenderingHints(JAI.KEY_IMAGE_LAYOUT, imageLayout);

    return JAI.create("BandMerge", pb, hints);
  }
  
  /**
   * Converts to opaque 8-bit sRGB through ColorConvert, with a sample model of the image's width
   * and height; any alpha band of the source is not kept.
   */
  public static RenderedImage toRgb(RenderedImage image)
  {
    int imageWidth = image.getWidth();
    int imageHeight = image.getHeight();

    ColorSpace colorSpace =
      ColorSpace.getInstance(ColorSpace.CS_sRGB);
    ColorModel colorModel =
      new ComponentColorModel(colorSpace, false, false,
                              Transparency.OPAQUE, DataBuffer.TYPE_BYTE);

    SampleModel sampleModel = colorModel.createCompatibleSampleModel(imageWidth, imageHeight);

    ImageLayout imageLayout = new ImageLayout();
    imageLayout.setSampleModel(sampleModel);
    RenderingHints hints = new RenderingHints(JAI.KEY_IMAGE_LAYOUT, imageLayout);

    ParameterBlock pb = new ParameterBlock();
    pb.addSource(image);
    pb.add(colorModel);

    return JAI.create("ColorConvert", pb, hints);
  }
  
  /**
   * Loads an image given a url.
   *
   * @param url url of raster image to load
   *
   * @return standard JAI rendered image
   *
   * @exception MalformedURLException malformed url specified
   * @exception IOException unable to read image from specified url
   */
  public static RenderedImage loadRaster(String url)
      throws IOException
  {
    URL theUrl;

    RenderedImage image = null;
    // The extension is the text after the last dot, lower-cased. A url without a dot yields the
    // whole url, which then takes the Image I/O path.
    String extension = url.substring(url.lastIndexOf('.') + 1).toLowerCase();

    if ("tiff".equals(extension) || "tif".equals(extension))
    {
      // TIFF goes through the JAI fileload and url operations; every other extension goes through
      // Image I/O.
      if (url.startsWith("file:"))
      {
        // special case: JAI fileload op doesn't like "file:" prefix
        image = JAI.create("fileload", filePath(url));
      }
      else
      {
        theUrl = new URL(url);
        image = JAI.create("url", theUrl);
      }
    }
    else  // regular Image I/O
    {
      InputStream is = null;
      if (url.startsWith("file:"))
      {
        is = new FileInputStream(FileUtilities.getActualFile(new File(filePath(url))));
      }
      else
      {
        theUrl = new URL(url);
        is = theUrl.openStream();
      }
      ImageInputStream imageInputStream = null;
      try
      {
        imageInputStream = ImageIO.createImageInputStream(is);
  
        // jp2 files are read with the reader registered for "jpeg2000";
        // everything else uses the readers found for the stream
        Iterator<ImageReader> imageReaders;
        if ("jp2".equals(extension))
          imageReaders = ImageIO.getImageReadersByFormatName("jpeg2000");
        else
          imageReaders = ImageIO.getImageReaders(imageInputStream);
  
        if (!imageReaders.hasNext())
          throw new IOException("No image reader for " + url);
        // Only the first reader is used, and only image 0 is read.
        ImageReader imageReader = imageReaders.next();
        try
        {
          imageReader.setInput(imageInputStream);
          image = imageReader.readAsRenderedImage(0, null);
        }
        finally
        {
          // The reader is disposed before the streams are closed in the outer finally.
          imageReader.dispose();
        }
      }
      finally
      {
        IOUtils.closeQuietly(is);
        if (imageInputStream != null)
        {
          imageInputStream.close();
        }
      }
    }

    return image;
  }

  // the path a "file:" url names: "file:///C:/maps/x.tif" names C:/maps/x.tif,
  // "file:/maps/x.tif" and "file:///maps/x.tif" name /maps/x.tif
  private static String filePath(String url)
  {
    // "file:" is five characters. With no slash after the prefix, as in file:maps/x.tif, the
    // result is the relative path maps/x.tif.
    return url.substring(5).replaceFirst("^/+(?=[A-Za-z]:)", "").replaceFirst("^/+", "/");
  }

  public static RenderedImage RgbToGrayscale(RenderedImage image)
  {
    RenderedImage alphaBand = null;
    if (image.getColorModel().hasAlpha())
    {
      // split off alpha channel;
      alphaBand = JAI.create("BandSelect", image, new int[]{ 3 });
      image = JAI.create("BandSelect", image, new int[]{ 0, 1, 2 });
    }

    // combine into a 3-band gray image
    double[][] matrix =
    {
      {0.299, 0.587, 0.114, 0.0},  // R
      {0.299, 0.587, 0.114, 0.0},  // G
      {0.299, 0.587, 0.114, 0.0}   // B
    };
    // The fourth matrix column is a constant offset, 0 here. The weights sum to 1, so white stays
    // 255, and 255,0,0 becomes about 76 in all three bands.
    image = JAI.create("BandCombine", image, matrix);

    // add back alpha channel if required
    if (alphaBand != null)
    {
      // The result is three equal gray bands followed by alpha, the same band count as the input.
      image = JAI.create("BandMerge", image, alphaBand);
    }
    return image;
  }

  public static RenderedImage applyBrightnessAndContrast(int brightness,
                                                         int contrast,
                                                         RenderedImage image)
  {
    // validate
    brightness = (int) clip(brightness, 0, 100, RasterConstants.DEFAULT_BRIGHTNESS);
    contrast = (int) clip(contrast, 0, 100, RasterConstants.DEFAULT_CONTRAST);

    // shortcut for brightness==50 (no change) && contrast==50 (no change)
    if (brightness==RasterConstants.DEFAULT_BRIGHTNESS && contrast==RasterConstants.DEFAULT_CONTRAST)
    {
      return image;
    }


    /* brightness controls the y-intercept of the linear intensity curve;
       a range of brightness from 0-100 gives a y-intercept from -256 to 256.
     */
    double translation = ((brightness - 50) * 256) / 50;

    /* contrast controls the slope of the curve through its angle to the
       x axis; the contrast range 0-100 is mapped to an angle of 0 to about
       pi/2 radians, and the slope is tan(angle).
     */
    double slope = Math.tan(contrast * 0.0157079);
    double newVal = translation;

    // create and populate a look up table for the color bands.  there's a
    // different operation for each different ColorModel.
    ColorModel colorModel = image.getColorModel();
    LookupTableJAI lut;

    // PackedColorModel images are not handled directly; reformat them first.
    if (colorModel instanceof PackedColorModel)
    {
      image = JAI.create("Format", image);
      colorModel = image.getColorModel();
    }

    if (colorModel instanceof IndexColorModel)
    { // indexed colormap
      IndexColorModel indexColorModel = (IndexColorModel) colorModel;

      // extract RGB values from the palette;
      byte[] r = new byte[indexColorModel.getMapSize()];
      byte[] g = new byte[indexColorModel.getMapSize()];
      byte[] b = new byte[indexColorModel.getMapSize()];
      byte[] a = indexColorModel.hasAlpha() ? new byte[indexColorModel.getMapSize()] : null;
      indexColorModel.getReds(r);
      indexColorModel.getGreens(g);
      indexColorModel.getBlues(b);
      if (indexColorModel.hasAlpha())
        indexColorModel.getAlphas(a);

      // lutData maps each input intensity (0-255) to a point on the line
      // starting at the translation (the y-intercept), clamped to 0-255.
      byte lutData[] = new byte[256];
      // Entry i is about translation + i*slope, built by repeated addition and truncated by the
      // int cast. With brightness 60 and contrast 50, entry i is roughly i+51, clamped at 255.
      for (int i = 0; i < lutData.length; i++)
      {
        lutData[i] = (byte) Math.max(Math.min((int)newVal,255),0);
        // step along the line by the slope from the contrast/tan() calculation
        newVal += slope;
      }

      // map each palette entry through the lookup table
      for (int i = 0; i < indexColorModel.getMapSize(); i++)
      {
        // Only the palette changes; pixel indices stay as they are, and the alpha entries are
        // carried over unchanged.
        r[i] = lutData[r[i] & 0xff];
        g[i] = lutData[g[i] & 0xff];
        b[i] = lutData[b[i] & 0xff];
      }

      IndexColorModel newColorModel = null;
      if (indexColorModel.hasAlpha())
      {
        newColorModel = new IndexColorModel(indexColorModel.getPixelSize(),
                                            indexColorModel.getMapSize(),
                                            r, g, b, a);
      }
      else // opaque
      {
        newColorModel = new IndexColorModel(indexColorModel.getPixelSize(),
                                            indexColorModel.getMapSize(),
                                            r, g, b);
      }
      // One byte band of palette indices, sized to the image; the new palette keeps the original
      // pixel size and map size.
      SampleModel newSampleModel =
        RasterFactory.createBandedSampleModel(DataBuffer.TYPE_BYTE, image.getWidth(),
                                              image.getHeight(), 1);
      ImageLayout imageLayout = new ImageLayout();
      imageLayout.setColorModel(newColorModel);
      imageLayout.setSampleModel(newSampleModel);
      RenderingHints hints = new RenderingHints(JAI.KEY_IMAGE_LAYOUT, imageLayout);

      // the actual change of the data is done in the format operation
      ParameterBlock pb = new ParameterBlock();
      pb.addSource(image);
      pb.add(DataBuffer.TYPE_BYTE);  // 8-bits per band
      image = JAI.create("format", pb, hints);
    }
    else if (colorModel instanceof ComponentColorModel)
    { // each band has a separate color model
      if (image.getColorModel().hasAlpha())
      { // have alpha channel
        byte lutData[][] = new byte[4][];
        for (int i=0; i<4; i++)
          lutData[i] = new byte[256];

        for (int i=0; i<256; i++)
        {
          byte val = (byte) Math.max(Math.min((int)newVal,255),0);
          lutData[0][i] = val;
          lutData[1][i] = val;
          lutData[2][i] = val;
          newVal += slope;
        }
        // Band 3 gets an identity table, so opacity is not changed by brightness or contrast. This
        // relies on exactly four bands with alpha last.
        for (int i=0; i<256; i++)
          lutData[3][i] = (byte) i;
        lut = new LookupTableJAI(lutData);
      }
      else // opaque, don't waste time on alpha channel
      {
        byte lutData[] = new byte[256];
        for (int i = 0; i < lutData.length; i++)
        {
          lutData[i] = (byte) Math.max(Math.min((int)newVal,255),0);
          newVal += slope;
        }
        // This single-band table is applied to every band of the source.
        lut = new LookupTableJAI(lutData);
      }

      // The component branch returns here; the indexed branch reaches the return at the end.
      return JAI.create("lookup", image, lut);
    }
    else
    {
      throw new UnsupportedOperationException("Unknown ColorModel: " +
                                              colorModel);
    }

    return image;
  }

  public static RenderedImage applyGrayscale(RenderedImage image)
  {
    ColorModel colorModel = image.getColorModel();
    if (colorModel.getColorSpace() == ColorSpace.getInstance(ColorSpace.CS_GRAY))
    {
      // already grayscale; nothing to do.
      return image;
    }
    else if (colorModel instanceof PackedColorModel)
    {
      image = JAI.create("Format", image);
      colorModel = image.getColorModel();
      // fall through into next if statement
    }

    if (colorModel instanceof IndexColorModel)
    { // indexed colormap
      IndexColorModel indexColorModel = (IndexColorModel) image.getColorModel();
      // extract RGB values from the palette;
      byte[] r = new byte[indexColorModel.getMapSize()];
      byte[] g = new byte[indexColorModel.getMapSize()];
      byte[] b = new byte[indexColorModel.getMapSize()];
      byte[] a = indexColorModel.hasAlpha() ? new byte[indexColorModel.getMapSize()] : null;
      indexColorModel.getReds(r);
      indexColorModel.getGreens(g);
      indexColorModel.getBlues(b);
      if (a != null)
      {
        indexColorModel.getAlphas(a);
      }

      byte grey;
      int len = indexColorModel.getMapSize();
      for (int i = 0; i < len; i++)
      {
        // 0.299(r)+0.587(g)+0.114(b)
        grey = (byte)(0.299 * (r[i] & 0xff)
            + 0.587 * (g[i] & 0xff)
            + 0.114 * (b[i] & 0xff));
        r[i] = grey;
        g[i] = grey;
        b[i] = grey;
      }

      IndexColorModel newIndexColorModel;
      if (colorModel.hasAlpha())
      {
        newIndexColorModel = new IndexColorModel(indexColorModel.
                                                 getPixelSize(),
                                                 indexColorModel.getMapSize(),
                                                 r, g, b, a);
      }
      else
      {
        newIndexColorModel = new IndexColorModel(indexColorModel.
                                                 getPixelSize(),
                                                 indexColorModel.getMapSize(),
                                                 r, g, b);

      }

      SampleModel newSampleModel = RasterFactory.
                                   createBandedSampleModel(DataBuffer.
          TYPE_BYTE, image.getWidth(),
          image.getHeight(), 1);

      ImageLayout imageLayout = new ImageLayout();
      imageLayout.setColorModel(newIndexColorModel);
      imageLayout.setSampleModel(newSampleModel);
      RenderingHints hints = new RenderingHints(JAI.KEY_IMAGE_LAYOUT,
                                                imageLayout);

      // the actual change of the data is done in the format operation
      ParameterBlock pb = new ParameterBlock();
      pb.addSource(image);
      pb.add(DataBuffer.TYPE_BYTE); // 8-bits per band
      image = JAI.create("format", pb, hints);
    }
    else if (colorModel instanceof ComponentColorModel)
    {
      // convert non-sRGB images to RGB before combining the bands
      if (! colorModel.getColorSpace().isCS_sRGB())
      {
        // toRgb uses an opaque color model, so any alpha band is dropped here.
        image = toRgb(image);
      }
      image = RgbToGrayscale(image);
    }
    else
    {
      throw new UnsupportedOperationException("Unknown ColorModel: " +colorModel);
    }
    return image;
  }

  public static RenderedImage applyTransparency(RenderedImage image,
                                                double translucency,
                                                Color transparentColor)
  {
    // Exact comparison: only translucency of exactly 1.0 with no transparent color skips the work,
    // and then the same image object is returned.
    if (translucency == DEFAULT_TRANSLUCENCY &&
        transparentColor == null)
    {
      return image;
    }

    // alpha value (0-255) for the requested translucency
    int nTranslucency = (int)Math.min(255, Math.max(0, 255 * translucency));

    ColorModel colorModel = image.getColorModel();

    // PackedColorModel images are not handled directly; reformat them first.
    if (colorModel instanceof PackedColorModel)
    {
      image = JAI.create("Format", image);
      colorModel = image.getColorModel();
    }

    if (colorModel instanceof IndexColorModel)
    { // indexed colormap
      IndexColorModel indexColorModel = (IndexColorModel) image.getColorModel();

      // extract RGB values from the palette;
      byte[] r = new byte[indexColorModel.getMapSize()];
      byte[] g = new byte[indexColorModel.getMapSize()];
      byte[] b = new byte[indexColorModel.getMapSize()];
      byte[] origA = new byte[indexColorModel.getMapSize()];
      indexColorModel.getReds(r);
      indexColorModel.getGreens(g);
      indexColorModel.getBlues(b);
      indexColorModel.getAlphas(origA);

      byte[] newA = new byte[indexColorModel.getMapSize()];
      for (int i=0; i<newA.length; i++)
      {
	// set alpha to the translucency value unless the entry is already fully transparent
	newA[i] = (origA[i]==0) ? (byte)0 : (byte)nTranslucency;
      }

      if (transparentColor != null)
      {
        byte red = (byte)transparentColor.getRed();
        byte green = (byte) transparentColor.getGreen();
        byte blue = (byte) transparentColor.getBlue();
        boolean exactMatch = false;

        // find original transparent color and make it transparent

        int len = indexColorModel.getMapSize();
        // Both sides are compared as signed bytes, so 200 still matches a palette value of 200.
        // Only the first exact match is cleared, even if the palette repeats the color.
        for (int i = 0; i < len; i++)
        {
          if (r[i] == red && g[i] == green && b[i] == blue)
          {
            newA[i] = (byte)0;
            exactMatch = true;  // found it; break out of loop
            break;
          }
        }

        if (!exactMatch) // look for palette colors that are close
        {
          // Retries with each component one lower. The arithmetic is on bytes, so a component of 0
          // becomes 255. Again only the first matching entry becomes transparent.
          red--;
          green--;
          blue--;

          len = indexColorModel.getMapSize();
          for (int i = 0; i < len; i++)
          {
            if (r[i] == red && g[i] == green && b[i] == blue)
            {
              newA[i] = (byte)0;
              break;  // break out of loop
            }
          }
        }
      }

      IndexColorModel newImageColorModel = new IndexColorModel(indexColorModel.
          getPixelSize(),
          indexColorModel.getMapSize(),
          r, g, b, newA);

      SampleModel newImageSampleModel = RasterFactory.
                                        createBandedSampleModel(DataBuffer.
          TYPE_BYTE, image.
          getWidth(),
          image.getHeight(), 1);

      ImageLayout imageLayout = new ImageLayout();
      imageLayout.setColorModel(newImageColorModel);
      imageLayout.setSampleModel(newImageSampleModel);
      RenderingHints hints = new RenderingHints(JAI.KEY_IMAGE_LAYOUT,
                                                imageLayout);

      // the actual change of the data is done in the format operation
      ParameterBlock pb = new ParameterBlock();
      pb.addSource(image);
      pb.add(DataBuffer.TYPE_BYTE); // 8-bits per band
      image = JAI.create("format", pb, hints);
    }
    else if (colorModel instanceof ComponentColorModel)
    { // each band has a separate color model
      // convert non-sRGB images to RGB so the transparent color can be
      // compared against the red, green and blue bands
      if (! image.getColorModel().getColorSpace().isCS_sRGB())
      {
        image = toRgb(image);
        colorModel = image.getColorModel();
      }

      boolean hasAlpha = false;
      if (! colorModel.hasAlpha())
      {
        // Without an alpha band, the uniform translucency is applied here as a constant band. The
        // loop below then changes alpha only where the transparent color matches.
        image = addAlphaBand(image, (byte) nTranslucency);
      }
      else
      {
        hasAlpha = true;
      }

      if (transparentColor != null || translucency != DEFAULT_TRANSLUCENCY)
      {
        // MIN_VALUE never equals an 8-bit sample, and the color test is also guarded by the null
        // check.
        int red = Integer.MIN_VALUE;
        int green = Integer.MIN_VALUE;
        int blue = Integer.MIN_VALUE;
        if (transparentColor != null)
        {
          red = transparentColor.getRed();
          green = transparentColor.getGreen();
          blue = transparentColor.getBlue();
        }

        // iterate over the image, applying the translucency to an existing
        // alpha band and clearing the alpha of the transparent color
        WritableRaster wr = image.copyData(null);

        WritableRectIter i = RectIterFactory.createWritable(wr, wr.getBounds());
        // Four samples per pixel: by this point the image has three sRGB bands plus one alpha
        // band, either its own or the one added above.
        int[] pixel = new int[4]; // RGBA
        final int ALPHA_INDEX = 3;

        while (!i.finishedLines())
        {
          i.startPixels();  // start of the current line
          while (!i.finishedPixels())
          {
            pixel = i.getPixel(pixel);
            // An existing alpha is replaced by nTranslucency, not scaled, and fully transparent
            // pixels stay at 0. The color test below reads the same pixel values from before this
            // update, so a matching color always ends at alpha 0.
            if (hasAlpha && nTranslucency != 255 && pixel[ALPHA_INDEX] != 0)
              i.setSample(ALPHA_INDEX, nTranslucency);
            if (transparentColor != null &&
                pixel[0] == red && pixel[1] == green && pixel[2] == blue)
              i.setSample(ALPHA_INDEX, 0);

            i.nextPixel();  // go to next pixel
          }
          i.nextLine(); // go to next line
        }

        // The child raster is rebased to origin 0,0 and keeps only bands 0-3, because a
        // BufferedImage needs a raster whose minimum x and y are 0; an image with a nonzero origin
        // would otherwise be rejected.
        wr = RasterFactory.createWritableChild(wr, wr.getMinX(), wr.getMinY(),
                                               wr.getWidth(), wr.getHeight(),
                                               0, 0, new int[] {0, 1, 2, 3});

        image = new BufferedImage(image.getColorModel(),
                                  wr, false, null);
      }
    }
    else
    {
      throw new UnsupportedOperationException("Unknown ColorModel: " +
                                              colorModel);
    }

    return image;
  }

  private static double clip(double input, double min, double max, double defaultValue)
  {
    // Example: clip(150, 0, 100, 50) returns 100, and clip(NaN, 0, 100, 50) returns 50.
    if (Double.isInfinite(input) || Double.isNaN(input))
    {
      return defaultValue;
    }
    if (input < min)
    {
      return min;
    }
    else if (input > max)
    {
      return max;
    }
    else
    {
      return input;
    }
  }
}
