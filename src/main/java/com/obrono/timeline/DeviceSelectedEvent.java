/*
 * Has no fields or behavior; its type alone is the message.
 */
package com.obrono.timeline;

public class DeviceSelectedEvent {
    public DeviceSelectedEvent() {
    }
}
