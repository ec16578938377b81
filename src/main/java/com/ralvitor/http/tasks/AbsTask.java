/*
 * Base for tasks whose parameters are an AbsParams, leaving setParams to each subclass.
 */
package com.ralvitor.http.tasks;

import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.params.AbsParams;

public abstract class AbsTask implements IHttpTask<AbsParams> {

	@Override
	public abstract void setParams(AbsParams params);
}
