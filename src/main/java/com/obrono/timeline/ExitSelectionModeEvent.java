/*
 * Event with no fields; its type alone is the signal.
 */
package com.obrono.timeline;

public class ExitSelectionModeEvent {

    public ExitSelectionModeEvent(){
    }
}
