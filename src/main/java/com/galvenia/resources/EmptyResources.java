/*
 * A final class with no members; it holds no state or behaviour.
 */
package com.galvenia.resources;

public final class EmptyResources
{
}
