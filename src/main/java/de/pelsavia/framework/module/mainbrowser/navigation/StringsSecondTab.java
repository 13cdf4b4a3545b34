package de.pelsavia.framework.module.mainbrowser.navigation;

import de.pelsavia.framework.utility.BasicClass;
import de.pelsavia.framework.utility.Json;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Same input format as StringsFirstTab, but it keeps only titles and paths.
 */
public class StringsSecondTab extends BasicClass {

    /**
     * Errors are only logged. A null or empty titleArray later makes ValueContainerNavigation
     * disable the second tab.
     */
    public StringsSecondTab(String daten) {
        try{
            /* convert json-string to map */
            Map<String, String> results = StringsFirstTab
                    .getOrderedNaviValues(new Json().decode(daten));
			/* init the objects */
            array = new String[results.size()];
            titleArray = new ArrayList<String>(results.size());
            pfadeArray = new ArrayList<String>(results.size());

            /* copy the map into an array */
            int i = 0;
            for (final Object elem : results.values()) {
                array[i] = elem.toString();
                i++;
            }
            copyInArrays();
        }catch(Exception e){
            getLogger().error(e);
        }

    }

    protected ArrayList<String> titleArray = null;
    protected ArrayList<String> pfadeArray = null;
    protected String[] array = null;


    public void copyInArrays() {

        // The try wraps each entry, so a failing entry is logged and the following entries are
        // still parsed. An entry without a name or a path is left out, so titles and paths stay
        // in step.
        for (int z = 0; z < array.length; z++) {
            JSONObject myJSONObject;
            try {
                myJSONObject = new JSONObject(array[z].toString());
                if (!myJSONObject.has("name") || !myJSONObject.has("path")) {
                    continue;
                }
                for (int a = 0; a < myJSONObject.length(); a++) {
                    // Keys other than name and path are ignored.
                    if ("name".equals(myJSONObject.names().get(a)
                            .toString())) {

                        String titel = myJSONObject
                                .getString("name");
                        titleArray.add(titel);

                    } else if ("path".equals(myJSONObject
                            .names().get(a).toString())) {

                        pfadeArray.add(myJSONObject.getString("path"));

                    }

                }
            } catch (JSONException e) {
                getLogger().error(e);
            } catch (Exception e) {
                getLogger().error(e);
            }

        }
    }


    public ArrayList<String> getTitleArray() {
        return titleArray;
    }

    public ArrayList<String> getPfadeArray() {
        return pfadeArray;
    }

}
