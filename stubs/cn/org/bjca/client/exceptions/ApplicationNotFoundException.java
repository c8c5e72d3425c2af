// Stand-in for BJCA's SVS client library class of the same name (not to be had here).
package cn.org.bjca.client.exceptions;

public class ApplicationNotFoundException extends Exception {

	public ApplicationNotFoundException(String message) {
		super(message);
	}
}
