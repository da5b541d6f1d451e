/*
 * Mutable holder that lets a method pass a value back through an argument.
 */
package com.solvidor.infrastructure.utils;

public class RefObject<T> {
    public T argValue;

    public RefObject(T argValue) {

        this.argValue = argValue;
    }
}
