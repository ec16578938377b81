/*
 * Sends a request with no parameters for the insurance agents tied to claims, using a fixed label
 * and body; each reply becomes InsuranceAgent objects read from insurance_agent elements.
 */
package com.ralvitor.http.tasks;

import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.info.InsuranceAgent;
import com.ralvitor.http.parsers.AbsHandler;
import com.ralvitor.http.parsers.SimpleXMLHandler;

public class InsureClaimQueryTask implements IHttpTask {

	@Override
	public String getLabel() {
		return "insurance_agents_for_claim_query_v_3_0";
	}

	@Override
	public String getSubUrl() {
		return "<i n='insurance_agents_for_claim_query' v='3.0'></i>";
	}

	/**
	 * Anything passed in is ignored, because the body has no variable parts.
	 */
	@Override
	public void setParams(Object params) {
	}


	@Override
	public AbsHandler getParser() {
		return new SimpleXMLHandler(InsuranceAgent.class, true, "insurance_agent");
	}

}
