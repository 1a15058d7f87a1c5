/*
 * Reuses WebActivity whole and changes only the page resource it loads.
 */
package com.galvatro.gospeltrumpetapp;

/**
 * The terms page, shown like the About page.
 */
public class TermsActivity extends WebActivity {

    @Override
    protected int pageUrl() {
        return R.string.terms_page;
    }
}
