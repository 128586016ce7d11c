/*
 * Checks the static validators of JsonObjectAssertions. Each one accepts a minimal valid value and
 * throws InvalidJsonException for null or empty input. The two tests mirror each other, with one
 * accepted case and one or two refused cases per validator, and assertRefused turns "no exception"
 * into a failure.
 */
package com.zalberio.midev.service.common.json;

import static org.junit.Assert.fail;

import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.zalberio.midev.persistence.json.jackson.geometry.AbstractGeometry;
import com.zalberio.midev.persistence.json.jackson.style.AbstractStyle;
import com.zalberio.midev.service.common.json.mapping.layer.v1.Category;
import com.zalberio.midev.service.common.json.mapping.layer.v1.CategoryList;
import com.zalberio.midev.service.common.json.mapping.layer.v1.Distance;
import com.zalberio.midev.service.common.json.mapping.layer.v1.GeometryList;
import com.zalberio.midev.service.common.json.mapping.layer.v1.IDWInterpolator;
import com.zalberio.midev.service.common.json.mapping.layer.v1.LabelSource;
import com.zalberio.midev.service.common.json.mapping.layer.v1.NamedLabelSource;
import com.zalberio.midev.service.common.json.mapping.layer.v1.RangeThemeProperties;
import com.zalberio.midev.service.common.json.mapping.style.v1.NamedStyle;
import com.zalberio.midev.service.common.json.table.v1.NamedTable;

import java.util.Collections;

import org.junit.Test;

public class JsonObjectAssertionsTest
{
    /**
     * Only InvalidJsonException counts as a refusal; the AssertionError from fail is not caught,
     * and any other exception propagates and fails the test.
     */
    private static void assertRefused(final Runnable assertion)
    {
        try
        {
            assertion.run();
            fail("accepted");
        }
        catch (final InvalidJsonException expected)
        {
            // refused
        }
    }

    @Test
    public void acceptsValidValues()
    {
        final CategoryList categories = new CategoryList();
        // One default Category is enough; an empty list is refused, so at least one entry is
        // required.
        categories.addCategory(new Category());
        JsonObjectAssertions.assertCategoryList(categories);
        final GeometryList geometries = new GeometryList();
        geometries.add(new AbstractGeometry());
        JsonObjectAssertions.assertGeometryList(geometries);
        JsonObjectAssertions.assertString("a", "name");
        final Distance distance = new Distance();
        // A Distance passes once its value is set; a fresh Distance without one is refused.
        distance.setValue(2.0);
        JsonObjectAssertions.assertDistance(distance, "zoom");
        JsonObjectAssertions.assertInterpolator(new IDWInterpolator(), "interpolator");
        JsonObjectAssertions.assertTable(new NamedTable(), "table");
        JsonObjectAssertions.assertObject(new NamedStyle(), "style");
        // A style wrapping an empty JSON object still passes; only null is refused.
        JsonObjectAssertions.assertObject(new AbstractStyle(JsonNodeFactory.instance.objectNode()), "style");
        JsonObjectAssertions.assertRangeThemeProperties(new RangeThemeProperties());
        // A one-element list passes; an empty list is refused like null.
        JsonObjectAssertions.assertLabelSource(Collections.<LabelSource>singletonList(new NamedLabelSource()), "labelSource");
    }

    @Test
    public void refusesEachInvalidValue()
    {
        assertRefused(() -> JsonObjectAssertions.assertCategoryList(null));
        assertRefused(() -> JsonObjectAssertions.assertCategoryList(new CategoryList()));
        assertRefused(() -> JsonObjectAssertions.assertGeometryList(null));
        assertRefused(() -> JsonObjectAssertions.assertGeometryList(new GeometryList()));
        assertRefused(() -> JsonObjectAssertions.assertString(null, "name"));
        // The empty string is refused as well as null.
        assertRefused(() -> JsonObjectAssertions.assertString("", "name"));
        assertRefused(() -> JsonObjectAssertions.assertDistance(null, "zoom"));
        assertRefused(() -> JsonObjectAssertions.assertDistance(new Distance(), "zoom"));
        assertRefused(() -> JsonObjectAssertions.assertInterpolator(null, "interpolator"));
        assertRefused(() -> JsonObjectAssertions.assertTable(null, "table"));
        // The casts select which assertObject overload receives the null; without them the call
        // would be ambiguous.
        assertRefused(() -> JsonObjectAssertions.assertObject((NamedStyle) null, "style"));
        assertRefused(() -> JsonObjectAssertions.assertObject((AbstractStyle) null, "style"));
        assertRefused(() -> JsonObjectAssertions.assertRangeThemeProperties(null));
        assertRefused(() -> JsonObjectAssertions.assertLabelSource(null, "labelSource"));
        assertRefused(() -> JsonObjectAssertions.assertLabelSource(Collections.<LabelSource>emptyList(), "labelSource"));
    }
}
