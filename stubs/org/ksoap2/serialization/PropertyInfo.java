// Stand-in for the ksoap2 library's PropertyInfo, written for this app; not the real library.
package org.ksoap2.serialization;

/** A named parameter of a SOAP call. A List value is sent as one item element per entry. */
public class PropertyInfo {

	public String name;
	public Object value;

	public void setName(String name) {
		this.name = name;
	}

	public void setValue(Object value) {
		this.value = value;
	}
}
