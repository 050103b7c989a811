/*
 * Declares a final class with an empty body and no members.
 */
package com.telvovia.android.sidebar;

public final class EmptyHolder {
}
