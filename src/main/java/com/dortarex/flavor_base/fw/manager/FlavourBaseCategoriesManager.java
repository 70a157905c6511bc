/*
 * Looks up service categories by code or by id in a list copied at construction, and keeps a
 * current category that callers set and read. The code constants are compared with
 * ServiceCategory.getCode(). TAXI and GETT hold the same code, so both find the same category.
 * Subclasses supply the localized text for a code.
 */
package com.dortarex.flavor_base.fw.manager;

import com.dortarex.fw.models.ServiceCategory;

import java.util.ArrayList;
import java.util.List;

public abstract class FlavourBaseCategoriesManager {
    public static final String HOTEL = "Hotels";
    public static final String PHARMACY = "Pharmacies";
    public static final String VET = "Vets";
    public static final String SHOP = "Shops";
    public static final String BEAUTY = "Beauty";
    public static final String DOG_WALKING = "Dog Walking";
    public static final String SHELTER = "Adoption Center";
    public static final String CEMETERY = "Cemetery";
    public static final String FASHION = "Fashion";
    public static final String TRAINING = "Training";
    public static final String TAXI = "Taxi";
    public static final String CLUB = "Clubs";
    public static final String GETT = "Taxi";
    public static final String CAFFE = "Caffe";
    public static final String PROFESSIONAL_SCHOOL = "Professional School";
    public static final String ALTERNATIVE_MEDICINE = "Alternative Medicine";
    public static final String OTHER = "Other";


    /**
     * A copy of the constructor's list, so later changes to the caller's list do not affect
     * lookups.
     */
    private final ArrayList<ServiceCategory> categoryArrayList;
    /**
     * Set to true in the constructor, so every constructed instance reports itself as initialized.
     */
    private boolean isInit = false;
    private ServiceCategory currentCategory = null;


    public FlavourBaseCategoriesManager(List<ServiceCategory> categoryArrayList) {
        isInit = true;
        this.categoryArrayList = new ArrayList<>(categoryArrayList);
    }


    /**
     * Looks up the category id by its code, ignoring case (e.g. DOG_WALKING - "Dog Walking").
     * @return the id, or -1 if no category matches
     */
    public long getNum(String name) {
        for (ServiceCategory serviceCategory : categoryArrayList) {
            // Case-insensitive, so "dog walking" matches the code "Dog Walking". The first match
            // in list order wins.
            if (serviceCategory.getCode().toLowerCase().equals(name.toLowerCase())) {
                return serviceCategory.getId();
            }
        }

        return -1;
    }

    /**
     * Returns the name of the first category whose id equals num, or an empty string when none
     * matches.
     */
    public String getName(long num) {
        for (ServiceCategory serviceCategory : categoryArrayList) {
            if (serviceCategory.getId().equals(num)) {
                return serviceCategory.getName();
            }
        }

        return "";
    }

    public ServiceCategory getCategory(long num) {
        for (ServiceCategory serviceCategory : categoryArrayList) {
            if (serviceCategory.getId().equals(num)) {
                return serviceCategory;
            }
        }

        // Null when no category has this id.
        return null;
    }

    public ServiceCategory getCategory(String name) {
        for (ServiceCategory serviceCategory : categoryArrayList) {
            // Unlike getNum, this match is case-sensitive.
            if (serviceCategory.getCode().equals(name)) {
                return serviceCategory;
            }
        }

        return null;
    }

    public void setCurrentCategory(ServiceCategory currentCategory) {
        this.currentCategory = currentCategory;
    }

    public boolean isInit() {
        return isInit;
    }

    public ServiceCategory getCurrentCategory() {
        return currentCategory;
    }

    /**
     * @return the localized text for the given category code
     */
    public abstract String getString(String categoryCode);

    /**
     * The category must be non-null; its code is passed to the subclass lookup.
     */
    public String getString(ServiceCategory category) {
        return getString(category.getCode());
    }
}
