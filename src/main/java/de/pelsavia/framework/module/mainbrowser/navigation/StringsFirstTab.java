package de.pelsavia.framework.module.mainbrowser.navigation;

import de.pelsavia.framework.utility.BasicClass;
import de.pelsavia.framework.utility.Json;
import de.pelsavia.framework.utility.UtilsMap;
import de.pelsavia.framework.utility.web.UrlParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns the first-tab JSON into parallel lists of title, path, icon and active icon. Index z in
 * each list belongs to the same entry.
 */
public class StringsFirstTab extends BasicClass {

	/**
	 * Errors are only logged, so afterwards the lists may be null or only partly filled.
	 */
	public StringsFirstTab(String daten) {
		try {
			/* convert json-string to map */
			Map<String, String> results = getOrderedNaviValues(new Json()
					.decode(daten));
			/* init the objects */
			array = new String[results.size()];
			titleArray = new ArrayList<String>(results.size());
			pfadeArray = new ArrayList<String>(results.size());
			iconArray = new ArrayList<>(results.size());
			iconArrayActive = new ArrayList<>(results.size());

			/* copy the map into an array */
			int i = 0;
			for (final Object elem : results.values()) {
				array[i] = elem.toString();
				i++;
			}

			copyInArrays();
		} catch (Exception e) {
			getLogger().error(e);
		}

	}

	private ArrayList<String> iconArray;
	private ArrayList<String> iconArrayActive;
	protected ArrayList<String> titleArray = null;
	protected ArrayList<String> pfadeArray = null;
	protected String[] array = null;


	public void copyInArrays() {
		int a;
		int z;

		UrlParser helper = new UrlParser();
		ArrayList<String> file;
		String actualUrl;
		String urlZusammen;
		String icon;
		String iconActive;


		try {
			// An entry without a name or a path is left out, so the lists stay in step.
			for (z = 0; z < array.length; z++) {
				JSONObject myJSONObject = new JSONObject(array[z].toString());
				if (!myJSONObject.has("name") || !myJSONObject.has("path")) {
					continue;
				}
				a = 0;
				while (a < myJSONObject.length()) {
					if ("name".equals(myJSONObject.names().get(a)
							.toString())) {

						String titel = myJSONObject
								.getString("name");
						titleArray.add(titel);

					} else if ("path".equals(myJSONObject.names().get(a)
							.toString())) {

						pfadeArray.add(myJSONObject.getString("path"));

					} else if ("icon_url".equals(myJSONObject.names().get(a).toString())) {
						/* pseudoParsing */
						actualUrl = myJSONObject.getString("icon_url");
						// Both icon URLs go through the same steps: check, split, reassemble,
						// check again.
						actualUrl = helper.pruefeIcon(actualUrl);
						file = helper.zerlegeUrlString(actualUrl);
						urlZusammen = helper.setzeUrlZusammen(file);
						icon = helper.pruefeIcon(urlZusammen);
						iconArray.add(icon);

					} else if ("icon_url_aktiv".equals(myJSONObject.names().get(a).toString())) {

						/* pseudoParsing */
						actualUrl = myJSONObject.getString("icon_url_aktiv");
						actualUrl = helper.pruefeIcon(actualUrl);
						file = helper.zerlegeUrlString(actualUrl);
						urlZusammen = helper.setzeUrlZusammen(file);
						iconActive = helper.pruefeIcon(urlZusammen);
						iconArrayActive.add(iconActive);
					}
					a++;
				}
			}
		} catch (JSONException e) {
			getLogger().error(e);
		} catch (Exception e) {
			getLogger().error(e);
		}
	}


	/**
	 * Gibt ein sortiertes Map<String,String> zurück, welches bereits nach key
	 * aufsteigend geordnet ist. Zudem sind alle Jsonobject bereits in Strings
	 * umgewandelt
	 *
	 * @param pure
	 * @return Ein sortiertes Map
	 */
	public static Map<String, String> getOrderedNaviValues(
			Map<String, Object> pure) {
		// Returns an empty map for null or empty input. Every key of pure must parse as an
		// integer; otherwise Integer.valueOf throws NumberFormatException.
		// Kept in the order of insertion, so the numerically sorted keys stay in that order.
		Map<String, String> parsed = new LinkedHashMap<>();
		if (pure != null && !pure.isEmpty()) {
			/*
			 * this is a shortcut for generating a list which converts the map
			 * to a array and to a list
			 */
			List<String> almostSortedKeys = new ArrayList<>(
					UtilsMap.getMapKeysAsList(pure));

			/* keys are parsed as numbers */
			List<Integer> sortedKeys = new ArrayList<>();

			for (String s : almostSortedKeys) {
				sortedKeys.add(Integer.valueOf(s));

			}

			/* sort the keys */
			Collections.sort(sortedKeys);

			/* fill the sorted result */

			for (Integer res : sortedKeys) {

				// Each value is stored as a JSON string, so the callers can build a JSONObject
				// from it.
				parsed.put(String.valueOf(res), new Json().encode(
						UtilsMap.getMap(String.valueOf(res), pure)).toString());

			}

		}

		return parsed;
	}

	public ArrayList<String> getIconArray() {
		return iconArray;
	}

	public ArrayList<String> getIconArrayActive() {
		return iconArrayActive;
	}

	public ArrayList<String> getTitleArray() {
		return titleArray;
	}
	
	public ArrayList<String> getPfadeArray() {
		return pfadeArray;
	}

}
