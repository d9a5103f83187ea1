package com.sylevia.user;

/**
 * 一条干扰线的起点和终点
 */
public class LinePoint {

	private int startX;
	private int startY;
	private int stopX;
	private int stopY;

	public LinePoint(int startX, int startY, int stopX, int stopY) {
		this.startX = startX;
		this.startY = startY;
		this.stopX = stopX;
		this.stopY = stopY;
	}

	public int getStartX() {
		return startX;
	}

	public int getStartY() {
		return startY;
	}

	public int getStopX() {
		return stopX;
	}

	public int getStopY() {
		return stopY;
	}
}
