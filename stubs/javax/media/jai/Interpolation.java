/*
 * Stand-in for JAI core's javax.media.jai.Interpolation, which no package registry serves: names the
 * interpolation of a scale.
 */
package javax.media.jai;

public class Interpolation
{
    public static final int INTERP_NEAREST = 0;
    public static final int INTERP_BILINEAR = 1;

    private final int m_type;

    private Interpolation(final int type)
    {
        m_type = type;
    }

    public static Interpolation getInstance(final int type)
    {
        // Any type is accepted here; JAI rejects unknown ones.
        return new Interpolation(type);
    }
}
