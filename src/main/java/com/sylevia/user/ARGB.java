package com.sylevia.user;

/**
 * 一条干扰线的颜色（alpha red green blue）
 */
public class ARGB {

	private int a;
	private int r;
	private int g;
	private int b;

	public ARGB(int a, int r, int g, int b) {
		this.a = a;
		this.r = r;
		this.g = g;
		this.b = b;
	}

	public int getA() {
		return a;
	}

	public int getR() {
		return r;
	}

	public int getG() {
		return g;
	}

	public int getB() {
		return b;
	}
}
