/*
 * Holds one venue's name, ids, image list and tip list, filled through setters. The constructor
 * starts both lists empty, so VenueFragment can call isEmpty on them without a null check. The
 * getters hand out the live lists, so VenueFragment's in-place sort of the tips reorders this
 * object's own list.
 */
package com.weltarix.android.models;

import java.util.ArrayList;
import java.util.List;

public class Venue {
	
	private int tipCount;
	private String name;
	private String foursquareId;
	private String instagramId;
	private List<InstagramImage> images;
	private List<FoursquareTip> tips;
	
	public Venue() {
		// tipCount is a separate field, not derived from tips.size(), so the two can differ.
		this.tipCount = 0;
		this.images = new ArrayList<InstagramImage>();
		this.tips = new ArrayList<FoursquareTip>();
	}

	public int getTipCount() {
		return tipCount;
	}

	public void setTipCount(int tipCount) {
		this.tipCount = tipCount;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFoursquareId() {
		return foursquareId;
	}

	public void setFoursquareId(String foursquareId) {
		this.foursquareId = foursquareId;
	}

	public String getInstagramId() {
		return instagramId;
	}

	public void setInstagramId(String instagramId) {
		this.instagramId = instagramId;
	}

	public List<InstagramImage> getImages() {
		return images;
	}

	/**
	 * A null passed here replaces the empty list, and callers of getImages would then receive
	 * null.
	 */
	public void setImages(List<InstagramImage> images) {
		this.images = images;
	}
	
	public void setTips(List<FoursquareTip> tips) {
		this.tips = tips;
	}
	
	public List<FoursquareTip> getTips() {
		return tips;
	}
	
}
