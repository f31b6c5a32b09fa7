/*
 * Holds the withdrawable ad income figures next to the bank, name and number of the account last
 * used, with plain getters and setters.
 */
package com.peltetec.mezone.b.bean;

/**
 * The ad income that can be withdrawn and the bank account last used.
 */
public class WithdrawInfo {

	/**
	 * The three amounts are doubles, so money values can carry binary rounding; nothing in this
	 * class ties total, balance and available to one another.
	 */
	double total;
	double balance;
	double available;
	String bank;
	String name;
	String number;

	public double getTotal() {
		return total;
	}

	public void setTotal(double total) {
		this.total = total;
	}

	public double getBalance() {
		return balance;
	}

	public void setBalance(double balance) {
		this.balance = balance;
	}

	public double getAvailable() {
		return available;
	}

	public void setAvailable(double available) {
		this.available = available;
	}

	public String getBank() {
		return bank;
	}

	public void setBank(String bank) {
		this.bank = bank;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}
}
