package com.obrono.gcloudbackup.domain.model

/**
 * A language the app can be shown in.
 *
 * @param tag The language tag stored as the app language ("" means the system default)
 * @param nativeName The language's name in itself
 * @param englishName The language's name in English
 * @param flag The flag emoji shown beside the name
 */
data class Language(
    val tag: String,
    val nativeName: String,
    val englishName: String,
    val flag: String
) {
    fun isSystemDefault(): Boolean = tag.isEmpty()
}
