/*
 * Declares an empty class with no fields or methods.
 */
package com.telvario.vehicle.usanew.ui.widget;

public class ChatUIView {
}
