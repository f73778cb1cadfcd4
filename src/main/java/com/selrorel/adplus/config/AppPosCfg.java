/*
 * Settings for one app position: a free-form parameter map and its ad slots in config order.
 * getPositionList returns the live list, and lookups read null while no params map is set.
 */
package com.selrorel.adplus.config;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AppPosCfg {
    private Map<String, Object> params;
    private List<AdPosition> positionList = new ArrayList<>();

    public void setParams(Map<String, Object> params) {
        this.params = params;
    }

    public void addPosition(AdPosition position) {
        positionList.add(position);
    }

    public List<AdPosition> getPositionList() {
        return positionList;
    }

    public Object getParamValue(String key) {
        return params != null ? params.get(key) : null;
    }
}
