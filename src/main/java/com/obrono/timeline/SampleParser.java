package com.obrono.timeline;

import android.provider.CallLog;

import com.obrono.Entity.UserMessage;
import com.obrono.Utility.GSUtilities;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Reads and updates the SAMPLE text the timeline keeps with each day's exported data: the counts
 * of incoming, outgoing and missed calls ("Incoming:3,Outgoing:1,Missed:2"), a few contact names
 * ("Anna,Ben,") and a few messages (JSON).
 */
public class SampleParser {

    public enum CallLogType {
        Incoming,
        Outgoing,
        Missed
    }

    public HashMap<CallLogType, Integer> getCountCallLogs(String sample) {
        HashMap<CallLogType, Integer> counts = new HashMap<CallLogType, Integer>();
        for (CallLogType type : CallLogType.values()) {
            counts.put(type, 0);
        }
        if (GSUtilities.isNullOrEmpty(sample)) {
            return counts;
        }
        for (String part : sample.split(",")) {
            String[] pair = part.split(":");
            if (pair.length != 2) {
                continue;
            }
            try {
                counts.put(CallLogType.valueOf(pair[0].trim()), Integer.parseInt(pair[1].trim()));
            } catch (IllegalArgumentException ignored) {
            }
        }
        return counts;
    }

    public static String toSample(HashMap<CallLogType, Integer> counts) {
        StringBuilder sample = new StringBuilder();
        for (CallLogType type : CallLogType.values()) {
            if (sample.length() > 0) {
                sample.append(',');
            }
            Integer count = counts.get(type);
            sample.append(type.name()).append(':').append(count == null ? 0 : count);
        }
        return sample.toString();
    }

    /**
     * The counts of both samples added up.
     */
    public String getCountCallLogs(String stored, String added) {
        HashMap<CallLogType, Integer> total = getCountCallLogs(stored);
        HashMap<CallLogType, Integer> more = getCountCallLogs(added);
        for (CallLogType type : CallLogType.values()) {
            total.put(type, total.get(type) + more.get(type));
        }
        return toSample(total);
    }

    /**
     * One call of the given CallLog type ("1" incoming, "2" outgoing, any other missed) less.
     */
    public String decreamentCountCallLogs(String sample, String callType) {
        HashMap<CallLogType, Integer> counts = getCountCallLogs(sample);
        CallLogType type = typeOf(callType);
        counts.put(type, Math.max(0, counts.get(type) - 1));
        return toSample(counts);
    }

    public static CallLogType typeOf(String callType) {
        int type;
        try {
            type = Integer.parseInt(callType);
        } catch (NumberFormatException e) {
            type = CallLog.Calls.MISSED_TYPE;
        }
        if (type == CallLog.Calls.INCOMING_TYPE) {
            return CallLogType.Incoming;
        }
        if (type == CallLog.Calls.OUTGOING_TYPE) {
            return CallLogType.Outgoing;
        }
        return CallLogType.Missed;
    }

    public ArrayList<String> getNamesContact(String sample) {
        ArrayList<String> names = new ArrayList<String>();
        if (!GSUtilities.isNullOrEmpty(sample)) {
            for (String name : sample.split(",")) {
                if (name.trim().length() > 0) {
                    names.add(name);
                }
            }
        }
        return names;
    }

    public ArrayList<UserMessage> vGetSimpleSMS(String sample) {
        if (GSUtilities.isNullOrEmpty(sample)) {
            return new ArrayList<UserMessage>();
        }
        try {
            ArrayList<UserMessage> messages = new Gson().fromJson(sample, new TypeToken<ArrayList<UserMessage>>() {
            }.getType());
            return messages == null ? new ArrayList<UserMessage>() : messages;
        } catch (RuntimeException e) {
            return new ArrayList<UserMessage>();
        }
    }
}
