/*
 * Plain holder for one row of the verification ways list: the item type chooses the row kind, and
 * the string fields are filled by whoever builds the list.
 */
package com.meituan.epassport.manage.customerv2.model;

/**
 * A row of the list of verification ways: a group title (item type 1) or a way (2).
 */
public class VerificationAdapterInfo {
    /**
     * Nothing in this class checks the value against 1 or 2, so any int can be set.
     */
    private int itemType;
    private String findCategoryMode;
    private String findCategoryModeName;
    private String findCategoryName;
    private String findCategoryHint;

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public String getFindCategoryMode() {
        return findCategoryMode;
    }

    public void setFindCategoryMode(String findCategoryMode) {
        this.findCategoryMode = findCategoryMode;
    }

    public String getFindCategoryModeName() {
        return findCategoryModeName;
    }

    public void setFindCategoryModeName(String findCategoryModeName) {
        this.findCategoryModeName = findCategoryModeName;
    }

    public void setFindCategoryName(String findCategoryName) {
        this.findCategoryName = findCategoryName;
    }

    public String getFindCategoryHint() {
        return findCategoryHint;
    }

    public void setFindCategoryHint(String findCategoryHint) {
        this.findCategoryHint = findCategoryHint;
    }
}
