/*
 * A final class with no members in the ui package; it holds nothing.
 */
package com.galvenia.ui;

public final class EmptyUi
{
}
