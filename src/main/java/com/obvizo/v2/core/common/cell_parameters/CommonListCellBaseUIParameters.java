package com.obvizo.v2.core.common.cell_parameters;

import com.obvizo.recyclerindicator.BaseUIParameters;

/**
 * UI parameters of a list cell of a section.
 */
public class CommonListCellBaseUIParameters extends BaseUIParameters {

    public String mSectionId;

    /**
     * Sets the id on this object and returns it, so the call can be chained on creation.
     */
    public CommonListCellBaseUIParameters generateParameters(String sectionId) {
        mSectionId = sectionId;
        return this;
    }
}
