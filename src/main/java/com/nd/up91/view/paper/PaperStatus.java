/*
 * Marks whether a list load returned rows, switching between the list and the message panel.
 */
package com.nd.up91.view.paper;

public enum PaperStatus {
	Exist, Empty;
}
