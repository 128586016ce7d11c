package com.zalberio.midev.service.common.json;

import com.zalberio.midev.persistence.json.jackson.style.AbstractStyle;
import com.zalberio.midev.service.common.json.mapping.layer.v1.CategoryList;
import com.zalberio.midev.service.common.json.mapping.layer.v1.Distance;
import com.zalberio.midev.service.common.json.mapping.layer.v1.GeometryList;
import com.zalberio.midev.service.common.json.mapping.layer.v1.Interpolator;
import com.zalberio.midev.service.common.json.mapping.layer.v1.LabelSource;
import com.zalberio.midev.service.common.json.mapping.layer.v1.RangeThemeProperties;
import com.zalberio.midev.service.common.json.mapping.style.v1.Style;
import com.zalberio.midev.service.common.json.table.v1.Table;

import java.util.List;

/**
 * Defines various end-to-end assertion methods for the various JSON fields.
 * 
 * <p>
 * This class contains all the assertion methods used by the JSON objects
 * to verify that required fields are present and/or semantically valid.
 * 
 * <p>Note there is no guarantee about the order of verification as objects or fields may be checked,
 * individually or as hierarchies, in any particular order.
 * 
 */
public final class JsonObjectAssertions {

	/**
	 * Prevent default constructor instantiation.
	 */
	private JsonObjectAssertions() {
		
	}
	
    /**
     * Asserts the category list object member of the JSON object for a layer is semantically valid.
     *    
     * @param list the category list.
     */
	public static void assertCategoryList(CategoryList list) {
		// A null list and a list with no entries are both rejected with the same message, so
		// callers cannot tell the two cases apart from the exception.
		if (list == null || list.isEmpty()) {
			throw new InvalidJsonException("No category added in category list for layer");
		}
	}
	
    /**
     * Asserts the geometry list object member of the JSON object for a layer is semantically valid.
     * 
     * @param list the geometry list.
     */
	public static void assertGeometryList(GeometryList list) {
		// As with categories, null and empty are treated alike; a layer needs at least one
		// geometry to pass.
		if (list == null || list.isEmpty()) {
			throw new InvalidJsonException("No geometry added in geometry list for layer");
		}
	}
	
	/**
     * Assert string parameter is valid.
     * 
     * @param paramValue the string parameter value to check
     * @param paramName the name of the parameter (for error message)
     */
	public static void assertString( String paramValue, String paramName)
	{
		// Only null and the empty string fail; a value made of spaces is non-empty and passes. The
		// message says null in both cases.
		if (paramValue == null || paramValue.equalsIgnoreCase(""))
		{
			throw new InvalidJsonException("Parameter can not be null: '" +  paramName + "'");
		}		
	}
	   
	/**
     * Assert Distance parameter is valid.
     * 
     * @param paramValue the distance parameter to check
     * @param paramName the name of the parameter (for error message)
     */
	public static void assertDistance( Distance paramValue, String paramName)
	{
		// A distance whose value is exactly 0.0 is rejected as if it were missing, so zero cannot
		// pass this check; negative values do pass.
		if (paramValue == null || paramValue.getValue() == 0.0)
		{
			throw new InvalidJsonException("Parameter can not be null: '" +  paramName + "'");
		}		
	}
	   
	/**
     * Assert interpolator parameter is valid.
     * 
     * @param paramValue the interpolator parameter to check
     * @param paramName the name of the parameter (for error message)
     */
	public static void assertInterpolator( Interpolator paramValue, String paramName)
	{
		if (paramValue == null)
		{
			throw new InvalidJsonException("Parameter can not be null: '" +  paramName + "'");
		}		
	}
	
	/**
     * Assert Table parameter is valid.
     * 
     * @param paramValue the Table parameter to check
     * @param paramName the name of the parameter (for error message)
     */
	public static void assertTable( Table paramValue, String paramName)
	{
		if (paramValue == null)
		{
			throw new InvalidJsonException("Parameter can not be null: '" +  paramName + "'");
		}		
	}
	
	/**
     * Assert style parameter is valid.
     * 
     * @param paramValue the style parameter to check
     * @param paramName the name of the parameter (for error message)
     */
	public static void assertObject( Style paramValue, String paramName)
	{
		// This is overloaded with the AbstractStyle variant below. Java picks the overload from
		// the static type, so a call with a bare null literal is ambiguous and must be cast.
		if (paramValue == null)
		{
			throw new InvalidJsonException("Parameter can not be null: '" +  paramName + "'");
		}		
	}
	
	/**
     * Assert style class parameter is valid.
     * 
     * @param paramValue the style class parameter to check
     * @param paramName the name of the parameter (for error message)
     */
	public static void assertObject( AbstractStyle paramValue, String paramName)
	{
		if (paramValue == null)
		{
			throw new InvalidJsonException("Parameter can not be null: '" +  paramName + "'");
		}		
	}

	/**
     * Assert RangeTheme Properties parameter is valid.
     * 
     * @param paramValue the Range Theme property parameter to check
     */
	public static void assertRangeThemeProperties( RangeThemeProperties paramValue)
	{
		// Unlike the other checks this one takes no parameter name, so the message is fixed.
		if (paramValue == null)
		{
			throw new InvalidJsonException("RangeThemeProperties can not be null.");
		}		
	}
	
	/**
     * Assert style LabelSource parameter is valid.
     *
     * @param paramValue the style class parameter to be checked
     * @param paramName the name of the parameter (for error message)
     */
	public static void assertLabelSource( List<LabelSource> paramValue, String paramName)
	{
		// An empty label source list fails with the same "can not be null" message as a null one.
		if (paramValue == null || paramValue.isEmpty())
		{
			throw new InvalidJsonException("Parameter can not be null: '" +  paramName + "'");
		}		
	}
	
}
