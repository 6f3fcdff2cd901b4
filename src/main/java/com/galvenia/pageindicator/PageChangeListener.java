package com.galvenia.pageindicator;

import android.support.v4.view.ai;

/**
 * Declares no methods of its own. Every callback comes from ai.
 */
public interface PageChangeListener extends ai {
}
