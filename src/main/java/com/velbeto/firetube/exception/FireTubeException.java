/*
 * Checked exception that carries only a message string.
 */
package com.velbeto.firetube.exception;

public class FireTubeException extends Exception {
	
	public FireTubeException(String msg){
		super(msg);
}
}
