package de.pelsavia.framework.module.ereader.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import de.pelsavia.webapp.oon.R;

import java.util.Map;
import java.util.TreeMap;

/**
 * The index over the reader: one row per section (its first page and title); a tap shows that
 * page. Tagged R.string.index while it is shown.
 */
public class IndexLayer extends ScrollView {

	private final EreaderFlipController controller;
	private final TreeMap<Integer, String> index;

	public IndexLayer(Context context, AttributeSet attrs, EreaderFlipController controller, TreeMap<Integer, String> index) {
		super(context, attrs);
		this.controller = controller;
		this.index = index;
		setTag(getResources().getString(R.string.index));
		setBackgroundColor(getResources().getColor(R.color.layer_background));
		setClickable(true);
	}

	public void initLayoutToAdd() {
		LinearLayout rows = new LinearLayout(getContext());
		rows.setOrientation(LinearLayout.VERTICAL);
		rows.addView(row(getResources().getString(R.string.layer_close), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeAndResetting();
			}
		}));
		if (index != null) {
			for (final Map.Entry<Integer, String> section : index.entrySet()) {
				String label = section.getValue() + " – " + getResources().getString(R.string.index_page, section.getKey());
				rows.addView(row(label, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						closeAndResetting();
						controller.moveToThisPage(controller.getCurrentPage(), section.getKey());
					}
				}));
			}
		}
		addView(rows);
		controller.disableInteractiveLayer();
		controller.addView(this, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		controller.getMainEreaderLayer().setIndexLayer(this);
	}

	private TextView row(String text, View.OnClickListener listener) {
		TextView row = new TextView(getContext());
		row.setText(text);
		row.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_small));
		row.setMinHeight((int) getResources().getDimension(R.dimen.list_item_height));
		int padding = (int) getResources().getDimension(R.dimen.layer_padding);
		row.setPadding(padding, padding, padding, padding);
		row.setOnClickListener(listener);
		return row;
	}

	public void closeAndResetting() {
		if (getParent() instanceof ViewGroup) {
			((ViewGroup) getParent()).removeView(this);
		}
		controller.getMainEreaderLayer().setIndexLayer(null);
		controller.enableInteractiveLayer();
	}
}
