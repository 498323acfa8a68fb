/*
 * One help list entry: its title and the link opened when it is tapped.
 */
package com.telmelia;

final class HelpEntry {
	final SelfHelpActivity activity;
	
	HelpEntry(SelfHelpActivity activity) {
		this.activity = activity;
	}
	
	String title;
    String url;
}
