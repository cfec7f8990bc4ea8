/*
 * Declares an empty class with no fields or methods.
 */
package com.obnenia.app.UI;

public class ObneniaLocation {
}
