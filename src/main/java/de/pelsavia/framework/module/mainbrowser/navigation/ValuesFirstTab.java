/*
 * Holds the first-tab content, which stays null until setContent is called, as initLists does.
 */
package de.pelsavia.framework.module.mainbrowser.navigation;

import de.pelsavia.framework.utility.BasicClass;

public class ValuesFirstTab extends BasicClass {
    private StringsFirstTab content = null;

    public ValuesFirstTab() {
    }

    public StringsFirstTab getContent() {
        return content;
    }

    public void setContent(StringsFirstTab content) {
        this.content = content;
    }
}
