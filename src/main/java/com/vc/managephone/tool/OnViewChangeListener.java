/*
 * Callback interface whose single method receives an int view value.
 */
package com.vc.managephone.tool;

public interface OnViewChangeListener {

	public void OnViewChange(int view);
	
}
