/*
 * Collects the overflow menu's titles and paths from JSON and then appends native entries to the
 * titles only. For valid JSON, the entries are taken in ascending numeric key order, entries
 * missing a name or a path are dropped, and titles are converted from HTML to plain text. The
 * locate, rating and settings entries are added according to config flags, and the version entry
 * is always added, so the title list is never empty and is usually longer than the path list.
 * OverflowClass reads both lists by position and recognises the native rows by their text.
 */
package de.pelsavia.framework.module.mainbrowser.navigation;

import android.content.Context;
import android.text.Html;

import de.pelsavia.framework.core.config.FcmsProperties;
import de.pelsavia.framework.utility.BasicClass;
import de.pelsavia.framework.utility.BuildInfo;
import de.pelsavia.framework.utility.Json;
import de.pelsavia.framework.utility.device.Device;
import de.pelsavia.framework.utility.web.UrlParser;
import de.pelsavia.webapp.oon.R;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ValuesOverflow extends BasicClass {

	public ValuesOverflow(String daten, Context context) {

		this.context = context;
		boolean dataIsValid;
		dataIsValid = UrlParser.isValidJSON(daten);

		// For invalid JSON, title and path keep their empty field initial values and only the
		// native entries are added.
		if(dataIsValid) {
		/* convert json-string to map */
			Map<String, String> results = StringsFirstTab
					.getOrderedNaviValues(new Json().decode(daten));

            // Fresh lists replace the field initial values; titleArray and pathArray hold the raw
            // strings until they are copied over.
            title = new ArrayList<String>();
			path = new ArrayList<String>();
			array = new String[results.size()];
			titleArray = new ArrayList<String>(results.size());
			pathArray = new ArrayList<String>(results.size());

			/* copy the map into an array */
			int i = 0;
			for (final Object elem : results.values()) {
				array[i] = elem.toString();
				i++;
			}
			copyInArrays();

			for (String s : titleArray) {
				/* Html.fromHTML transforms an html-string into a char-sequenze */
				title.add(Html.fromHtml(s).toString());
			}
			for (String s : pathArray) {
				path.add(s);
			}
		}
		// Runs for valid and invalid data alike, after the JSON entries, so native rows always
		// follow the content rows.
		setNativeLinks();
	}

	private void setNativeLinks(){

		putLocate();
		putRating();
		putSettings();
		putVersionName();
	}

	/**
	 * The try wraps each entry; keys other than name and path are ignored. An entry without a name
	 * or a path is left out, so titles and paths stay in step.
	 */
	public void copyInArrays() {

		for (int z = 0; z < array.length; z++) {
			try {
				JSONObject myJSONObject = new JSONObject(array[z].toString());
				if (!myJSONObject.has("name") || !myJSONObject.has("path")) {
					continue;
				}
				int a = 0;
				while (a < myJSONObject.length()) {
					if ("name".equals(myJSONObject.names().get(a).toString())) {

						String titel = myJSONObject
								.getString("name");
						titleArray.add(titel);

					} else if ("path".equals(myJSONObject.names().get(a).toString())) {

						pathArray.add(myJSONObject.getString("path"));

					}
					a++;
				}
			} catch (JSONException e) {
				getLogger().panic(e);
			} catch (Exception e) {
				getLogger().panic(e);
			}

		}
	}

	private void putLocate(){
		if(FcmsProperties.getInstance().getBool("overflow.locate")){
			// A smartphone needs overflow.locateSmartphone; any other device needs
			// overflow.locateTablet.
			if(Device.getInstance().isSmartphone() && FcmsProperties.getInstance().getBool("overflow.locateSmartphone"))
			title.add(FcmsProperties.getInstance().getString("overflow.locateTitle"));
			else if(!Device.getInstance().isSmartphone() && FcmsProperties.getInstance().getBool("overflow.locateTablet")) {
				title.add(FcmsProperties.getInstance().getString("overflow.locateTitle"));
			}
		}
	}

	private void putRating(){
		if(FcmsProperties.getInstance().getBool("overflow.rating"))
			title.add(context.getResources().getString(R.string.rating));

	}

	private void putSettings(){
		if(FcmsProperties.getInstance().getBool("overflow.settings"))
			title.add(context.getResources().getString(R.string.settings));

	}

	private void putVersionName() {
	 	// Example: the version string plus a space plus the build's version name; OverflowClass
	 	// disables the row whose text contains that name.
	 	title.add(context.getResources().getString(R.string.version) + " " +
				BuildInfo.getVersionName(context));
	}

	public ArrayList<String> getTitle() {
		return title;
	}

	public void setTitle(ArrayList<String> title) {
		this.title = title;
	}

	public ArrayList<String> getPath() {
		return path;
	}

	public void setPath(ArrayList<String> path) {
		this.path = path;
	}

	private ArrayList<String> title = new ArrayList<>();
	private ArrayList<String> path = new ArrayList<>();
	public Context getContext(){
		return context;
	}
	/**
	 * array, titleArray and pathArray are set only for valid JSON, and copyInArrays relies on all
	 * three.
	 */
	private Context context = null;
	private String[] array = null;
	private ArrayList<String> titleArray = null;
	private ArrayList<String> pathArray = null;
}
