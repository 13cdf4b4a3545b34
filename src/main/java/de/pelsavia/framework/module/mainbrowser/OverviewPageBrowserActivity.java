/*
 * Variant of MainBrowserActivity for overview pages. It shows the section name with a small logo
 * in the toolbar, and a click on any of the logo views goes to toolbarLogoClicked. It keeps the
 * base class's restart and start-up hooks empty. On back it blanks the page and finishes.
 * Screen.loadUrlInMainBrowser loads urls straight into this activity when it is the calling
 * context.
 */
package de.pelsavia.framework.module.mainbrowser;

import android.graphics.Typeface;
import android.os.Bundle;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.Optional;

import de.pelsavia.framework.module.mainbrowser.view.MainBrowserActivity;
import de.pelsavia.framework.utility.ui.BadgeChanger;
import de.pelsavia.webapp.oon.R;

public class OverviewPageBrowserActivity extends MainBrowserActivity {

    @BindView(R.id.toolbar_logo) AppCompatImageView bigLogo;
    @BindView(R.id.toolbar_logo_small) AppCompatImageView smallLogo;
    @BindView(R.id.toool_logo_ressort_desc) AppCompatTextView sectionTextView;

    @Override
    public void doOnRestart() {
        // intentionally empty
    }

    @Override
    public void onStartUp() {
        // intentionally empty
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The id is read before super.onCreate and written back afterwards. This keeps whatever
        // badge id the base setup stores from replacing the one in place before.
        BadgeChanger changer = new BadgeChanger(this);

        // read the badge id before super.onCreate() overrides it
        int lastBadgeId = changer.getId();

        super.onCreate(savedInstanceState);

        mainbrowserPresenter.onCreate(false);

        // restore the previous badge id
        changer.saveId(lastBadgeId).changeBadge();
    }

    @Override
    protected void doLastOperationOnBack(){
        // The document is blanked through a javascript url before finish(), so the old page is not
        // left rendered.
        loadContent("url","javascript:document.open();document.close();");
        finish();
    }

    @Override
    protected void doOnPause() {
        // only stop the topic refresher here
       pres.stopCustomerTopicRefresher();
    }

    public void setSectionName(final String sectionName){
        mainbrowserPresenter.setSectionName(sectionName,false,false);
    }

    @Override
    public void hideBigLogo(){
        getUiHelper().hide(bigLogo);
    }

    @Override
    public void showSmallLogo(){
        getUiHelper().showView(smallLogo);
    }

    @Override
    public void showSectionDescription(){
        getUiHelper().showView(sectionTextView);
    }

    @Override
    public void setCustomFontOnSectionName(){
        final Typeface typeface=Typeface.createFromAsset(getAssets(), "fonts/section_name_font.ttf");
        getUiHelper().setCustomFont(sectionTextView,typeface);
    }

    /**
     * Switches the toolbar from the big logo to the small logo plus a text view. The custom font
     * is applied before the text is set.
     */
    @Override
    public void showSectionName(final String sectionName, final boolean useCustomFont){
        hideBigLogo();
        showSmallLogo();
        showSectionDescription();

        if(useCustomFont){
            setCustomFontOnSectionName();
        }

        getUiHelper().setTextOnTextView(sectionTextView,sectionName);
        getUiHelper().showView(sectionTextView);
    }

    @OnClick({R.id.toolbar_logo_small,R.id.toolbar_logo,R.id.toool_logo_ressort_desc})
    @Optional
    public void clickOnSmallLogoAndDescription(){
        toolbarLogoClicked();
    }
}
