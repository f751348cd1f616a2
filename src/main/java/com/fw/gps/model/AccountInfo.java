/*
 * Mutable holder of one account's id, contact details, token and avatar string.
 */
package com.fw.gps.model;

public class AccountInfo {
	public int id;
	public String name;
	public String phone;
	public String email;
	public String token;
	public String avatar;
}
