/*
 * Callback contract with a single method that receives an int view value.
 */
package com.obnenia.app.view;

public interface OnViewChangeListener {
    public void OnViewChange(int view);
}
