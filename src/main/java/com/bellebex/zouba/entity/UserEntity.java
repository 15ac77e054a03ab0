package com.bellebex.zouba.entity;

import android.graphics.Bitmap;

/**
 * One collector of a store: the name shown, the icon URL and, once loaded, the icon.
 */
public class UserEntity {
	private String alias;
	private String iconUrl;
	private Bitmap icon;

	public UserEntity(String alias, String iconUrl) {
		this.alias = alias;
		this.iconUrl = iconUrl;
	}

	public String getAlias() {
		return alias;
	}
	public String getIconUrl() {
		return iconUrl;
	}
	public Bitmap getIcon() {
		return icon;
	}
	public void setIcon(Bitmap icon) {
		this.icon = icon;
	}
}
