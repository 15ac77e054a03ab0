/*
 * Holds a store's detail data: address, city, shop time, price, two phone strings, a discount, one
 * detail icon and a list of collectors. The full constructor builds detailIconBitmap from
 * detailIcon through HttpClientHelper.returnBitMap. That Bitmap is transient, so after
 * serialization only the icon string remains.
 */
package com.bellebex.zouba.entity;

import android.graphics.Bitmap;

import com.bellebex.zouba.util.HttpClientHelper;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public class DetailStore implements Serializable {
	/**
	 * Kept at 1L; changing it stops earlier serialized instances from being read back.
	 */
	private static final long serialVersionUID = 1L;
	private String address;
	private String city;
	private String shopTime;
	private String price;
	private String phone;
	private String mobilePhone;
	private String discount;
	private String detailIcon;
	private transient Bitmap detailIconBitmap;
	/**
	 * Serialized along with the object, so the list and every value in each map must be
	 * Serializable, or writing fails with NotSerializableException.
	 */
	private List<HashMap<String, Object>> collectors;
	
	public DetailStore(){};
	/**
	 * Stores the collectors list by reference, so later changes made through the caller's list
	 * show up here; the single returnBitMap call runs on the calling thread.
	 */
	public DetailStore(String address,String city,
			String shopTime,String price,String phone,String mobilePhone,
			String discount,String detailIcon,List<HashMap<String, Object>> collectors){
		this.address=address;
		this.city=city;
		this.shopTime=shopTime;
		this.price=price;
		this.phone=phone;
		this.mobilePhone=mobilePhone;
		this.discount=discount;
		this.detailIcon=detailIcon;
		this.detailIconBitmap=HttpClientHelper.returnBitMap(detailIcon);
		this.collectors=collectors;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getCity() {
		return city;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public String getShopTime() {
		return shopTime;
	}
	public void setShopTime(String shopTime) {
		this.shopTime = shopTime;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getMobilePhone() {
		return mobilePhone;
	}
	public void setMobilePhone(String mobilePhone) {
		this.mobilePhone = mobilePhone;
	}
	public String getDiscount() {
		return discount;
	}
	public void setDiscount(String discount) {
		this.discount = discount;
	}
	public String getDetailIcon() {
		return detailIcon;
	}
	public void setDetailIcon(String detailIcon) {
		this.detailIcon = detailIcon;
	}
	public Bitmap getDetailIconBitmap() {
		return detailIconBitmap;
	}
	/**
	 * Changing detailIcon through its setter does not touch this Bitmap, so set both to keep them
	 * matched.
	 */
	public void setDetailIconBitmap(Bitmap detailIconBitmap) {
		this.detailIconBitmap = detailIconBitmap;
	}
	public List<HashMap<String, Object>> getCollectors() {
		return collectors;
	}
	public void setCollectors(List<HashMap<String, Object>> collectors) {
		this.collectors = collectors;
	}
	
}
