/*
 * Holds the second-tab content given to initContent. A null value, or a value without titles, is
 * still stored, and the problem is only logged.
 */
package de.pelsavia.framework.module.mainbrowser.navigation;

import de.pelsavia.framework.utility.BasicClass;

public class ValuesSecondTab extends BasicClass {

    private StringsSecondTab content = null;


    /**
     * Assigns before checking, so getContent can return null afterwards.
     */
    public void initContent(StringsSecondTab data) {
        content = data;
        if (data == null) {
            getLogger().error("kein Content vorhanden");
        } else if (data.getTitleArray() == null) {
            getLogger().error("kein TitleArray vorhanden");
        }
    }

    public StringsSecondTab getContent() {
        return content;
    }


}
