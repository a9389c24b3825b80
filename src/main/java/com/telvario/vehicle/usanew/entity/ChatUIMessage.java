/*
 * Declares an empty message type with no fields or behavior.
 */
package com.telvario.vehicle.usanew.entity;

public class ChatUIMessage {
}
