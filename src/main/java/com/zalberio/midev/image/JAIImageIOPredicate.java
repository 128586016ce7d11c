/*
 * Guava predicate that accepts an ImageWriter only when its class's package name does not start
 * with com.sun.media.imageioimpl, so writers from that package can be filtered out.
 */
package com.zalberio.midev.image;

import com.google.common.base.Predicate;

import javax.imageio.ImageWriter;

public final class JAIImageIOPredicate implements Predicate<ImageWriter>
{
	public static final JAIImageIOPredicate INSTANCE = new JAIImageIOPredicate();

	@Override
	public boolean apply(final ImageWriter imageWriter)
	{
        final Class<? extends ImageWriter> imageWriterClass = imageWriter.getClass();
        final Package aPackage = imageWriterClass.getPackage();
        final String packageName = aPackage.getName();
        return !packageName.startsWith("com.sun.media.imageioimpl");
	}
}
