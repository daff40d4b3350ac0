// Stand-in for the ksoap2-android SOAP library (not served by any registry), as a small working client:
// an element with named child values, used both for the request and for reply elements.
// Unlike the library, a lookup by an absent name answers null (the callers null-check).
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {

	private final String mNamespace;
	private final String mName;
	private final List<PropertyInfo> mProperties = new ArrayList<PropertyInfo>();

	public SoapObject(String namespace, String name) {
		mNamespace = namespace;
		mName = name;
	}

	String getNamespace() {
		return mNamespace;
	}

	String getName() {
		return mName;
	}

	PropertyInfo propertyInfoAt(int index) {
		return mProperties.get(index);
	}

	public void addProperty(PropertyInfo property) {
		mProperties.add(property);
	}

	public int getPropertyCount() {
		return mProperties.size();
	}

	public Object getProperty(int index) {
		return mProperties.get(index).value;
	}

	/** Value of the first child with this local name, null when there is none. */
	public Object getProperty(String name) {
		PropertyInfo property = find(name);
		return property == null ? null : property.value;
	}

	/** Text of the first child with this name; "" for an empty element; null when absent. */
	public String getPropertyAsString(String name) {
		PropertyInfo property = find(name);
		if (property == null || property.value == null)
			return null;
		return asText(property.value);
	}

	/** Text of the first child with this name; "" for an empty or nil element; null when absent. */
	public String getPrimitivePropertyAsString(String name) {
		PropertyInfo property = find(name);
		if (property == null)
			return null;
		if (property.value == null || property.value instanceof SoapObject)
			return "";
		return property.value.toString();
	}

	private PropertyInfo find(String name) {
		for (PropertyInfo property : mProperties) {
			if (name.equals(property.name))
				return property;
		}
		return null;
	}

	private static String asText(Object value) {
		if (value instanceof SoapObject && ((SoapObject) value).mProperties.isEmpty())
			return "";
		return value.toString();
	}
}
