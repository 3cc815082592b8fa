package com.jl.songyuan.model;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;

/** A news channel; kept in the database with its order, subscription and last fetch time. */
public class NewsClassify {
	@Id
	@NoAutoIncrement
	private String id;
	private String cart;
	private String isshow;
	private int orderId;
	private boolean subscription;
	private long lastTime;

	public String getId() {
		return id;
	}

	public String getCart() {
		return cart;
	}

	public int getOrderId() {
		return orderId;
	}

	public void setOrderId(int orderId) {
		this.orderId = orderId;
	}

	public boolean isSubscription() {
		return subscription;
	}

	public void setSubscription(boolean subscription) {
		this.subscription = subscription;
	}

	public long getLastTime() {
		return lastTime;
	}

	public void setLastTime(long lastTime) {
		this.lastTime = lastTime;
	}

	/** Two channels are the same channel when their ids are equal. */
	@Override
	public boolean equals(Object o) {
		return o instanceof NewsClassify && id != null && id.equals(((NewsClassify) o).id);
	}

	@Override
	public int hashCode() {
		return id == null ? 0 : id.hashCode();
	}

}
