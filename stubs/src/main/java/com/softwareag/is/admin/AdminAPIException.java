/* Stand-in for the Integration Server: an Admin API failure with the HTTP status the host answers. */
package com.softwareag.is.admin;

public class AdminAPIException extends Exception {

	private static final long serialVersionUID = 1L;

	private final int status;

	public AdminAPIException(String message, int status, Object details, Throwable cause) {
		super(message, cause);
		this.status = status;
	}

	public int getStatus() {
		return status;
	}
}
