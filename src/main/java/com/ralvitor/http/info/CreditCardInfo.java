/*
 * Card id and name, with an isChecked selection flag that defaults to false.
 */
package com.ralvitor.http.info;

/**
 * 银行卡
 */
public class CreditCardInfo {
	public String id = "";
	public String name = "";
	public boolean isChecked;
}
