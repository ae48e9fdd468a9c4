/*
 * Plain mutable holder for four float values, a checked flag and an int number, filled through
 * setters or the six-argument constructor.
 */
package com.talnono.vvuser.entity;

public class Item {
	private float OutR;
	private float OutX;
	private float OutY;
	private float InR;
	private boolean Checked;
	private int number;

	/**
	 * Leaves every float at 0, Checked at false and number at 0 until setters run.
	 */
	public Item() {
		super();
	}

	public float getOutR() {
		return OutR;
	}

	public void setOutR(float outR) {
		OutR = outR;
	}

	public float getOutX() {
		return OutX;
	}

	public void setOutX(float outX) {
		OutX = outX;
	}

	public float getOutY() {
		return OutY;
	}

	public void setOutY(float outY) {
		OutY = outY;
	}

	public float getInR() {
		return InR;
	}

	public void setInR(float inR) {
		InR = inR;
	}

	public boolean isChecked() {
		return Checked;
	}

	public void setChecked(boolean checked) {
		Checked = checked;
	}

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	/**
	 * Assigns without validation; the first four parameters are all float, so swapping their order
	 * compiles silently and stores the values in the wrong fields.
	 */
	public Item(float outR, float outX, float outY, float inR, boolean checked,
			int number) {
		super();
		OutR = outR;
		OutX = outX;
		OutY = outY;
		InR = inR;
		Checked = checked;
		this.number = number;
	}

}
