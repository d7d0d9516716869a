/*
 * Serializable record of one income entry: its type, the amount as text and a numeric creation
 * time. Each defaults to empty or zero, so the getters return "" or 0 rather than null for fields
 * never set.
 */
package com.ks.grabone.engineer.entry;

import java.io.Serializable;

/**
 * 收入记录
 */
public class BalanceInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String incomeType = "";
	private String amount = "";
	private long createTime = 0;

	public String getIncomeType() {
		return incomeType;
	}

	public void setIncomeType(String incomeType) {
		this.incomeType = incomeType;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}
}
