package com.solmetia.vehicle;

/**
 * A device calendar as the spinner lists it: its id and the account name it shows.
 */
public class MyCalendar {
	public String name;
	public String id;

	public MyCalendar(String name, String id) {
		this.name = name;
		this.id = id;
	}

	@Override
	public String toString() {
		return name;
	}
}
