/*
 * Holds the type, link, thumbnail links and name of one discover item. Each setter returns the
 * same object, so a caller can chain them, as in new
 * BaseIntelligentItem(t).setItemName(n).setItemURL(u).
 */
package com.obrono.intelli.entities;

import com.obrono.intelli.enumerations.Enumeration;

public class BaseIntelligentItem {

	public BaseIntelligentItem(Enumeration.DiscoverItemTypes itemType) {
		this.itemType = itemType;
	}

	/**
	 * The NOT_SET initializer runs before the constructor body, and the constructor then always
	 * overwrites it with its argument, null included.
	 */
	private Enumeration.DiscoverItemTypes itemType = Enumeration.DiscoverItemTypes.NOT_SET;

	/**
	 * itemURL starts as an empty string, while the thumbnail links and the name start as null, so
	 * readers must handle both cases before the setters run.
	 */
	private String itemURL = "";
	private String itemSmallThumbUrl, itemLargeThumbUrl;
	private String itemName;

	/**
	 * Returns the same field as getItemType.
	 */
	public Enumeration.DiscoverItemTypes getType() {
		return itemType;
	}

	public Enumeration.DiscoverItemTypes getItemType() {
		return itemType;
	}

	public BaseIntelligentItem setItemType(Enumeration.DiscoverItemTypes type) {
		this.itemType = type;
		return this;
	}

	public String getItemURL() {
		return itemURL;
	}

	public BaseIntelligentItem setItemURL(String itemURL) {
		this.itemURL = itemURL;
		return this;
	}

	public String getItemSmallThumbUrl() {
		return itemSmallThumbUrl;
	}

	public BaseIntelligentItem setItemSmallThumbUrl(String itemSmallThumbUrl) {
		this.itemSmallThumbUrl = itemSmallThumbUrl;
		return this;
	}

	public String getItemLargeThumbUrl() {
		return itemLargeThumbUrl;
	}

	public BaseIntelligentItem setItemLargeThumbUrl(String itemLargeThumbUrl) {
		this.itemLargeThumbUrl = itemLargeThumbUrl;
		return this;
	}

	public String getItemName() {
		return itemName;
	}

	public BaseIntelligentItem setItemName(String itemName) {
		this.itemName = itemName;
		return this;
	}

}
