package com.obrono.timeline;

/**
 * Posted to share the files selected in the timeline details.
 */
public class ShareDetailsEvent {
}
