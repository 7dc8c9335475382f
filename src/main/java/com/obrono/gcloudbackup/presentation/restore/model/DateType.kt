/*
 * Lists date categories; DateEntry uses OTHER when no type is given.
 */
package com.obrono.gcloudbackup.presentation.restore.model

enum class DateType { BIRTHDAY, ANNIVERSARY, OTHER, CUSTOM }
