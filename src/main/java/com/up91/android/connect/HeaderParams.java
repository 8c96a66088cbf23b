/*
 * Enum values sent as analytics header category and action; _continue's text is "continue".
 */
package com.up91.android.connect;

public class HeaderParams {
	public enum Category {
		register, login, course, answer, note
	}

	public enum Action {
		register, login, _continue {
			@Override
			public String toString() {
				return "continue";
			}
		},
		open, use, save
	}
}
