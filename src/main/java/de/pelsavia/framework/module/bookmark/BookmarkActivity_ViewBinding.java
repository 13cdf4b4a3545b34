/*
 * Fills the bookmark activity's view and string fields. Each view is looked up by id inside a
 * source view, which by default is the activity window's decor view, and is checked for type. The
 * strings are read from the resources of that view's context. unbind() later drops only the view
 * references and may be called once.
 */
package de.pelsavia.framework.module.bookmark;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import de.pelsavia.webapp.oon.R;

public class BookmarkActivity_ViewBinding implements Unbinder {
  private BookmarkActivity target;

  /**
   * Uses the window's decor view as the lookup root, so the activity's content layout must already
   * be set or the required lookups below fail.
   */
  public BookmarkActivity_ViewBinding(BookmarkActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public BookmarkActivity_ViewBinding(BookmarkActivity target, View source) {
    this.target = target;

    // Each required lookup throws if the id is missing, and the AsType variants also fail on a
    // view of another class; the quoted field name only labels the error.
    target.title = Utils.findRequiredViewAsType(source, R.id.bookmark_activity_title, "field 'title'", TextView.class);
    target.delete = Utils.findRequiredViewAsType(source, R.id.bookmark_delete, "field 'delete'", ImageView.class);
    target.listView = Utils.findRequiredViewAsType(source, R.id.bookmark_list, "field 'listView'", ListView.class);
    target.edit = Utils.findRequiredView(source, R.id.bookmark_edit, "field 'edit'");
    target.wrapper = Utils.findRequiredView(source, R.id.bookmark_activity_wrapper_counter, "field 'wrapper'");
    target.counter = Utils.findRequiredViewAsType(source, R.id.bookmark_activity_counter_text, "field 'counter'", TextView.class);

    // Strings are resolved once, at bind time, from the source view's context.
    Context context = source.getContext();
    Resources res = context.getResources();
    target.bookmarkActivityTitleSettings = res.getString(R.string.bookmark_activity_title_setting);
    target.bookmarkActivityTitleEreader = res.getString(R.string.bookmark_activity_title_ereader);
    target.settingsBookmarkMaxBooksmarkErrorTitle = res.getString(R.string.settings_bookmark_max_booksmark_error_title);
    target.settingsBookmarkMaxBooksmarkErrorMessage = res.getString(R.string.settings_bookmark_max_booksmark_error_message);
    target.deleteDialogTitle = res.getString(R.string.bookmark_delete_dialog_title);
    target.deleteDialogMessage = res.getString(R.string.bookmark_delete_dialog_message);
    target.deleteDialogPos = res.getString(R.string.bookmark_delete_dialog_positive);
    target.deleteDialogNeg = res.getString(R.string.bookmark_delete_dialog_negative);
  }

  @Override
  public void unbind() {
    BookmarkActivity target = this.target;
    // Nulling target before clearing the fields makes a second unbind throw instead of silently
    // passing; the string fields are left as they are.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.delete = null;
    target.listView = null;
    target.edit = null;
    target.wrapper = null;
    target.counter = null;
  }
}
