/*
 * Checks that incoming attribute definitions can stand in for an existing table's attributes, and
 * throws RuntimeException on the first problem. Both collections are first copied without STYLE
 * attributes. They are then compared by count and, for each non-geometry table attribute, against
 * the feature attribute of the same name. In strict mode that feature attribute's type must be
 * equal; otherwise it must pass a widening rule. Under that rule a numeric table column accepts
 * any numeric feature type of equal or lower rank in a shared static map, and a STRING column also
 * accepts numeric, date and boolean values.
 */
package com.zalberio.midev.service.data;

import com.zalberio.midev.feature.AttributeType;
import com.zalberio.midev.feature.IAttributeDefinition;
import com.zalberio.midev.feature.IGeometryAttributeDefinition;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

final public class TabReplaceMetadataValidator {

    /**
     * Rank of each numeric type, where a higher rank can hold a lower one; filled once by the
     * static block and only read afterwards.
     */
    private static final Map<AttributeType, Integer> numericPriorityMap = new HashMap<>();
    static {
        numericPriorityMap.put(AttributeType.BYTE, 1);
        numericPriorityMap.put(AttributeType.SHORT_INTEGER, 2);
        numericPriorityMap.put(AttributeType.INTEGER, 3);
        numericPriorityMap.put(AttributeType.LONG_INTEGER, 4);
        numericPriorityMap.put(AttributeType.FLOAT, 5);
        //DBASE_DECIMAL and DOUBLE will have same priority. Any of them tab can promote to the other.
        numericPriorityMap.put(AttributeType.DOUBLE, 6);
        numericPriorityMap.put(AttributeType.DBASE_DECIMAL, 6);
    }

    /**
     * Lenient comparison, the same as the three-argument form with strictMatch set to false.
     */
    public static void validateAttributeDef(AttributeDefinitionCollection tableAdc, AttributeDefinitionCollection featureAdc) {
        validateAttributeDef(tableAdc, featureAdc, false);
    }

    public static void validateAttributeDef(AttributeDefinitionCollection tableAdc, AttributeDefinitionCollection featureAdc, boolean strictMatch) {
        //clean up tableAdc before comparing with featureAdc
        tableAdc = cleanUpTableAdc(tableAdc);
        // Filtering both sides means a STYLE attribute on either side neither counts toward the
        // size check nor is looked up; the method only reassigns its parameters to the filtered
        // copies.
        featureAdc = cleanUpTableAdc(featureAdc);
        // Geometry attributes still count here, even though the loop below skips them.
        if(tableAdc.size() != featureAdc.size()) {
            throw new RuntimeException("Difference in number of attributes");
        }

        for(IAttributeDefinition tableAD : tableAdc) {
            if(tableAD instanceof IGeometryAttributeDefinition) continue;

            // Lookup is by the table attribute's name, and a name absent from the feature side
            // fails at once.
            IAttributeDefinition featureAD = featureAdc.get(tableAD.getName());
            if(featureAD == null) {
                throw new RuntimeException("Attribute not found: " + tableAD.getName());
            }
            final AttributeType tableAttributeType = tableAD.getDataType(), featureAttributeType = featureAD.getDataType();
            boolean isValidAttrType;
            if(strictMatch) {
                isValidAttrType = tableAttributeType == featureAttributeType;
            } else {
                isValidAttrType = isValidAttributeType(tableAttributeType, featureAttributeType);
            }
            if(!isValidAttrType) {
                final String message = "Attribute type mismatch: name: " + tableAD.getName() + ", expected attribute type: " + tableAttributeType;
                throw new RuntimeException(message);
            }
        }
    }

    private static AttributeDefinitionCollection cleanUpTableAdc(AttributeDefinitionCollection tableAdc) {
        List<IAttributeDefinition> filteredList = tableAdc.toList().stream()
                //Get rid of style attribute
                .filter(attributeDefinition -> attributeDefinition.getDataType() != AttributeType.STYLE)
                .collect(Collectors.toList());
        return new AttributeDefinitionCollection(filteredList);
    }

    private static boolean isValidAttributeType(AttributeType tableAttributeType,  AttributeType featureAttributeType) {
        if(tableAttributeType != featureAttributeType) {
            if(tableAttributeType.isNumeric() && featureAttributeType.isNumeric()) {
                // Example: a table INTEGER (3) with a feature SHORT_INTEGER (2) passes, while a
                // table INTEGER with a feature FLOAT (5) fails; DOUBLE and DBASE_DECIMAL both rank
                // 6, so either accepts the other.
                return numericPriorityMap.get(tableAttributeType) >= numericPriorityMap.get(featureAttributeType);
            } else if(tableAttributeType == AttributeType.STRING && ( featureAttributeType.isNumeric() || featureAttributeType.isDateType() || featureAttributeType == AttributeType.BOOLEAN)) {
                // A STRING column can take the text form of numeric, date and boolean values.
                return true;
            } else {
                // Every other differing pair is rejected, for example a numeric column fed by
                // STRING.
                return false;
            }
        }
        return true;
    }
}
