/*
 * Mode 0 ignores the input and returns a new identity-keyed map; other modes return a read-only
 * view of the input, cast to List.
 */
package org.jsoup.internal;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.function.Function;

public final class a_2 implements Function {
	public final int mode;

	public a_2(int mode) {
		this.mode = mode;
	}

	@Override
	public final Object apply(Object input) {
		switch (mode) {
			case 0:
				return new IdentityHashMap<>();
			default:
				return Collections.unmodifiableList((List) input);
		}
	}
}
