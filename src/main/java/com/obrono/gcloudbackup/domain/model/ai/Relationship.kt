/*
 * Maps stored integer codes to relationship kinds, each paired with a string resource for its
 * display name.
 */
package com.obrono.gcloudbackup.domain.model.ai

import androidx.annotation.StringRes
import com.obrono.gcloudbackup.R

enum class Relationship(val value: Int, @param:StringRes val displayNameRes: Int) {
    UNKNOWN(0, R.string.relationship_unknown),
    FATHER(1, R.string.relationship_father),
    MOTHER(2, R.string.relationship_mother),
    BROTHER(3, R.string.relationship_brother),
    SISTER(4, R.string.relationship_sister),
    UNCLE(5, R.string.relationship_uncle),
    AUNT(6, R.string.relationship_aunt),
    FRIEND(7, R.string.relationship_friend),
    HUSBAND(8, R.string.relationship_husband),
    WIFE(9, R.string.relationship_wife);

    companion object {
        fun fromValue(value: Int): Relationship {
            // Linear search over entries, so any unmatched code, such as 12 or -1, falls back to
            // UNKNOWN rather than throwing.
            return entries.find { it.value == value } ?: UNKNOWN
        }
    }
}
