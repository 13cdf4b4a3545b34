package de.pelsavia.framework.module.mainbrowser;

/**
 * A page of an e-paper issue on the site ("…epa&lt;issue&gt;,&lt;page&gt;"), shown like an overview page;
 * further e-paper pages load in it.
 */
public class EpaPageBrowserActivity extends OverviewPageBrowserActivity {
}
