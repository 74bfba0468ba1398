// Stand-in for the ksoap2 library's SoapEnvelope, written for this app; not the real library.
package org.ksoap2;

/**
 * A SOAP envelope: the object sent (bodyOut) and the one answered (bodyIn). Only SOAP 1.1 is
 * spoken.
 */
public class SoapEnvelope {

	public static final int VER11 = 110;

	public Object bodyOut;
	public Object bodyIn;

	/**
	 * The version is ignored, unlike ksoap2, which keeps it.
	 */
	public SoapEnvelope(int version) {
	}
}
