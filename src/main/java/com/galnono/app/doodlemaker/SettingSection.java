/*
 * Immutable title for a non-clickable header row in settings lists.
 */
package com.galnono.app.doodlemaker;

public class SettingSection {
	private final String title;
	
	public SettingSection(String title) {
		this.title = title;
	}
	
	public String getTitle() {
		return this.title;
	}
}
