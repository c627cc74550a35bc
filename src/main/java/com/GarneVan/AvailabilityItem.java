/*
 * Plain holder of four text fields for one availability entry, filled through setters and read by
 * AvailabilityAdapter.
 */
package com.GarneVan;

/**
 * One row of the availability list: a class on a date.
 */
public class AvailabilityItem {
	/**
	 * All four start null until their setter is called; nothing here checks or converts them.
	 */
	private String classCode, availability, bookingType, date;

	public String getClassCode() { return classCode; }

	public void setClassCode(String classCode) { this.classCode = classCode; }

	public String getAvailability() { return availability; }

	public void setAvailability(String availability) { this.availability = availability; }

	public String getBookingType() { return bookingType; }

	public void setBookingType(String bookingType) { this.bookingType = bookingType; }

	public String getDate() { return date; }

	public void setDate(String date) { this.date = date; }
}
