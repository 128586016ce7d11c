/*
 * An iterator that also holds a resource, so it can be used in try-with-resources.
 */
package com.zalberio.midev.dp.shape.util;

import java.io.Closeable;
import java.util.Iterator;

public interface ICloseableIterator<E> extends Iterator<E>, Closeable {
}
