package com.zalberio.midev.service.common.json.mapping.layer.v1;

import java.util.ArrayList;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * The categories of a chart layer, written as a JSON array.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CategoryList")
public class CategoryList extends ArrayList<Category> {

    /**
     * Adds the category to the end of the list.
     * 
     */
    public void addCategory(Category category) {
        // Same as add. Order is kept, and null or duplicate categories are accepted.
        add(category);
    }
}
