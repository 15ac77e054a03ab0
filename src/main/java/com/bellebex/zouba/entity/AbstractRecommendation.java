/*
 * Holds one recommendation summary: an id, the author's name and icon, a title, abstract text, a
 * pv count and six abstract icons. Each icon is kept twice, as a String and as a Bitmap that the
 * full constructor builds from that String through HttpClientHelper.returnBitMap. The Bitmap
 * fields are transient, so Java serialization carries only the strings and numbers. A deserialized
 * copy therefore has every Bitmap null until a caller sets them again.
 */
package com.bellebex.zouba.entity;

import android.graphics.Bitmap;

import com.bellebex.zouba.util.HttpClientHelper;

import java.io.Serializable;

public class AbstractRecommendation implements Serializable{
	/**
	 * A fixed serialVersionUID keeps data written by this class readable after edits to it;
	 * changing the value makes reading earlier serialized instances fail with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = -8313667234481104383L;
	private int id;
	private String authorIcon;
	/**
	 * Built from authorIcon only in the full constructor; setAuthorIcon does not rebuild it.
	 */
	transient private Bitmap authorIconBitmap;
	private String authorName;
	private String title;
	private String recommendationAbstract;
	private int pv;
	private String abstractIcon1;
	private String abstractIcon2;
	private String abstractIcon3;
	private String abstractIcon4;
	private String abstractIcon5;
	private String abstractIcon6;
	/**
	 * Bitmap n of these six pairs with abstractIcon n; each is transient and so null after
	 * deserialization.
	 */
	transient private Bitmap abstractIcon1Bitmap;
	transient private Bitmap abstractIcon2Bitmap;
	transient private Bitmap abstractIcon3Bitmap;
	transient private Bitmap abstractIcon4Bitmap;
	transient private Bitmap abstractIcon5Bitmap;
	transient private Bitmap abstractIcon6Bitmap;
	
