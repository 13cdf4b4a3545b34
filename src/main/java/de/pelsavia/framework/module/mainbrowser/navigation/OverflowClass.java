/*
 * Builds the overflow menu rows from a ValuesOverflow, reading its title and path lists by
 * position. getView inflates or reuses a row, keeps its holder in the view tag, styles new rows
 * according to FcmsProperties flags, and attaches a click listener. The listener hides the list,
 * then chooses an action by the row's text: the locate event, rating, the settings screen, nothing
 * for the version row, or loading the row's url. The context comes from the ValuesOverflow and is
 * cast on click to the activity types each action needs.
 */
package de.pelsavia.framework.module.mainbrowser.navigation;

import android.app.Activity;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.pelsavia.framework.module.mainbrowser.view.MainBrowserActivity;
import de.pelsavia.framework.bootstrap.IEventDistributor;
import de.pelsavia.framework.core.acitivity.BaseActivity;
import de.pelsavia.framework.core.GlobalState;
import de.pelsavia.framework.core.Logger;
import de.pelsavia.framework.core.config.FcmsProperties;
import de.pelsavia.framework.module.rating.Rating;
import de.pelsavia.framework.module.reminder.ReminderController;
import de.pelsavia.framework.utility.BuildInfo;
import de.pelsavia.framework.utility.ui.OfflineUserFeedback;
import de.pelsavia.webapp.oon.R;

import java.util.ArrayList;

/**
 *
 * Diese Klasse stellt den Adapter für das Overflow bereit.
 *
 */
public class OverflowClass {

	/**
	 * Per-row state stored in the row's tag; url is null for rows without a path, such as the
	 * appended native entries.
	 */
	static class ViewHolderOverflow {

		/** Die View */
		protected View view;
		/** Das TextView */
		protected TextView text;
		/** Der Pfad */
		protected String url;
		/** Die Position */
		protected int position;
		/** ImageView */
		protected ImageView imageView;

	}

	/**
	 * getCount reports the size given to the constructor, so getView can ask for any position
	 * below it.
	 */
	public static class TextAdapterOverflow extends BaseAdapter {

		/** Liste der Einträge */
		private final ArrayList<ViewHolderOverflow> allItems = new ArrayList<>();

		/** Anzahl der Elemente */
		private int size = 0;
		/** Werte */
		private ValuesOverflow data = null;
		/**Context */
		private Context context = null;



		/**
		 * size must not exceed data.getTitle().size(), because getView reads the title at every
		 * position without a bounds check.
		 */
		public TextAdapterOverflow(ValuesOverflow data, int size) {
			this.data = data;
			this.size = size;
			context = data.getContext();
		}

		/**
		 * @return Die Höhe des Elements
		 */

		public int  getHeight(){
			// Stays 0 until at least one row has been inflated, and also when that row has not
			// been laid out yet.
			int height = 0;
			try {
				if (!allItems.isEmpty()) {
					height = allItems.get(0).view.getHeight();
				}
			} catch (Exception e) {
				getLogger().panic(e);
			}
			return height;

		}


		@Override
		public int getCount() {

			// Returns the constructor's size, not the length of the data lists.
			int count = 0;
			try {
				count = this.size;
			} catch (Exception e) {
				getLogger().panic(e);
			}
			return count;
		}

		@Override
		/**
		 * @return liefert das Element aus der Liste, welches über den
		 *         übergebenen Parameter bestimmt wird
		 */
		public ViewHolderOverflow getItem(int position) {

			// Looks the position up in allItems; a position out of range is logged and yields
			// null.
			ViewHolderOverflow item = null;

			try {
				item = allItems.get(position);

			} catch (Exception e) {
				getLogger().panic(e);
			}
			return item;
		}

		@Override
		public long getItemId(int position) {

			return 0;
		}

		@Override
		/**
		 * @return Prüft, ob das Objekt leer ist
		 */
		public boolean isEmpty() {

			// True exactly when the configured size is 0.
			boolean empty = true;
			try {
				if (getCount() == 0) {
					empty = true;
				} else {
					empty = false;
				}
			} catch (Exception e) {
				getLogger().panic(e);
			}
			return empty;
		}

