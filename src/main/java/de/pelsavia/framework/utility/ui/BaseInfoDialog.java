package de.pelsavia.framework.utility.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import de.pelsavia.framework.module.ereader.data.EpaperLoader;
import de.pelsavia.framework.module.mainbrowser.utilities.MainBrowserJavaScriptInterface;
import de.pelsavia.framework.utility.BasicClass;
import de.pelsavia.framework.utility.DateConverter;
import de.pelsavia.framework.utility.ICallback;
import de.pelsavia.framework.utility.NumberUtils;
import de.pelsavia.framework.utility.UtilsMap;
import de.pelsavia.framework.utility.device.Device;

import java.util.List;
import java.util.Map;

/**
 * Abstrakte Basisklasse für die Info-Dialoge zu einem ePaper.
 * Die Klasse stellt Bausteine bereit, um diese Dialoge möglichst konsistent darzustellen.
 * <p>
 * Der Context, aus dem der Dialog geöffnet wird, wird via Konstruktor bereitgestellt.
 */
public abstract class BaseInfoDialog extends BasicClass implements ICallback {

   /** Benötigter Context für das Erzeugen des Dialogs */
   private Context context = null;

   /** Eigentliche Referenz auf den Dialog selbst */
   private AlertDialog dialog = null;

   /** Wurzel-View des Dialog-Layouts, die alle Anzeigeelemente beinhaltet */
   private View dialogRootView = null;

   /** Id des ePapers, das in diesem Dialog angezeigt wird */
   private String epaperId = "";

   /** Mögliches Hintergrundbild in den Designeinstellungen */
   private Bitmap background = null;

   /** Mögliches Hintergrundgradient in den Designeinstellungen */
   private Bitmap gradient = null;

   /** Name des ePapers */
   private TextView version = null;

   /** Größe (Download) und Erscheinungsdatum des ePapers */
   private TextView dataSize = null;

   /**
    * Page number handed unchanged to triggerEventOpenEpaper when the ePaper is opened.
    */
   protected int initPage;


   /**
    * Konstruiert einen neuen Dialog mit dem Context und der zugehörigen ePaperId, die in den Dialog hinein geladen werden soll
    * @param context Als Haupt-Context, von dem aus der Dialog geöffnet wird.
    * @param epaperId Das ePaper, dessen Daten angezeigt werden sollen
    * @param page Seite, mit der das ePaper geöffnet werden soll
    */
   public BaseInfoDialog(Context context, String epaperId, int page ){
	   this.context = context;
	   this.epaperId = epaperId;
	   this.initPage = page;
	   
   }

   /**
    * Erstellt und öffnet den Dialog in voller Bildschirmgröße.
    */
   protected void showDialog(){

	   // dialogRootView must already be set, usually through inflateDialogLayout, because it
	   // becomes the whole dialog content.
	   AlertDialog.Builder dialogBuilder = new AlertDialog.Builder( this.getContext() );
	   
	   // The back key does not close the dialog; it closes only through dismiss,
	   // abortEpaperOpening or openEpaper.
	   dialogBuilder.setCancelable(false);
	   this.dialog = dialogBuilder.create();

	   // Copying the current window attributes first means only width and height change and
	   // everything else stays as the window had it.
	   WindowManager.LayoutParams windowAttribute = new WindowManager.LayoutParams();
	   windowAttribute.copyFrom(dialog.getWindow().getAttributes());
	   windowAttribute.width = WindowManager.LayoutParams.MATCH_PARENT;
	   windowAttribute.height = WindowManager.LayoutParams.MATCH_PARENT;

	   // AlertDialog installs its own content on the first show, so size and content view are set
	   // after show to keep them from being replaced.
	   this.dialog.show();

	   this.dialog.getWindow().setAttributes(windowAttribute);
	   this.dialog.setContentView(dialogRootView);

   }

   /**
    *  Schließt den Dialog, falls einer erzeugt wurde. Zum Beispiel nach einer User-Interaktion.
    */
   protected void dismiss(){
      // Does nothing when showDialog has not run yet.
      if (this.dialog != null) {
         this.dialog.dismiss();
      }
   }

   /**
    * Bricht das Öffnen eines ePapers über das übergebene {@link MainBrowserJavaScriptInterface} ab und schließt
    * anschließend den Dialog durch {@link #dismiss()}.
    * @param jsCallback Aktuelles JavaScriptInterface-Objekt, über das der Abbruch ausgelöst wird
    */
   protected void abortEpaperOpening(MainBrowserJavaScriptInterface jsCallback){
      // With a null interface nothing happens, and the dialog also stays open.
      if (jsCallback != null){
         jsCallback.abortEpaperOpening();
         this.dismiss();
      }
   }
   
