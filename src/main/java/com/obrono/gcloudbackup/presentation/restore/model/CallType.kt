/*
 * Maps numeric call type codes to named constants, each keeping its code in value.
 */
package com.obrono.gcloudbackup.presentation.restore.model

enum class CallType(val value: Int) {
    INCOMING(1),
    OUTGOING(2),
    MISSED(3),
    VOICEMAIL(4),
    REJECTED(5),
    BLOCKED(6),
    ANSWERED_EXTERNALLY(7),
    /**
     * UNKNOWN is declared last, so its ordinal is 7 while its value is 0.
     */
    UNKNOWN(0);

    companion object {
        /**
         * Parses the text as Int and picks the matching constant, so "3" gives MISSED, while " 3",
         * "abc", "0" or "9" give UNKNOWN.
         */
        fun fromString(typeString: String): CallType {
            return when (typeString.toIntOrNull()) {
                1 -> INCOMING
                2 -> OUTGOING
                3 -> MISSED
                4 -> VOICEMAIL
                5 -> REJECTED
                6 -> BLOCKED
                7 -> ANSWERED_EXTERNALLY
                else -> UNKNOWN
            }
        }
    }
}
