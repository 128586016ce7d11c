/*
 * Stand-in for JAI core's javax.media.jai.LookupTableJAI, which no package registry serves: a byte lookup
 * table, one for all bands or one per band.
 */
package javax.media.jai;

public class LookupTableJAI
{
    private final byte[][] m_data;

    public LookupTableJAI(final byte[] data)
    {
        m_data = new byte[][] { data };
    }

    public LookupTableJAI(final byte[][] data)
    {
        m_data = data;
    }

    int lookup(final int band, final int value)
    {
        return m_data[m_data.length == 1 ? 0 : band][value] & 0xFF;
    }
}
