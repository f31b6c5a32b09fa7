package com.peltetec.mezone.b.bean;

/**
 * A unit a product is sold by, with how often the owner has used it; kept as JSON in the
 * preferences. Sorts the most used first.
 */
public class ProductUnit implements Comparable<ProductUnit> {

	String name;
	int frequency;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getFrequency() {
		return frequency;
	}

	public void setFrequency(int frequency) {
		this.frequency = frequency;
	}

	@Override
	public int compareTo(ProductUnit another) {
		// Descending by frequency, compared rather than subtracted. Example: 2, 7, 5 sort to 7, 5,
		// 2; equal counts compare as 0.
		return another.frequency < frequency ? -1 : (another.frequency == frequency ? 0 : 1);
	}
}
