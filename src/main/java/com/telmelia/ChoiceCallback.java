/*
 * Callback that receives the index of the popup choice a user confirms.
 */
package com.telmelia;

public interface ChoiceCallback {
	void onSelected(int choiceId);
}
