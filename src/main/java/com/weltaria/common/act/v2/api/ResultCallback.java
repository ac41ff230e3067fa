/*
 * Deferred action that produces a value of type T when call is invoked.
 */
package com.weltaria.common.act.v2.api;

public interface ResultCallback<T> {
	T call();
}
