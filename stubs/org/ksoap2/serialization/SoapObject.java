// Stand-in for the ksoap2 library's SoapObject, written for this app; not the real library.
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

/** A SOAP call (method name in a namespace, with its parameters in order), or its answer. */
public class SoapObject {

	private final String namespace;
	private final String name;
	private final List<PropertyInfo> propiedades = new ArrayList<PropertyInfo>();

	public SoapObject(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	public String getNamespace() {
		return namespace;
	}

	public String getName() {
		return name;
	}

	public SoapObject addProperty(String name, Object value) {
		// No type is recorded, unlike ksoap2, which sets the property's type from the value's
		// class.
		PropertyInfo propiedad = new PropertyInfo();
		propiedad.setName(name);
		propiedad.setValue(value);
		return addProperty(propiedad);
	}

	public SoapObject addProperty(PropertyInfo propiedad) {
		propiedades.add(propiedad);
		return this;
	}

	public int getPropertyCount() {
		return propiedades.size();
	}

	public PropertyInfo getPropertyInfo(int indice) {
		return propiedades.get(indice);
	}

	/** Throws IndexOutOfBoundsException when there is no such property. */
	public Object getProperty(int indice) {
		return propiedades.get(indice).value;
	}
}