	/**
	 * Leaves every String and Bitmap null and both ints zero, and never calls returnBitMap, so any
	 * Bitmap must be supplied through its setter.
	 */
	public AbstractRecommendation(){};
	/**
	 * Stores each argument, then calls returnBitMap seven times, once for authorIcon and once per
	 * abstract icon, all on the calling thread, so the object is complete only when every call has
	 * returned. Whatever returnBitMap gives back for a null or unusable string is stored
	 * unchanged.
	 */
	public AbstractRecommendation(int id,String authorIcon,String authorName,String title,String recommendationAbstract,
			int pv,String abstractIcon1,String abstractIcon2,String abstractIcon3,String abstractIcon4,String abstractIcon5,String abstractIcon6){
		this.id=id;
		this.authorIcon=authorIcon;
		this.authorIconBitmap=HttpClientHelper.returnBitMap(authorIcon);
		this.authorName=authorName;
		this.title=title;
		this.recommendationAbstract=recommendationAbstract;
		this.pv=pv;
		this.abstractIcon1=abstractIcon1;
		this.abstractIcon2=abstractIcon2;
		this.abstractIcon3=abstractIcon3;
		this.abstractIcon4=abstractIcon4;
		this.abstractIcon5=abstractIcon5;
		this.abstractIcon6=abstractIcon6;
		// Icons are converted in slot order 1 to 6, each on its own, so one slot's result does not
		// affect another.
		this.abstractIcon1Bitmap=HttpClientHelper.returnBitMap(abstractIcon1);
		this.abstractIcon2Bitmap=HttpClientHelper.returnBitMap(abstractIcon2);
		this.abstractIcon3Bitmap=HttpClientHelper.returnBitMap(abstractIcon3);
		this.abstractIcon4Bitmap=HttpClientHelper.returnBitMap(abstractIcon4);
		this.abstractIcon5Bitmap=HttpClientHelper.returnBitMap(abstractIcon5);
		this.abstractIcon6Bitmap=HttpClientHelper.returnBitMap(abstractIcon6);
	}
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getAuthorIcon() {
		return authorIcon;
	}
	/**
	 * Only the string changes here; call setAuthorIconBitmap too if the two must stay in step.
	 */
	public void setAuthorIcon(String authorIcon) {
		this.authorIcon = authorIcon;
	}
	public Bitmap getAuthorIconBitmap() {
		return authorIconBitmap;
	}
	public void setAuthorIconBitmap(Bitmap authorIconBitmap) {
		this.authorIconBitmap = authorIconBitmap;
	}
	public String getAuthorName() {
		return authorName;
	}
	public void setAuthorName(String authorName) {
		this.authorName = authorName;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getRecommendationAbstract() {
		return recommendationAbstract;
	}
	public void setRecommendationAbstract(String recommendationAbstract) {
		this.recommendationAbstract = recommendationAbstract;
	}
	public int getPv() {
		return pv;
	}
	public void setPv(int pv) {
		this.pv = pv;
	}
	public String getAbstractIcon1() {
		return abstractIcon1;
	}
	/**
	 * Like every icon setter, this leaves the matching Bitmap untouched.
	 */
	public void setAbstractIcon1(String abstractIcon1) {
		this.abstractIcon1 = abstractIcon1;
	}
	public String getAbstractIcon2() {
		return abstractIcon2;
	}
	public void setAbstractIcon2(String abstractIcon2) {
		this.abstractIcon2 = abstractIcon2;
	}
	public String getAbstractIcon3() {
		return abstractIcon3;
	}
	public void setAbstractIcon3(String abstractIcon3) {
		this.abstractIcon3 = abstractIcon3;
	}
	public String getAbstractIcon4() {
		return abstractIcon4;
	}
	public void setAbstractIcon4(String abstractIcon4) {
		this.abstractIcon4 = abstractIcon4;
	}
	public String getAbstractIcon5() {
		return abstractIcon5;
	}
	public void setAbstractIcon5(String abstractIcon5) {
		this.abstractIcon5 = abstractIcon5;
	}
	public String getAbstractIcon6() {
		return abstractIcon6;
	}
	public void setAbstractIcon6(String abstractIcon6) {
		this.abstractIcon6 = abstractIcon6;
	}
	public Bitmap getAbstractIcon1Bitmap() {
		return abstractIcon1Bitmap;
	}
	/**
	 * Lets a caller restore a Bitmap lost in serialization, or replace one, without calling
	 * returnBitMap again.
	 */
	public void setAbstractIcon1Bitmap(Bitmap abstractIcon1Bitmap) {
		this.abstractIcon1Bitmap = abstractIcon1Bitmap;
	}
	public Bitmap getAbstractIcon2Bitmap() {
		return abstractIcon2Bitmap;
	}
	public void setAbstractIcon2Bitmap(Bitmap abstractIcon2Bitmap) {
		this.abstractIcon2Bitmap = abstractIcon2Bitmap;
	}
	public Bitmap getAbstractIcon3Bitmap() {
		return abstractIcon3Bitmap;
	}
	public void setAbstractIcon3Bitmap(Bitmap abstractIcon3Bitmap) {
		this.abstractIcon3Bitmap = abstractIcon3Bitmap;
	}
	public Bitmap getAbstractIcon4Bitmap() {
		return abstractIcon4Bitmap;
	}
	public void setAbstractIcon4Bitmap(Bitmap abstractIcon4Bitmap) {
		this.abstractIcon4Bitmap = abstractIcon4Bitmap;
	}
	public Bitmap getAbstractIcon5Bitmap() {
		return abstractIcon5Bitmap;
	}
	public void setAbstractIcon5Bitmap(Bitmap abstractIcon5Bitmap) {
		this.abstractIcon5Bitmap = abstractIcon5Bitmap;
	}
	public Bitmap getAbstractIcon6Bitmap() {
		return abstractIcon6Bitmap;
	}
	public void setAbstractIcon6Bitmap(Bitmap abstractIcon6Bitmap) {
		this.abstractIcon6Bitmap = abstractIcon6Bitmap;
	}
	
	
	
}
