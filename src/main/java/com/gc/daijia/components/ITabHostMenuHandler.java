/*
 * Serializable contract with one method taking an int flag and two float bounds, plus two string
 * tag constants.
 */
package com.gc.daijia.components;

import java.io.Serializable;

public interface ITabHostMenuHandler extends Serializable {
	public void applyRotation(int hostFlag, float start, float end);

	final class SUB_NAME {
		public final static String TAG_ONE = "one";
		public final static String TAG_TWO = "two";
	}
}
