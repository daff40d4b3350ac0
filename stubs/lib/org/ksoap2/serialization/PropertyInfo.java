// Stand-in for the ksoap2-android SOAP library (not served by any registry), as a small working client:
// one named value of a SoapObject or KvmSerializable.
package org.ksoap2.serialization;

public class PropertyInfo {

	public static final Class<String> STRING_CLASS = String.class;

	public String name;
	public Object type;
	public Object value;

	public PropertyInfo() {
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setType(Object type) {
		this.type = type;
	}

	public void setValue(Object value) {
		this.value = value;
	}
}
