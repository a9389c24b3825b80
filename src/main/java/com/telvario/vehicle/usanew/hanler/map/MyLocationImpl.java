/*
 * Declares a class with no fields, methods or behaviour.
 */
package com.telvario.vehicle.usanew.hanler.map;

public class MyLocationImpl {
}
