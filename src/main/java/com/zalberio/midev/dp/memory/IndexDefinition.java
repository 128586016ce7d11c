package com.zalberio.midev.dp.memory;

import com.zalberio.midev.util.OrderByDirection;

import java.util.Arrays;

/**
 * Represents the definition of an index within the memory table.
 */
class IndexDefinition {

    /**
     * Array of attribute indices which this index applies to.
     */
    private final int[] m_indices;

    /**
     * Order associated with each attribute index.
     */
    private final OrderByDirection[] m_sortOrders;

    /**
     * Constructor.
     * @param indice attribute index which this index definition is applied to
     * @param sortOrder sort order associated with this
     */
    IndexDefinition(int indice, OrderByDirection sortOrder) {
        // Only single-attribute definitions are built here, but holding arrays lets equals and
        // hashCode compare by content.
        m_indices = new int[]{indice};
        m_sortOrders = new OrderByDirection[]{sortOrder};
    }

    /**
     * Getter for the attribute indices.
     * @return array of attribute indices
     */
    int[] getIndex() {
        // This is the internal array, so writing to it changes this definition and its hash code.
        return m_indices;
    }

    /**
     * Getter for the sort order directions.
     * @return array of sort directions
     */
    OrderByDirection[] getSortOrder() {
        return m_sortOrders;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        IndexDefinition that = (IndexDefinition) o;

        // Arrays.equals compares element by element; equals on the arrays themselves would compare
        // identity and make identical definitions unequal.
        if (!Arrays.equals(m_indices, that.m_indices)) {
            return false;
        }
        if (!Arrays.equals(m_sortOrders, that.m_sortOrders)) {
            return false;
        }

        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode() {
        int result = Arrays.hashCode(m_indices);
        // Both arrays feed the hash, just as equals compares both, so equal definitions always
        // hash alike.
        result = 31 * result + Arrays.hashCode(m_sortOrders);
        return result;
    }
}
