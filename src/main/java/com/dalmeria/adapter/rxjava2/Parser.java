/*
 * Declares one generic operation that turns a string argument into a T.
 */
package com.dalmeria.adapter.rxjava2;

interface Parser<T> {
    T parse(String contentType);

}
