/*
 * Serializable holder for two VodDataInfo lists, actor and similary; neither list is created here,
 * so both stay null until a setter runs.
 */
package com.dravovo.yunvd.vod.domain;

import java.io.Serializable;
import java.util.List;

public class AboutInfo implements Serializable{
	private List<VodDataInfo> actor;
	private List<VodDataInfo> similary;
	public List<VodDataInfo> getActor() {
		return actor;
	}
	public List<VodDataInfo> getSimilary() {
		return similary;
	}
	public void setActor(List<VodDataInfo> actor) {
		this.actor = actor;
	}
	public void setSimilary(List<VodDataInfo> similary) {
		this.similary = similary;
	}
	@Override
	public String toString() {
		// Prints similary before actor, the reverse of the declaration order.
		return "AboutInfo [similary=" + similary + ", actor=" + actor + "]";
	}
}
