/*
 * Attribute value made of other attribute values, so lists can nest; the constructor starts an
 * empty list and the getter returns that same list for filling in place.
 */
package com.zalberio.midev.service.common.json.datatypes.v1;

import java.util.ArrayList;
import java.util.List;

public class ListAttributeValue
    extends AttributeValue {

    private List<AttributeValue> m_attributeValue;

    public ListAttributeValue() {
        this.m_attributeValue = new ArrayList<AttributeValue>();
    }

    public List<AttributeValue> getAttributeValue() {
        return this.m_attributeValue;
    }

    public void setAttributeValue(List<AttributeValue> attributeValue) {
        m_attributeValue = attributeValue;
    }

}
