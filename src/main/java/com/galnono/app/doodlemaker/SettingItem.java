/*
 * Holds a settings row's title and id, both fixed when the row is made.
 */
package com.galnono.app.doodlemaker;

/**
 * Clickable row in SettingsAdapter. The id tells SettingFragment which action to run.
 */
public class SettingItem {
	private final String title;
	private final int id;
	
	public SettingItem(String title, int id) {
		this.title = title;
		this.id = id;
	}
	
	public String getTitle() {
		return this.title;
	}
	
	public int getId() {
		return this.id;
	}
}
