// Stand-in for the ksoap2-android SOAP library (not served by any registry), as a small working client:
// an object that the envelope writes as a nested element, one child per property.
package org.ksoap2.serialization;

import java.util.Hashtable;

public interface KvmSerializable {

	int getPropertyCount();

	Object getProperty(int index);

	/** Fills info (at least info.name) for the property at index. */
	@SuppressWarnings("rawtypes")
	void getPropertyInfo(int index, Hashtable properties, PropertyInfo info);
}
