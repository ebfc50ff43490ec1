/*
 * Carries one category's id, name and description as plain values with no checks, for the note
 * module to pass to its listeners.
 */
package com.renvatec.apps.module.note.model;

import com.renvatec.apps.framework.data.model.BaseModel;

/**
 * The category picked in a category list, cast by the note module to its listeners.
 */
public class CategoryModel extends BaseModel {
    /**
     * Stays 0 until setCategoryId is called.
     */
    private int categoryId;
    private String categoryName;
    private String categoryDescription;

    /**
     * Passes null for both the activity and the container layout, so this model holds data only.
     */
    public CategoryModel() {
        super(null, null);
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public void setCategoryDescription(String categoryDescription) {
        this.categoryDescription = categoryDescription;
    }
}
