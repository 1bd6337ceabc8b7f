package com.belbezo.drivertaxi.db;

/**
 * The driver of this phone, as DriverDS reads him: his call sign (indicativ) and his status code.
 */
public class Driver {

	private String indicativ;
	private int status;

	public Driver(String indicativ, int status) {
		this.indicativ = indicativ;
		this.status = status;
	}

	public String GetIndicativ() {
		return indicativ;
	}

	public int GetStatus() {
		return status;
	}
}
