/*
 * Lets a fragment ask its host to show another fragment by ID.
 */
package com.obnenia.app.UI;

/*
 * 此接口负责fragement中切换
 */

public interface FragementListener
{
	public void showFragement(int fragementID);
}
