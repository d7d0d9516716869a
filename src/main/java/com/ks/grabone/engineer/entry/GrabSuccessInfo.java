/*
 * Serializable record holding only an order ID, which starts at 0 and has no accessors.
 */
package com.ks.grabone.engineer.entry;

import java.io.Serializable;

public class GrabSuccessInfo implements Serializable{
	
	private static final long serialVersionUID = -9159867703198289938L;
	
	private int orderId = 0;  //订单ID
}
