/*
 * A category a Service can belong to, with a display name and a code. As a BaseWoofModel, two
 * categories match by id, which List.contains and indexOf rely on through equals.
 */
package com.dortarex.fw.models;

import com.dortarex.fw.caches.ServiceCategoryCache;
import com.dortarex.fw.caches.WoofCache;
import com.dortarex.fw.models.abs.BaseWoofModel;

public class ServiceCategory extends BaseWoofModel {

    private String name;
    private String code;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    @Override
    public WoofCache getInstanceOfCache() {
        return ServiceCategoryCache.getInstance();
    }
}
