package com.peltetec.mezone.b.bean;

import java.io.Serializable;

/**
 * A photo of a product or combo at its page 1 to 3; sorts by position.
 */
public class ProductImage implements Serializable, Comparable<ProductImage> {

	int position;
	String image;

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	@Override
	public int compareTo(ProductImage another) {
		// Ascending by position, compared rather than subtracted so no int overflow. Example:
		// positions 3, 1, 2 sort to 1, 2, 3.
		return position < another.position ? -1 : (position == another.position ? 0 : 1);
	}
}
