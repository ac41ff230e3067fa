/*
 * Hands one value of type T back to the caller through result().
 */
package com.weltaria.pay;

public interface ResultCallback<T> {
    void result(T value);
}
