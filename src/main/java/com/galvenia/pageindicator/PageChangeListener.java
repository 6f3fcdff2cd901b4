package com.galvenia.pageindicator;

import android.support.v4.view.ViewPager;

/**
 * Declares no methods of its own. Every callback comes from ViewPager.OnPageChangeListener.
 */
public interface PageChangeListener extends ViewPager.OnPageChangeListener {
}
