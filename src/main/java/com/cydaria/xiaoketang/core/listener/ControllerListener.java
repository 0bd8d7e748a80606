/*
 * Completion and error callbacks identified only by an action string.
 */
package com.cydaria.xiaoketang.core.listener;

public interface ControllerListener {
	
	public void onComplete(String action);
	
	public void onError(String action);
}