		@Override
		/**
		 * @return Liefert die View zurück
		 */
		public View getView(final int position, View convertView,
				final ViewGroup parent) {

		ViewHolderOverflow viewHolder;


			View rowView = convertView;

			// The version row's text contains this name; the name is used below to disable that
			// row and to ignore clicks on it.
			final String versionName = BuildInfo.getVersionName(context);


			// Styling and the disabled state are set only when a row is inflated. A recycled row
			// gets the holder stored in its tag and this position's text and url.
			if (rowView == null) 	{

				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				rowView = inflater.inflate(R.layout.list_item_overflow, null);

				viewHolder = new ViewHolderOverflow();
				viewHolder.view = rowView;
				viewHolder.text = rowView
						.findViewById(R.id.text_overflow);
				viewHolder.position = position;
				// Throws if position is not below the title count; nothing here catches it.
				viewHolder.text.setText(data.getTitle().get(position));
				viewHolder.imageView = rowView.findViewById(R.id.icon_overflow);
					try {
						// Titles can outnumber paths, so the lookup may fail; url then stays null
						// and only a debug line is logged.
						viewHolder.url = data.getPath().get(position);

					} catch (Exception e) {
						getLogger().debug("Hier kann ein Fehler auftreten, da nicht alle Einträge eine Url haben");
					}

				rowView.setTag(viewHolder);
				allItems.add(viewHolder);

				if(FcmsProperties.getInstance().getBool("overflow")) {

					// Ändere Styling für Overflow

					if(FcmsProperties.getInstance().getBool("overflow.locate")) {
						// Standort-Icon anzeigen
						if (viewHolder.text.getText().toString().equals(FcmsProperties.getInstance().getString("overflow.locateTitle"))) {
							// Only the row whose text equals the configured locate title gets the
							// location icon.
							viewHolder.imageView.setImageBitmap(BitmapFactory
									.decodeResource(context.getResources(),
											R.drawable.ic_location));
						}

					} else {

						// Without the locate option, the text is right-aligned with a right
						// margin; this assumes the text sits inside a LinearLayout.
						viewHolder.text.setPadding(0,0,0,0);
						LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) viewHolder.text.getLayoutParams();
						params.setMargins(0,0, (int) (context.getResources().getDimension(R.dimen.list_item_overflow_paddingRight)),0);
						viewHolder.text.setLayoutParams(params);

						((LinearLayout) viewHolder.text.getParent()).setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
					}
				}
					try {
						// Greys out and disables the version row; if the colour string cannot be
						// parsed, the row stays disabled and the error is logged.
						if (viewHolder.text.getText().toString().contains(versionName)) {
							viewHolder.view.setEnabled(false);
							viewHolder.text.setTextColor(Color.parseColor(context.getResources().getString(R.color.grau)));

						}
					} catch (Exception e) {
						getLogger().panic(e);
					}


			} else {
					// getViewTypeCount is 1, so every reused row comes from list_item_overflow and
					// carries a holder in its tag.
					viewHolder = (ViewHolderOverflow) rowView.getTag();
					viewHolder.position = position;
					viewHolder.text.setText(data.getTitle().get(position));
					// Example: three JSON entries plus four native titles give seven titles and
					// three paths, so position 5 gets url null.
					viewHolder.url = position < data.getPath().size() ? data.getPath().get(position) : null;
				}

				/* Click-Event */
				final ViewHolderOverflow overflow = viewHolder;

				// The listener captures this call's holder, so a reused row acts on its current
				// text and url.
				rowView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						/* Entferne Overflow */
						parent.setVisibility(View.GONE);

						// Clicks on the version row only hide the list.
						if(!overflow.text.getText().toString().contains(versionName)) {
								if (overflow.text
										.getText()
										.toString()
										.equals(FcmsProperties
												.getInstance().getString("overflow.locateTitle"))) {
									((IEventDistributor) context)
											.triggerEvent(IEventDistributor.Event.OpenLocateSelector);

								/*RATING*/
								} else if (overflow.text
										.getText()
										.toString()
										.equals(context.getResources().getString(R.string.rating))) {

									if(!GlobalState.getInstance().isOnline()) {
										OfflineUserFeedback.show(context);
									}else {
										// The context must be an Activity here; after opening the
										// store page, the reminder is switched off.
										Rating.openGooglePlayToRate((Activity) context);
										ReminderController.toogleReminder(false);
									}

								}else  if (overflow.text
										.getText()
										.toString()
										.equals(context.getResources().getString(R.string.settings))){
									// Any title that matches none of the native entries loads its
									// url in the MainBrowserActivity; for a row without a path,
									// that url is null.
									BaseActivity.startActivity(context, 2000, 2001, null);

								} else {
									((MainBrowserActivity) context).loadContent(
											"url", overflow.url);
								}
						}

					}
				});

			return rowView;

		}

		@Override
		public boolean hasStableIds() {

			return true;
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {

		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {

		}

		@Override
		public boolean areAllItemsEnabled() {

			return true;

		}

		@Override
		public boolean isEnabled(int position) {

			return true;
		}

		/**
		 * A single view type means every row shares one layout and one holder shape.
		 */
		@Override
		public int getViewTypeCount() {
			return 1;
		}

		@Override
		public int getItemViewType(int position) {
			return 0;
		}

	}


	/**
	 * Liefert den Logger dieser Klasse
	 *
	 * @return der Logger
	 */
	private static Logger getLogger() {
		return Logger.getLogger(OverflowClass.class);
	}

}
