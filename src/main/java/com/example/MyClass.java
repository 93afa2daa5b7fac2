/*
 * Declares a class whose single static method, test, has an empty body.
 */
package com.example;

public class MyClass {

	public static void test() {
	}
}
