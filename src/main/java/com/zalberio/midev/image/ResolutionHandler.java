/*
 * Writes a DPI setting into image metadata as millimetre pixel sizes, merged through the standard
 * tree. A null DPI leaves the metadata untouched.
 */
package com.zalberio.midev.image;

import javax.imageio.metadata.IIOInvalidTreeException;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;

public final class ResolutionHandler implements IResolutionHandler
{
	private static final float MM_PER_INCH = 25.4f;
	private final Integer m_dpi;
	
	public ResolutionHandler()
	{
		this(null);
	}
	
	public ResolutionHandler(final Integer dpi)
	{
		m_dpi = dpi;
	}
	
	@Override
	public void setResolution(final IIOMetadata iioMetadata)
	{
		if (m_dpi == null) { return; }
		
		// At 300 dpi this gives 25.4 / 300 ≈ 0.0847 mm per pixel, used for both axes. A dpi of 0
		// gives Infinity.
		float mmPerPixel = MM_PER_INCH / m_dpi;

		// Pixel sizes are given in the standard (format-neutral) metadata format.
		final IIOMetadataNode root = new IIOMetadataNode("javax_imageio_1.0");
		
		final IIOMetadataNode horizontalPixelSizeNode = new IIOMetadataNode("HorizontalPixelSize");
		horizontalPixelSizeNode.setAttribute("value", Float.toString(mmPerPixel));

		final IIOMetadataNode verticalPixelSizeNode = new IIOMetadataNode("VerticalPixelSize");
		verticalPixelSizeNode.setAttribute("value", Float.toString(mmPerPixel));

		final IIOMetadataNode dimensionNode = new IIOMetadataNode("Dimension");
		dimensionNode.appendChild(horizontalPixelSizeNode);
		dimensionNode.appendChild(verticalPixelSizeNode);

		root.appendChild(dimensionNode);
		
		try
		{
			// The node is merged into the writer's existing metadata, and an invalid tree is
			// rethrown as an unchecked exception.
			iioMetadata.mergeTree("javax_imageio_1.0", root);
		}
		catch (final IIOInvalidTreeException e)
		{
			throw new RuntimeException(e);
		}		
	}
}
