/*
 * Serializable record of one route: a description, start and end labels, a summary, and the step
 * texts.
 */
package com.ralvitor.maapin.traffic;

import java.io.Serializable;

public class TrafficDetailInfo implements Serializable {
	private static final long serialVersionUID = -3454247569147301800L;
	public String describe;
	/**
	 * [0] 总距离,形式:5.5千米\n10分钟\n
	 * [1~n] 详细步骤,格式:步行(起点附近——火车南站)
	 */
	public String[] steps;
	
	public String start;
	public String end;

}
