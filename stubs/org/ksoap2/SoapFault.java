// Stand-in for the ksoap2 library's SoapFault, written for this app; not the real library.
package org.ksoap2;

import java.io.IOException;

/** A Fault answered by the server; the message is its faultstring. */
public class SoapFault extends IOException {

	/**
	 * Only the message is kept; ksoap2 also keeps faultcode and detail.
	 */
	public SoapFault(String faultstring) {
		super(faultstring);
	}
}
