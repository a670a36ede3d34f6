/*
 * Holds two strings as an immutable pair whose equality, hash and text form are all derived from
 * both components, so equal pairs always produce equal hashes.
 */
package com.valvavo.game;

import app.support.AppUtils;
import java.util.Arrays;

/** Immutable value pair for two strings, equality is component-based. */
public final class StringPair extends AppUtils {
	public final String a;
	public final String b;

	public StringPair(String a, String b) {
		this.a = a;
		this.b = b;
	}

	@Override
	public final boolean equals(Object other) {
		// Only an object of exactly this class can be equal, and null components are handled by
		// Arrays.equals, so two pairs of nulls compare equal.
		if (other == null || !StringPair.class.equals(other.getClass())) {
			return false;
		}
		return Arrays.equals(new Object[] { a, b }, new Object[] { ((StringPair) other).a, ((StringPair) other).b });
	}

	@Override
	public final int hashCode() {
		int result = Arrays.hashCode(new Object[] { a, b });
		// Every pair shares the same class object, so adding its hash keeps equal pairs hashing
		// alike.
		result = 31 * result + StringPair.class.hashCode();
		return result;
	}

	@Override
	public final String toString() {
		final Object[] values = { a, b };
		// Field names must stay in the same order as values; a="x", b=null prints StringPair[a=x,
		// b=null].
		String[] fields = "a;b".length() == 0 ? new String[0] : "a;b".split(";");
		final StringBuilder result = new StringBuilder();
		result.append(StringPair.class.getSimpleName());
		result.append("[");
		for (int i = 0; i < fields.length; i++) {
			result.append(fields[i]);
			result.append("=");
			result.append(values[i]);
			if (i != fields.length - 1) {
				result.append(", ");
			}
		}
		return result.append("]").toString();
	}
}
