package com.zalberio.midev.dp.shape.shp;

/**
 * Exception thrown when an invalid magic number is found in a Shape file.
 */
public final class InvalidMagicNumberException extends RuntimeException {
	
	private final int m_magicNumber;
	
	/**
	 * Create an InvalidMagicNumberException.
	 * @param magicNumber The invalid magic number.
	 */
	public InvalidMagicNumberException(int magicNumber) {
		// In ShapeHeader.read, the value is the first header integer, read big-endian, and it
		// appears in the message in decimal.
		super("Invalid magic number in shape file: " + magicNumber);
		m_magicNumber = magicNumber;
	}
	
	/**
	 * Get the invalid magic number.
	 * @return Invalid magic number.
	 */
	public int getMagicNumber() {
		return m_magicNumber;
	}
}
