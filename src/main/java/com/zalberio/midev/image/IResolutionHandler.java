/*
 * Hook that writes an output resolution into image metadata.
 */
package com.zalberio.midev.image;

import javax.imageio.metadata.IIOMetadata;

public interface IResolutionHandler
{
	void setResolution(IIOMetadata iioMetadata);
}
