/*
 * Callback with no arguments that AppConfig calls after its user or organization changes.
 */
package com.telvovia.android.sidebar;

public interface ConfigChangeListener {
    void configChanged();
}
