/*
 * A serializable map from string keys to values over a Hashtable; get and fetch do the same
 * lookup. put takes the value first, and because Hashtable rejects null values, a null value
 * removes the key instead.
 */
package com.dalverix.freedomdeals.net;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

public class DataBag implements Serializable {

	Hashtable values;

	public DataBag() {
		values = new Hashtable();
	}

	public final Object get(String key) {
		return values.get(key);
	}

	public final Object fetch(String key) {
		return values.get(key);
	}

	public final Enumeration keys() {
		return values.keys();
	}

	public final void put(Object value, String key) {
		if (value == null) {
			values.remove(key);
		} else {
			values.put(key, value);
		}
	}

}
