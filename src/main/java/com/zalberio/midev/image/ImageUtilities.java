/*
 * Static helpers that convert between AWT image types, read images through ImageIO, and write them
 * through ImageWriters with a MIME type and resolution. They also wait for an image to finish
 * loading and build JAI parameter blocks for scaling and for dropping alpha.
 */
package com.zalberio.midev.image;

import com.zalberio.midev.graphics.RasterInterpolationMode;
import com.zalberio.midev.image.spi.ImageWriterParam;
import com.zalberio.midev.image.spi.ImageWriters;
import com.zalberio.midev.util.ArgumentValidator;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.RenderedImage;
import java.awt.image.WritableRaster;
import java.awt.image.renderable.ParameterBlock;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.imageio.ImageIO;
import javax.media.jai.Interpolation;
import javax.media.jai.JAI;

public final class ImageUtilities
{
	private static final Toolkit TOOLKIT = Toolkit.getDefaultToolkit();
	private static final int[] RGB_BANDS = new int[]{0, 1, 2};
	
	private ImageUtilities()
	{
	}
	
	public static BufferedImage toBufferedImage(
		final Image image,
		final int imageType)
	{
		if (image instanceof BufferedImage)
		{
			final BufferedImage bufferedImage = (BufferedImage)image;
			// Only an exact type match is returned as it is. Any other image is redrawn into a new
			// image of the requested type.
			if (bufferedImage.getType() == imageType)
			{
				return bufferedImage;
			}
		}
		
		// Sizes are read with no observer, so an image that is still loading may report -1, which
		// the BufferedImage constructor rejects.
		final int width = image.getWidth(null);
		final int height = image.getHeight(null);
		final BufferedImage bufferedImage = new BufferedImage(width, height, imageType);
		
		final Graphics2D g2d = (Graphics2D)bufferedImage.getGraphics();
		try
		{
			g2d.drawImage(image, 0, 0, null);
		}
		finally
		{
			// Disposing in finally releases the graphics context even if drawing throws.
			g2d.dispose();
		}
		
		return bufferedImage;
	}

	public static RenderedImage read(final File file)
		throws IOException
	{
		return ImageIO.read(file);
	}

	public static RenderedImage read(final InputStream is)
		throws IOException
	{
		return ImageIO.read(is);
	}

	public static byte[] toByteArray(
		final RenderedImage image,
		final String mimeType)
	{
		final ImageWriterParam param = new ImageWriterParam(mimeType);
		return ImageWriters.toByteArray(param, image);
	}

	public static void write(
		final RenderedImage image,
		final OutputStream out,
		final String mimeType,
		final int resolution)
	{
		final ImageWriterParam param = new ImageWriterParam(mimeType, resolution);
		ImageWriters.write(param, image, out);
	}

	public static Image waitForImage(final Image image)
	{
		// A new tracker for each call keeps concurrent waits from sharing flags.
		if (new ImageTracker(TOOLKIT).waitForImage(image))
		{
			return image;
		}

		throw new RuntimeException("Unable to load image.");
	}
	
	public static BufferedImage toBufferedImage(final RenderedImage renderedImage)
	{
		ArgumentValidator.assertNotNullReference("renderedImage", renderedImage);
		
		if (renderedImage instanceof BufferedImage)
		{
			return (BufferedImage)renderedImage;
		}

		final ColorModel cm = renderedImage.getColorModel();
		// copyData(null) copies the whole image into a new raster, which is then paired with the
		// source color model and its premultiplied state.
		final WritableRaster wRaster = renderedImage.copyData(null);
		final boolean isRasterPremultiplied = cm.isAlphaPremultiplied();
		return new BufferedImage(cm, wRaster, isRasterPremultiplied, null);
	}	
	
	public static ParameterBlock createScaleParameterBlock(
		final double scaleX,
		final double scaleY,
		final RasterInterpolationMode rasterInterpolationMode,
		final RenderedImage image)
	{
		// A null mode falls back to nearest neighbour. Every other mode gets bilinear.
		final int type = (rasterInterpolationMode == RasterInterpolationMode.NEAREST 
			|| rasterInterpolationMode == null)
				? Interpolation.INTERP_NEAREST
				: Interpolation.INTERP_BILINEAR;
		
		final Interpolation interpolation = Interpolation.getInstance(type);	
				
        final ParameterBlock pb = new ParameterBlock();
        pb.addSource(image);
		// The order matches JAI's Scale operation: x and y scale as floats, then x and y
		// translation of zero, then the interpolation.
		pb.add((float)scaleX);
		pb.add((float)scaleY);
        pb.add(0f);
        pb.add(0f);
        pb.add(interpolation);
        return pb;
	}
	
	/**
	 * @param image RenderedImage that potentially has an alpha channel in it.
	 * @return If the image has an alpha channel, returns a RenderedImage that lacks the alpha channel, using
	 * BandSelect. If the image lacks the alpha channel, returns the same image.
	 */
	public static RenderedImage stripAlpha(RenderedImage image)
	{
        if (image.getColorModel().hasAlpha())
        {
        	final ParameterBlock params = new ParameterBlock();
            params.addSource(image);
            // Images with a single color component keep band 0 only. All other images keep the
            // first three bands, which drops any band after them, such as alpha.
            params.add(image.getColorModel().getNumColorComponents() == 1 ? new int[]{0} : RGB_BANDS);
            image = JAI.create("BandSelect", params);
        }
        
        return image;
	}
	
	public static String getImageType(final String type)
	{
        // Returns the part after the first slash, so image/png gives png. A string with no slash
        // throws ArrayIndexOutOfBoundsException.
        return type.split("/")[1];
	}
}
