/*
 * Callback contract with one method, onSaveCache, taking no arguments and returning nothing.
 */
package com.renvatec.apps.module.note.listener;

public interface ISaveCache {
    public void onSaveCache();
}
