package de.pelsavia.framework.module.mainbrowser.navigation;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

/**
 * @info Wird für den Adapter benötigt um beim Scrollen keine Zwischenwerte
 *       angezeigt zu bekommen.
 * 
 */
public class Holder {

   /**
    * Row cache stored as the row view's tag. It saves repeated lookups while scrolling.
    */
   public static class ViewHolder {
      public View view = null;
      public int position = 0;

      public ImageView image = null;
      public TextView text = null;

      public Switch switcher = null;
      public ImageView button = null;

      public ProgressBar progressBar = null;
      public String url = null;
   }

}
