/*
 * Holds a store's list entry: id, name, theme, a background string with its Bitmap, a headLine
 * int, a collect count and a collected string. The full constructor builds the Bitmap from the
 * background string through HttpClientHelper.returnBitMap; the Bitmap is transient and is null
 * after deserialization.
 */
package com.bellebex.zouba.entity;

import android.graphics.Bitmap;

import com.bellebex.zouba.util.HttpClientHelper;

import java.io.Serializable;

public class SimpleStore implements Serializable{
	private static final long serialVersionUID = 1L;
	private int id;
	private String name;
	private String theme;
	private String backgroundUrl;
	private transient Bitmap backgroundBitmap;
	private int headLine;
	private int collect;
	private String collected;
	public SimpleStore(){};
	/**
	 * Parameter order differs from field order: headLine comes last, after collect and collected,
	 * so positional callers must match this list.
	 */
	public SimpleStore(int id,String name,String theme,
			String background,int collect,String collected,int headLine){
		this.name=name;
		this.id=id;
		this.theme=theme;
		this.backgroundUrl=background;
		this.collect=collect;
		this.collected=collected;
		// Runs after backgroundUrl is stored, using the same argument.
		this.backgroundBitmap=HttpClientHelper.returnBitMap(background);
		this.headLine=headLine;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getTheme() {
		return theme;
	}
	public void setTheme(String theme) {
		this.theme = theme;
	}
	public String getBackgroundUrl() {
		return backgroundUrl;
	}
	/**
	 * Updates only backgroundUrl; backgroundBitmap keeps its old value until setBackgroundBitmap
	 * is called.
	 */
	public void setBackgroundUrl(String background) {
		this.backgroundUrl = background;
	}
	public int getCollect() {
		return collect;
	}
	public void setCollect(int collect) {
		this.collect = collect;
	}
	public String getCollected() {
		return collected;
	}
	public void setCollected(String collected) {
		this.collected = collected;
	}
	public Bitmap getBackgroundBitmap() {
		return backgroundBitmap;
	}
	public void setBackgroundBitmap(Bitmap backgroundBitmap) {
		this.backgroundBitmap = backgroundBitmap;
	}
	public int getHeadLine() {
		return headLine;
	}
	public void setHeadLine(int headLine) {
		this.headLine = headLine;
	}
	
}