   /**
    * Dispatches an event to load a new epaper and closes this dialog 
    * @param jsCallback Aktuelles JavaScriptInterface-Objekt, über das das Öffnen ausgelöst wird
    */
   protected void openEpaper(MainBrowserJavaScriptInterface jsCallback, List brochureToDownload){
	   
	   if( jsCallback != null ){
	      
		   // Closed before the open event fires, so the dialog is gone before the ePaper starts
		   // loading.
		   if (this.dialog != null) {
			   this.dismiss();
		   }
	      
	      // The id goes out as a string here, while isEpaperOnFileSystem takes an int.
	      jsCallback.triggerEventOpenEpaper(this.getEpaperId(), brochureToDownload, this.initPage );
	      
	   }
   }


   /**
    * Setzt den Ausgabenamen aus den Daten des Download-Containers in das Anzeigefeld.
    * @param version Anzeigefeld der entsprechenden Container-Infos
    * @param data Daten des aktuellen Download-Containers
    */
   protected void setVersionName(TextView version, Map<String, Object> data){
	   version.setText(UtilsMap.getString("data", "edition", data));
   }

   /**
    * Setzt das konvertierte Erscheinungsdatum und die Downloadgröße in MB in ein gemeinsames Anzeigefeld.
    * @param dateSize Das Anzeigefeld für die Informationen
    * @param data Aktuelle Daten, aus denen die Attribute übernommen werden
    */
   protected void setDateAndSize(TextView dateSize, Map<String, Object> data){
      
   	  // The integer downloadSize is converted to MB, and String.valueOf prints the double as is,
   	  // so the text reads like "<date> | 12.5 MB".
   	  double downloadSize = new NumberUtils().getDownloadSizeInMB( UtilsMap.getInt("data", "downloadSize", data) );
	  String date = new DateConverter().convert(UtilsMap.getString("data", "date", data));
	  dateSize.setText( date + " | " + downloadSize + " MB" );
	  
   }

   /**
    * Wird vom Callback ausgeführt, wenn das erzeugende asynchrone Objekt fertig ist.
    * Übernimmt Hintergrundbild und Gradient.
    * @param args Jeweilige Antwort des asynchronen Vorgangs.
    */
   @Override
   public void notify(Object... args) {
      // When args is not null it must hold at least two entries, [0] background and [1] gradient,
      // each a Bitmap or null. Otherwise an index or cast exception is thrown.
      if (args != null) {
         this.background = (Bitmap) args[0];
         this.gradient = (Bitmap) args[1];
      }
   }

   protected static boolean isEpaperOnFileSystem(int ePaperId){
    return new EpaperLoader().isLocalAvailable(ePaperId);
   }


/* _Getter_&_Setter_ */

   /**
    * @return {@link #context}
    */
   protected Context getContext() {
      return context;
   }

   /**
    * @return {@link #dialog }
    */
   protected AlertDialog getDialog() {
      return dialog;
   }

   /**
    * @param dialog Expliziter Setter für die dialog-Eigenschaft
    */
   protected void setDialog(AlertDialog dialog) {
      this.dialog = dialog;
   }

   /**
    * @return {@link #dialogRootView }
    */
   public View getDialogRootView() {
      return dialogRootView;
   }

   /**
    * @param dialogRootView Expliziter Setter für die dialogRootView-Eigenschaft
    */
   public void setDialogRootView(View dialogRootView) {
      this.dialogRootView = dialogRootView;
   }

   /**
    * @return {@link #version }
    */
   public TextView getVersion() {
      return version;
   }

   /**
    * @param version Expliziter Setter für die version-Eigenschaft
    */
   public void setVersion(TextView version) {
      this.version = version;
   }

   /**
    * @return {@link #dataSize }
    */
   public TextView getDataSize() {
      return dataSize;
   }

   /**
    * @param dataSize Expliziter Setter für die dataSize-Eigenschaft
    */
   public void setDataSize(TextView dataSize) {
      this.dataSize = dataSize;
   }

   public Bitmap getBackground() {
      return background;
   }

   public Bitmap getGradient() {
      return gradient;
   }

   /**
    * @return {@link #epaperId }
    */
   public String getEpaperId() {
      return epaperId;
   }

   protected void inflateDialogLayout(int layoutId, int layoutTabletId){

   	   // The context must be an Activity, or this cast throws ClassCastException.
   	   LayoutInflater inflater = ((Activity)this.getContext()).getLayoutInflater();

	   // Smartphones get layoutId and every other device gets layoutTabletId. With a null parent
	   // the root's layout_* attributes are ignored, and the window size comes from showDialog
	   // instead.
	   if ( Device.getInstance().isSmartphone() ) {
		   this.setDialogRootView(inflater.inflate(layoutId, null));
	   } else {
		   this.setDialogRootView(inflater.inflate(layoutTabletId, null));
	   }
   }
}
