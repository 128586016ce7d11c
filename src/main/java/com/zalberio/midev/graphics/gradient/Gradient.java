package com.zalberio.midev.graphics.gradient;

/**
 * An object whose fill color is not simply a solid color. This interface indicates the type of gradient.
 */
public interface Gradient {
    /**
     * Valid gradient types.
     */
    enum Type {
        /**
         * Each gradient class reports exactly one of these from getType.
         */
        LINEAR, RADIAL
    }

    /**
     * Returns the gradient type.
     * @return the gradient type.
     */
    Type getType();
}
