/*
 * Empty class with no fields or methods; it exists only as a type.
 */
package com.veltefen.bighealthjava.beans;

public class CancelHuaweiBean {
}
