/*
 * Wires the toolbar views of OverviewPageBrowserActivity to its fields and sends clicks on all
 * three to clickOnSmallLogoAndDescription. unbind undoes this. The view fields keep a reference to
 * each view that got a listener, so unbind can detach it later.
 */
package de.pelsavia.framework.module.mainbrowser;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import de.pelsavia.framework.module.mainbrowser.view.MainBrowserActivity_ViewBinding;
import de.pelsavia.webapp.oon.R;

public class OverviewPageBrowserActivity_ViewBinding extends MainBrowserActivity_ViewBinding {
  private OverviewPageBrowserActivity target;

  private View view2131231143;

  private View view2131231144;

  private View view2131231153;

  public OverviewPageBrowserActivity_ViewBinding(OverviewPageBrowserActivity target) {
    // With no source given, views are looked up in the activity window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  public OverviewPageBrowserActivity_ViewBinding(final OverviewPageBrowserActivity target,
      View source) {
    super(target, source);

    this.target = target;

    View view;
    // findRequiredView throws if the layout has no such view, so the big logo and the section text
    // view must be present.
    view = Utils.findRequiredView(source, R.id.toolbar_logo, "field 'bigLogo'");
    target.bigLogo = Utils.castView(view, R.id.toolbar_logo, "field 'bigLogo'", AppCompatImageView.class);
    view2131231143 = view;
    // DebouncingOnClickListener drops clicks that follow too quickly after one just handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickOnSmallLogoAndDescription();
      }
    });
    // The small logo uses a plain findViewById lookup, so it may be missing. In that case no
    // listener is set and its view field stays null.
    view = source.findViewById(R.id.toolbar_logo_small);
    target.smallLogo = Utils.castView(view, R.id.toolbar_logo_small, "field 'smallLogo'", AppCompatImageView.class);
    if (view != null) {
      view2131231144 = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.clickOnSmallLogoAndDescription();
        }
      });
    }
    view = Utils.findRequiredView(source, R.id.toool_logo_ressort_desc, "field 'sectionTextView'");
    target.sectionTextView = Utils.castView(view, R.id.toool_logo_ressort_desc, "field 'sectionTextView'", AppCompatTextView.class);
    view2131231153 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickOnSmallLogoAndDescription();
      }
    });
  }

  @Override
  public void unbind() {
    OverviewPageBrowserActivity target = this.target;
    // A second unbind throws, because the target is cleared on the first one.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.bigLogo = null;
    target.smallLogo = null;
    target.sectionTextView = null;

    view2131231143.setOnClickListener(null);
    view2131231143 = null;
    // Null check matches the optional lookup of the small logo in the constructor.
    if (view2131231144 != null) {
      view2131231144.setOnClickListener(null);
      view2131231144 = null;
    }
    view2131231153.setOnClickListener(null);
    view2131231153 = null;

    // The parent's bindings are released last, after this class's fields and listeners.
    super.unbind();
  }
}
