/*
 * Supplies list rows for one of two navigation tabs and takes the row count from the
 * NavigationController's title strings for that tab. ListViewEntry inflates and fills the rows,
 * and each row gets a ListViewOnClickListener bound to the controller's activity. The holder of
 * every newly inflated row is also kept in items, which getItems exposes.
 */
package de.pelsavia.framework.module.mainbrowser.navigation;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import de.pelsavia.framework.module.mainbrowser.view.MainBrowserActivity;
import de.pelsavia.framework.core.Logger;

import java.util.ArrayList;

/**
 * 
 * @info Adapter der für eine Listview zuständig ist
 * 
 */
public class Adapter extends BaseAdapter implements ListAdapter {

   private ArrayList<Holder.ViewHolder> items = null;
   private ListView.ListViewType type = null;

   private NavigationController navigationsController = null;

   /**
    * With a null controller or a null type, all fields stay null and only a panic is logged.
    */
   public Adapter(NavigationController navCont, ListView.ListViewType type) {
      if (navCont == null || type == null) {
         getLogger().panic("Fehler bei Adapter-Initialisierung.");
      } else {
         this.type = type;
         this.items = new ArrayList<Holder.ViewHolder>();

         this.navigationsController = navCont;
         getLogger().debug("es wird ein Adapter für " + type.name() + " angelegt.");
      }

   }

   @Override
   public int getCount() {
      int value = 0;

      // Any tab type other than TAB_ONE or TAB_TWO yields a count of 0, so the list shows no rows.
      switch (this.type) {
      case TAB_ONE: {
         value = this.navigationsController.getStringsFirstTab().titleArray.size();
         break;
      }

      case TAB_TWO: {
         value = this.navigationsController.getStringsSecondTab().titleArray.size();
         break;
      }

      default:
         getLogger().panic("konnte nicht die Anzahl der Listeinträge ermitteln, gebe 0 zurück");
      }

      return value;
   }

   /**
    * Looks up items by position, where items holds the holders in the order their views were first
    * inflated.
    */
   @Override
   public Holder.ViewHolder getItem(int position) {
      return this.items.get(position);
   }

   @Override
   public long getItemId(int position) {
      return position;
   }

   @Override
   public View getView(int position, View convertView, ViewGroup parent) {
      View result = null;

      if (parent == null) {
         getLogger().panic("parent war null - Abbruch.");
      } else {
         Holder.ViewHolder holder = null;

         // A new view stores its holder as its tag, so a recycled convertView gives the holder
         // back. The position is recorded only when the holder is created, and only new holders
         // are added to items.
         if (convertView == null) {
            holder = new Holder.ViewHolder();
            holder.view = ListViewEntry.doInflate(parent.getContext(), parent, type);
            holder.view.setTag(holder);
            holder.position = (int) this.getItemId(position);
            this.items.add(holder);
         } else {
            holder = (Holder.ViewHolder) convertView.getTag();
         }

         // Runs for new and recycled rows alike, so the row content and its click listener always
         // follow the current position.
         ListViewEntry.initComponents(this.navigationsController, holder, type, position);
         holder.view.setOnClickListener(new ListViewOnClickListener((MainBrowserActivity) this.navigationsController.getAct(),
               holder, this.type));

         result = holder.view;
      }

      return result;
   }

   private Logger getLogger() {
      return Logger.getLogger(this);
   }

   public ArrayList<Holder.ViewHolder> getItems() {
      return this.items;
   }

}
