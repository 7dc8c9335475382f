/*
 * Immutable bus event naming one record by id, type string, time in milliseconds and calls type;
 * MessageActionsDialogFragment posts it with type "2" and an empty calls type.
 */
package com.obrono.timeline;

public class EventDeleteDataExported {
    private String recordId;
    private String recordType;
    private long millis;
    private String callsType;
    
    public EventDeleteDataExported(String recordId, String recordType, long millis, String callsType){
        this.recordId = recordId;
        this.recordType = recordType;
        this.millis = millis;
        this.callsType = callsType;
    }
    
    public String getRecordId() {
        return recordId;
    }

    public String getRecordType() {
        return recordType;
    }
    
    public long getMillis(){
        return millis;
    }
    
    public String getCallsType(){
        return callsType;
    }
}
