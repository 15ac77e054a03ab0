/*
 * Carries one activity record between screens. The constructor fills every field and the getters
 * read them back. After construction only the list icon Bitmap can change, through its setter;
 * status has no getter at all.
 */
package com.bellebex.zouba.entity;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * Serializable holder for one store activity: its text fields, the store it belongs to and six
 * icon URLs. The list icon Bitmap is transient, so it is null after deserialization.
 */
public class Activity implements Serializable {
	/**
	 * Held fixed so that serialized data still loads after changes that keep the fields
	 * compatible. Changing the value makes previously serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;
	private int id;
	/** Always 0 from HttpClientHelper. */
	private int status;
	private int store;
	private String storeName;
	private String name;
	private String type;
	private String startTime;
	private String endTime;
	private String address;
	private String participation;
	private String note;
	private String content;
	private String listIcon;
	private String themeIcon;
	private String icon1;
	private String icon2;
	private String icon3;
	private String icon4;
	/**
	 * Left out of serialization because Bitmap is not Serializable, so setting it never changes
	 * the serialized form.
	 */
	private transient Bitmap listIconBitmap;

	/**
	 * The arguments follow field declaration order and are stored without checks, so nulls are
	 * kept as given. Most parameters are Strings, so swapping two of them still compiles and
	 * silently misfiles the values.
	 */
	public Activity(int id, int status, int store, String storeName, String name, String type,
			String startTime, String endTime, String address, String participation, String note,
			String content, String listIcon, String themeIcon, String icon1, String icon2,
			String icon3, String icon4) {
		this.id = id;
		this.status = status;
		this.store = store;
		this.storeName = storeName;
		this.name = name;
		this.type = type;
		this.startTime = startTime;
		this.endTime = endTime;
		this.address = address;
		this.participation = participation;
		this.note = note;
		this.content = content;
		this.listIcon = listIcon;
		this.themeIcon = themeIcon;
		this.icon1 = icon1;
		this.icon2 = icon2;
		this.icon3 = icon3;
		this.icon4 = icon4;
	}

	public int getId() {
		return id;
	}
	/** The id of the store that holds the activity. */
	public int getStore() {
		return store;
	}
	public String getStoreName() {
		return storeName;
	}
	public String getName() {
		return name;
	}
	public String getType() {
		return type;
	}
	public String getStartTime() {
		return startTime;
	}
	public String getEndTime() {
		return endTime;
	}
	public String getAddress() {
		return address;
	}
	public String getParticipation() {
		return participation;
	}
	public String getNote() {
		return note;
	}
	public String getContent() {
		return content;
	}
	public String getListIcon() {
		return listIcon;
	}
	public String getThemeIcon() {
		return themeIcon;
	}
	public String getIcon1() {
		return icon1;
	}
	public String getIcon2() {
		return icon2;
	}
	public String getIcon3() {
		return icon3;
	}
	public String getIcon4() {
		return icon4;
	}
	/**
	 * Null until setListIconBitmap is called on this same instance.
	 */
	public Bitmap getListIconBitmap() {
		return listIconBitmap;
	}
	public void setListIconBitmap(Bitmap listIconBitmap) {
		this.listIconBitmap = listIconBitmap;
	}
}
