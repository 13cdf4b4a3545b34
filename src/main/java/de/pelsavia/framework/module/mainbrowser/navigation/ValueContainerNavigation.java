package de.pelsavia.framework.module.mainbrowser.navigation;

import de.pelsavia.framework.utility.BasicClass;

import java.util.ArrayList;

/**
 *
 * Hält die Inhalte der Navigation-Tabs und steuert, welche Tabs aktiv sein
 * sollen.
 *
 */
public class ValueContainerNavigation extends BasicClass {

    /* Felder */

    public static byte tabCounter = 0;
    /**
     * These fields are static and shared by all instances. Each initLists counts them afresh.
     */
    public static boolean shouldFirstTabEnabled = true;
    public static boolean shouldSecondTabEnabled= true;

    private ValuesFirstTab valuesFirstTab = null;
    private ValuesSecondTab valuesSecondTab = null;
    private NavigationController navigationController = null;
    private StringsFirstTab stringsFirstTab = null;
    private StringsSecondTab stringsSecondTab = null;
    private IconsFirstTab iconsFirstTab = null;
    private ArrayList<String> listEpaperEntries;



    /*Konstruktor | Initialisiert und referenziert Navigationcontroller */

    /**
     *
     * @param navigationController
     */
    public ValueContainerNavigation(NavigationController navigationController) {
        this.navigationController = navigationController;

    }

    /**
     * setValuesFirstTab, setValuesSecondTab, setStringsFirstTab and setStringsSecondTab must be
     * called first; a null here throws NullPointerException.
     */
    public void initLists() {

        valuesFirstTab.setContent(stringsFirstTab);
        navigationController.setValuesFirstTab(valuesFirstTab);


        valuesSecondTab.initContent(stringsSecondTab);
        navigationController.setValuesSecondTab(valuesSecondTab);
        setTabControllingFields();
    }

    /**
     * Diese Methode steuert, welche Tabs aktiviert sein sollen. Je nach Bedarf kann nun welche dieser aktiviert sein sollen <br>
     *
     */
    private void setTabControllingFields(){
        getLogger().debug("setTabControllingFields");
        tabCounter = 0;
        shouldFirstTabEnabled = true;
        shouldSecondTabEnabled = true;

        // steuer TabCount by just checks, if the array are null or empty
        if(stringsFirstTab.getTitleArray() == null || stringsFirstTab.getTitleArray().isEmpty()){
            shouldFirstTabEnabled = false;
            getLogger().debug("Kein erster Tab");
        }
        if(stringsSecondTab.getTitleArray() == null || stringsSecondTab.getTitleArray().isEmpty()){
            shouldSecondTabEnabled = false;
            getLogger().debug("Kein zweiter Tab");
        }

        // Example: first tab has titles and second has none. tabCounter becomes 1, on every call
        // of initLists.
        countingEnabledTabs(shouldFirstTabEnabled);
        countingEnabledTabs(shouldSecondTabEnabled);
        getLogger().debug("Es sollen "+tabCounter+" Tabs vorhanden sein");




    }

    /**
     * Counts one more tab for each enabled one.
     */
    private void countingEnabledTabs(boolean shouldControl) {
       if (shouldControl == true) {
           tabCounter++;
       }

    }



    public void setValuesFirstTab(ValuesFirstTab list) {
        valuesFirstTab = list;
    }

    public void setValuesSecondTab(ValuesSecondTab listTab2) {
        valuesSecondTab = listTab2;
    }

    public StringsFirstTab getStringsFirstTab() {
        return stringsFirstTab;
    }

    public void setStringsFirstTab(StringsFirstTab stringsFirstTab) {
        this.stringsFirstTab = stringsFirstTab;
    }

    public StringsSecondTab getStringsSecondTab() {
        return stringsSecondTab;
    }

    public void setStringsSecondTab(StringsSecondTab stringsSecondTab) {
        this.stringsSecondTab = stringsSecondTab;
    }

    public IconsFirstTab getIconsFirstTab() {
        return iconsFirstTab;
    }

    public void setIconsFirstTab(IconsFirstTab iconsFirstTab) {
        this.iconsFirstTab = iconsFirstTab;
    }

}
