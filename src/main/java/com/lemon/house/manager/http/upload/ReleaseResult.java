/*
 * Carries a finished upload's outcome to the manager's callbacks, which compare the state code
 * with -1 and reach the job through the task.
 */
package com.lemon.house.manager.http.upload;

public class ReleaseResult {
	/**状态码,-1代表致命错误*/
	public int stateCode;
	/**上传task*/
	public ReleaseTask task;
	/**返回的obj*/
	public Object retObj;
	/**空参构造器*/
	public ReleaseResult() {}
	/**带三参数构造器*/
	public ReleaseResult(int stateCode, ReleaseTask task, Object retObj) {
		super();
		this.stateCode = stateCode;
		this.task = task;
		this.retObj = retObj;
	}
}
