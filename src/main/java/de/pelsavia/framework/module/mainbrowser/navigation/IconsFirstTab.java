/*
 * Holds two lists of icons for the first navigation tab, a normal list and an active list, which
 * are either passed in ready-made or downloaded. The controller's first-tab strings supply the
 * icon paths. Each path is appended to the base domain with scheme, fetched and turned into a
 * Drawable, and the finished list replaces the stored one. Downloads run one after another on the
 * calling thread, so the constructor that takes a NavigationController returns only after every
 * icon has been fetched.
 */
package de.pelsavia.framework.module.mainbrowser.navigation;

import android.graphics.drawable.Drawable;

import de.pelsavia.framework.utility.BaseClass;
import de.pelsavia.framework.utility.BasicClass;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

public class IconsFirstTab extends BasicClass {

   private ArrayList<Drawable> drawableList = null;
   private ArrayList<Drawable> drawableListActive = null;

   /**
    * Konstruktor für das erste Tab.
    * 
    * 
    */
   public IconsFirstTab(NavigationController navcont) {
      // Loads the normal icons first and the active icons second. If the controller or its
      // first-tab strings are null, both lists stay null and only errors are logged.
      initDrawable(navcont);
      initDrawableActive(navcont);
   }
   
   /**
    * simple constructor with already loaded drawables
    * 
    */
   public IconsFirstTab(ArrayList<Drawable> drawableList, ArrayList<Drawable> drawableListActive) {
      setDrawableList(drawableList);
      setDrawableListActive(drawableListActive);
   }

   /**
    * Initialize
    * 
    * 
    * @param navcont
    */
   public void initDrawable(NavigationController navcont) {
      if (navcont == null || navcont.getStringsFirstTab() == null) {
         this.getLogger().error("Fehler beim Initialisieren der Drawables für TabOne");
      } else {
         this.loadDrawable(navcont.getStringsFirstTab().getIconArray());
      }

   }

   /**
    * 
    * @info Initialize for active elements
    * 
    * @param navcont
    */
   public void initDrawableActive(NavigationController navcont) {
      if (navcont == null || navcont.getStringsFirstTab() == null) {
         this.getLogger().error("Fehler beim Initialisieren der Drawables für TabOne");
      } else {
         this.loadDrawableActive(navcont.getStringsFirstTab().getIconArrayActive());
      }

   }

   /**
    * Builds a new list with one entry per name, so index i of the result belongs to name i, and a
    * failed download leaves null at that index. The stored list is replaced only after all
    * downloads finish, and it stays unchanged when the name list is null.
    */
   private void loadDrawableActive(ArrayList<String> iconArrayActive) {
      if (iconArrayActive == null) {
         this.getLogger().error("Fehler beim Initialisieren der Drawables loadDrawableActive");
      } else {
         ArrayList<Drawable> temp = new ArrayList<Drawable>();

         for (Object object : iconArrayActive) {
            // The name is appended without a separator, so a name such as /img/a.png gives the
            // base domain followed by /img/a.png.
            temp.add(this.getDrawableFromNet(BaseClass.getInstance().getBaseDomainWithScheme() + object.toString()));
         }

         this.setDrawableListActive(temp);
      }

   }

   /**
    * 
    * @param listIconName
    */
   private void loadDrawable(ArrayList<String> listIconName) {
      if (listIconName == null) {
         this.getLogger().error("Fehler beim Initialisieren der Drawables loadDrawable");
      } else {
         ArrayList<Drawable> temp = new ArrayList<Drawable>();

         // Uses the same per-name download as for the active icons, which keeps index i tied to
         // name i.
         for (Object object : listIconName) {
            temp.add(this.getDrawableFromNet(BaseClass.getInstance().getBaseDomainWithScheme() + object.toString()));
         }

         this.setDrawableList(temp);
      }

   }

   /**
    * Returns null when the URL is empty or any step fails. Errors such as a malformed URL or a
    * failed connection are logged at info level and are not rethrown.
    */
   private Drawable getDrawableFromNet(String url) {
      Drawable temp = null;

      if (url.isEmpty()) {
         this.getLogger().error("Fehler beim Download der Drawables");
      } else {
         InputStream is = null;

         try {
            URL urlO = new URL(url);
            is = (InputStream) urlO.getContent();
            temp = Drawable.createFromStream(is, "drawable");
         } catch (Exception e) {
            this.getLogger().info(e);
         } finally {
            // The stream is closed whether or not decoding succeeded. A failed close is logged and
            // does not change the result.
            try {
               if(is != null)
                  is.close();
            } catch (IOException e) {
               this.getLogger().error(e);
            }
         }
      }

      return temp;
   }

   public ArrayList<Drawable> getDrawableList() {
      return drawableList;
   }

   public void setDrawableList(ArrayList<Drawable> drawableList) {
      this.drawableList = drawableList;
   }

   public ArrayList<Drawable> getDrawableListActive() {
      return drawableListActive;
   }

   public void setDrawableListActive(ArrayList<Drawable> drawableListActive) {
      this.drawableListActive = drawableListActive;
   }

}
