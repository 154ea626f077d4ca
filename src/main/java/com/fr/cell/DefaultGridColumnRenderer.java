package com.fr.cell;

import com.fr.base.core.BaseCoreUtils;

/**
 * Column header labels A, B, ... Z, AA, AB ...
 */
public class DefaultGridColumnRenderer implements GridCRRenderer {
    public Object getDisplay(int index) {
        return BaseCoreUtils.convertIntToABC(index + 1);
    }
}
