/*
 * Supplies Russian display labels for the English service-category names handled by the flavour
 * base categories manager.
 */
package com.dortarex.fw.managers;

import com.dortarex.flavor_base.fw.manager.FlavourBaseCategoriesManager;
import com.dortarex.fw.models.ServiceCategory;

import java.util.List;

public class CategoriesManager extends FlavourBaseCategoriesManager {


    /**
     * Passes the category list straight to the base class.
     */
    public CategoriesManager(List<ServiceCategory> categoryArrayList) {
        super(categoryArrayList);
    }

    /**
     * Matching is exact and case-sensitive: Vets gets the clinics label, while vets, an unknown
     * name, null or an empty string all give an empty string.
     */
    @Override
    public String getString(String str) {
        String ret = "";
        if (str == null || str.isEmpty()) {
            ret = "";
        } else if (str.equals("Pharmacies")) {
            ret = "Аптеки";
        } else if (str.equals("Vets")) {
            ret = "Клиники";
        }
        else if (str.equals("Shops")) {
            ret = "Магазины";
        }
        else if (str.equals("Clubs")) {
            ret = "клубы и питомники";
        }
        else if (str.equals("Fashion")) {
            ret = "Модная одежда";
        }
        else if (str.equals("Beauty")) {
            ret = "Салоны красоты";
        }
        else if (str.equals("Training")) {
            ret = "дрессировка";
        }
        else if (str.equals("Dog Walking")) {
            ret = "догвокеры";
        }
        else if (str.equals("Hotels")) {
            ret = "гостиницы";
        }
        else if (str.equals("Cemetery")) {
            ret = "кладбища";
        }
        else if (str.equals("Adoption Center")) {
            ret = "приюты";
        }
        else if (str.equals("Taxi")) {
            ret = "такси";
        }

        return ret;
    }
}
