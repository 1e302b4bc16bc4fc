/*
 * Holds one property post as plain fields set one by one and read back through getters. Text
 * values start as null, and the five Double fields start at 0.0, so a post whose numbers were
 * never set still yields zero. Every field is stored and returned as given, with no checks or
 * conversions.
 */
package com.pelnorex.rcPhotoUploaderLibrary.rcObjects;

/**
 * One post from PostList.ashx. Prices and sizes default to 0 when the server leaves them out, so
 * an update always has a number to send.
 */
public class PostObject {
	private String _postid;
	private String _e_estate;
	private String _e_phase;
	private String _e_property;
	private String _c_estate;
	private String _c_phase;
	private String _c_property;
	private String _name;
	private String _address1;
	private String _address2;
	private String _cname;
	private String _caddress1;
	private String _caddress2;
	/**
	 * Coordinates are kept as text exactly as given; nothing here parses or checks them.
	 */
	private String _yaxis;
	private String _xaxis;
	/**
	 * Boxed Double: the 0.0 default covers only a setter that is never called, and setSize(null)
	 * stores null.
	 */
	private Double _size = 0.0;
	private Double _nsize = 0.0;
	private String _type;
	/**
	 * The expiry date is an unparsed string, so any format checks are left to the code that reads
	 * it.
	 */
	private String _expirydate;
	private Double _price = 0.0;
	private Double _rental = 0.0;
	private String _homeownership;
	private Double _homeownershipprice = 0.0;
	/**
	 * No default, so getPostType returns null until setPostType is called.
	 */
	private PostTypeEnum _postType;

	public String getPostid() {
		return _postid;
	}

	public void setPostid(String value) {
		_postid = value;
	}

	public String getE_estate() {
		return _e_estate;
	}

	public void setE_estate(String value) {
		_e_estate = value;
	}

	public void setE_phase(String value) {
		_e_phase = value;
	}

	public String getE_property() {
		return _e_property;
	}

	public void setE_property(String value) {
		_e_property = value;
	}

	public String getC_estate() {
		return _c_estate;
	}

	public void setC_estate(String value) {
		_c_estate = value;
	}

	public String getC_phase() {
		return _c_phase;
	}

	public void setC_phase(String value) {
		_c_phase = value;
	}

	public String getC_property() {
		return _c_property;
	}

	public void setC_property(String value) {
		_c_property = value;
	}

	public void setName(String value) {
		_name = value;
	}

	public String getAddress1() {
		return _address1;
	}

	public void setAddress1(String value) {
		_address1 = value;
	}

	public void setAddress2(String value) {
		_address2 = value;
	}

	public void setCName(String value) {
		_cname = value;
	}

	public void setCAddress1(String value) {
		_caddress1 = value;
	}

	public void setCAddress2(String value) {
		_caddress2 = value;
	}

	public String getYAxis() {
		return _yaxis;
	}

	public void setYAxis(String value) {
		_yaxis = value;
	}

	public String getXAxis() {
		return _xaxis;
	}

	public void setXAxis(String value) {
		_xaxis = value;
	}

	public void setSize(Double value) {
		_size = value;
	}

	public void setNSize(Double value) {
		_nsize = value;
	}

	public String getType() {
		return _type;
	}

	public void setType(String value) {
		_type = value;
	}

	public String getExpiryDate() {
		return _expirydate;
	}

	public void setExpiryDate(String value) {
		_expirydate = value;
	}

	public Double getPrice() {
		return _price;
	}

	/**
	 * Passing null replaces the 0.0 default, after which getPrice returns null and unboxing it
	 * would throw.
	 */
	public void setPrice(Double value) {
		_price = value;
	}

	public Double getRental() {
		return _rental;
	}

	public void setRental(Double value) {
		_rental = value;
	}

	public String getHomeownership() {
		return _homeownership;
	}

	public void setHomeownership(String value) {
		_homeownership = value;
	}

	/**
	 * Lower-case accessor names, unlike the other getters; callers must use exactly this spelling.
	 */
	public Double gethomeownershipprice() {
		return _homeownershipprice;
	}

	public void sethomeownershipprice(Double value) {
		_homeownershipprice = value;
	}

	public PostTypeEnum getPostType() {
		return _postType;
	}

	public void setPostType(PostTypeEnum value) {
		_postType = value;
	}
}
