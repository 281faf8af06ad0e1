/*
 * Has no fields, so its type alone marks the event.
 */
package com.alibaba.mobileim.eventbus;

public class TribeCreatedEvent {
}
