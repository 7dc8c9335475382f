package com.obrono.gcloudbackup.util

import android.content.Context
import com.obrono.gcloudbackup.R
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit

object DateTimeHelper {

    private const val DATE_FORMAT = "yyyy/MM/dd"

    // Standard date format for displaying date (locale-aware)
    private val dateFormatter = object : ThreadLocal<DateFormat>() {
        override fun initialValue(): DateFormat {
            return DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault())
        }
    }

    // ISO 8601 format (UTC)
    private const val ISO_8601_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'"
    private val iso8601Formatter = object : ThreadLocal<SimpleDateFormat>() {
        override fun initialValue(): SimpleDateFormat {
            val format = SimpleDateFormat(ISO_8601_FORMAT, Locale.US)
            // Pinned to UTC so the literal 'Z' in the output is accurate regardless of the device
            // time zone.
            format.timeZone = TimeZone.getTimeZone("UTC")
            return format
        }
    }

    // Thread-local Calendar instances
    private val calendarInstance = object : ThreadLocal<Calendar>() {
        override fun initialValue(): Calendar {
            return Calendar.getInstance()
        }
    }

    /**
     * Get the effective locale for date formatting.
     * Uses the system locale, with a country added for Arabic when none is set.
     */
    private fun getEffectiveLocale(): Locale {
        val systemLocale = Locale.getDefault()

        // Check if we're using Arabic and return a locale that will show Arabic numerals
        return when (systemLocale.language) {
            "ar" -> {
                // Ensure we get Arabic for proper numeral display
                if (systemLocale.country.isEmpty()) {
                    // An Arabic locale that already has a country is kept unchanged. Only a bare
                    // "ar" gets one added.
                    Locale("ar", "SA") // Default to Saudi Arabia
                } else {
                    systemLocale
                }
            }
            else -> systemLocale
        }
    }

    /**
     * Formats a timestamp (in milliseconds) to a locale-aware date string
     * @return Formatted date string
     */
    fun Long.formatToDate(): String {
        return formatDate(this)
    }

    /**
     * Formats a timestamp to a date string
     * @param timestamp Unix timestamp in milliseconds
     * @return Formatted date string
     */
    fun formatDate(timestamp: Long): String {
        // Uses the per-thread cached formatter and the default locale, not getEffectiveLocale.
        return dateFormatter.get().format(Date(timestamp))
    }

    /**
     * Gets the year from a timestamp in milliseconds
     * @return Year component (e.g., 2023)
     */
    fun Long.getYear(): Int {
        // Overwrites the shared per-thread calendar. The year follows the device time zone, so the
        // same instant can give a different year near midnight on New Year's Eve.
        val calendar = calendarInstance.get()
        calendar.timeInMillis = this
        return calendar.get(Calendar.YEAR)
    }

    /**
     * Gets the month from a timestamp in milliseconds
     * @return Month component (1 = January, 12 = December)
     */
    fun Long.getMonth(): Int {
        val calendar = calendarInstance.get()
        calendar.timeInMillis = this
        // Calendar.MONTH is zero-based, so January is 0 and becomes 1 here.
        return calendar.get(Calendar.MONTH) + 1
    }

    /**
     * Gets the day from a timestamp in milliseconds
     * @return Day component (1-31)
     */
    fun Long.getDay(): Int {
        val calendar = calendarInstance.get()
        calendar.timeInMillis = this
        return calendar.get(Calendar.DAY_OF_MONTH)
    }

    /**
     * Gets the year part from a timestamp
     * @param timestamp Unix timestamp in milliseconds
     * @return Year
     */
    fun getYearFromTimestamp(timestamp: Long): Int {
        val calendar = calendarInstance.get()
        calendar.timeInMillis = timestamp
        return calendar.get(Calendar.YEAR)
    }

    /**
     * Formats a relative time from an ISO_8601 date time string
     * @param dateTimeStr ISO_8601 formatted date time string
     * @param context Application context for accessing string resources
     * @return String representation of relative time
     */
    fun formatRelativeTimeStr(dateTimeStr: String, context: Context): String {
        // An unparseable string is shown as "just now" rather than failing.
        return parseISODateTime(dateTimeStr)?.let { formatRelativeTime(it, context) }
            ?: context.getString(R.string.backup_just_now)
    }

    /**
     * Formats a relative time from a timestamp
     * @param timestamp Unix timestamp in milliseconds
     * @param context Application context for accessing string resources
     * @return String representation of relative time
     */
    fun formatRelativeTime(timestamp: Long, context: Context): String {
        val currentTime = System.currentTimeMillis()
        val diffInMillis = currentTime - timestamp

        // A timestamp ahead of the device clock is shown as "just now" instead of a negative span.
        if (diffInMillis < 0) return context.getString(R.string.backup_just_now)

        val minutes = TimeUnit.MILLISECONDS.toMinutes(diffInMillis)
        val hours = TimeUnit.MILLISECONDS.toHours(diffInMillis)
        val days = TimeUnit.MILLISECONDS.toDays(diffInMillis)
        // Months and years are approximated as 30 and 365 days. For example, 45 days gives 1 month
        // and 400 days gives 13 months and 1 year. The months branch is reached only once days is
        // at least 30.
        val months = days / 30
        val years = days / 365

        return when {
            // Each unit applies only below the next unit's threshold. For example, 90 minutes
            // gives hours = 1 and so the singular hour string.
            minutes < 1 -> context.getString(R.string.backup_just_now)
            minutes < 60 -> if (minutes == 1L)
                context.getString(R.string.backup_minute)
            else
                context.getString(R.string.backup_minutes, LocaleFormatterUtil.formatSimpleNumber(minutes))
            hours < 24 -> if (hours == 1L)
                context.getString(R.string.backup_hour)
            else
                context.getString(R.string.backup_hours, LocaleFormatterUtil.formatSimpleNumber(hours))
            days < 30 -> if (days == 1L)
                context.getString(R.string.backup_day)
            else
                context.getString(R.string.backup_days, LocaleFormatterUtil.formatSimpleNumber(days))
            days < 365 -> if (months == 1L)
                context.getString(R.string.backup_month)
            else
                context.getString(R.string.backup_months, LocaleFormatterUtil.formatSimpleNumber(months))
            else -> if (years == 1L)
                context.getString(R.string.backup_year)
            else
                context.getString(R.string.backup_years, LocaleFormatterUtil.formatSimpleNumber(years))
        }
    }

    /**
     * Get current time in ISO 8601 format (UTC)
     * @return ISO 8601 formatted date-time string
     */
    fun getCurrentISODateTime(): String {
        // Output has whole-second precision and no milliseconds, so parseISODateTime reads it with
        // the first pattern.
        return iso8601Formatter.get().format(Date())
    }

    /**
     * Tries the format without milliseconds first, because its 'Z' literal fails on a '.' after
     * the seconds. That mismatch throws, so the fallback runs. The trailing 'Z' is matched as
     * text, not as a zone, so the input is always read as UTC. Returns null when neither pattern
     * parses.
     */
    fun parseISODateTime(dateTimeStr: String): Long? {
        return try {
            val format = SimpleDateFormat(ISO_8601_FORMAT, Locale.getDefault())
            format.timeZone = TimeZone.getTimeZone("UTC")
            format.parse(dateTimeStr)?.time
        } catch (e: Exception) {
            // Try with milliseconds format as fallback
            try {
                val formatWithMillis = SimpleDateFormat(ISO_8601_FORMAT_WITH_MILLIS, Locale.getDefault())
                formatWithMillis.timeZone = TimeZone.getTimeZone("UTC")
                formatWithMillis.parse(dateTimeStr)?.time
            } catch (e: Exception) {
                null
            }
        }
    }

    private const val ISO_8601_FORMAT_WITH_MILLIS = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"

    /**
     * Formats a timestamp as a localized date string (medium style)
     * Example in English: Dec 15, 2024
     */
    fun formatLocalizedDate(timestamp: Long): String {
        val locale = getEffectiveLocale()
        // A new formatter is created per call, so it always uses the current effective locale.
        val formatter = DateFormat.getDateInstance(DateFormat.MEDIUM, locale)
        return formatter.format(Date(timestamp))
    }

    /**
     * Formats a timestamp as a short localized date string
     * Example in English: 12/15/24
     * Example in Arabic: ١٥/١٢/٢٤ (with Arabic numerals if Arabic locale)
     */
    fun formatLocalizedDateShort(timestamp: Long): String {
        val locale = getEffectiveLocale()
        val formatter = DateFormat.getDateInstance(DateFormat.SHORT, locale)
        return formatter.format(Date(timestamp))
    }

    /**
     * Formats a timestamp as a long localized date string
     * Example: December 15, 2024 or 15 décembre 2024 (depending on locale)
     */
    fun formatLocalizedDateLong(timestamp: Long): String {
        val locale = getEffectiveLocale()
        val formatter = DateFormat.getDateInstance(DateFormat.LONG, locale)
        return formatter.format(Date(timestamp))
    }

    /**
     * Formats a timestamp as a localized date-time string
     * Example: Dec 15, 2024, 3:30 PM
     */
    fun formatLocalizedDateTime(timestamp: Long): String {
        val locale = getEffectiveLocale()
        val formatter = DateFormat.getDateTimeInstance(
            DateFormat.MEDIUM,
            DateFormat.SHORT,
            locale
        )
        return formatter.format(Date(timestamp))
    }

    /**
     * Formats a timestamp as a localized time string
     * Example: 3:30 PM
     */
    fun formatLocalizedTime(timestamp: Long): String {
        val locale = getEffectiveLocale()
        val formatter = DateFormat.getTimeInstance(DateFormat.SHORT, locale)
        return formatter.format(Date(timestamp))
    }

    /**
     * Gets the month name for a given month number (1-12)
     * Example: January, February, etc.
     */
    fun getLocalizedMonthName(month: Int): String {
        // Values outside 1..12 throw IllegalArgumentException.
        require(month in 1..12) { "Month must be between 1 and 12" }
        val calendar = Calendar.getInstance()
        calendar.set(Calendar.DAY_OF_MONTH, 1)
        calendar.set(Calendar.MONTH, month - 1)
        val locale = getEffectiveLocale()
        val formatter = SimpleDateFormat("MMMM", locale)
        return formatter.format(calendar.time)
    }

    /**
     * Gets the abbreviated month name for a given month number (1-12)
     * Example: Jan, Feb, etc.
     */
    fun getLocalizedMonthNameShort(month: Int): String {
        require(month in 1..12) { "Month must be between 1 and 12" }
        val calendar = Calendar.getInstance()
        calendar.set(Calendar.DAY_OF_MONTH, 1)
        calendar.set(Calendar.MONTH, month - 1)
        val locale = getEffectiveLocale()
        val formatter = SimpleDateFormat("MMM", locale)
        return formatter.format(calendar.time)
    }

    /**
     * Gets the day of week name
     * Example: Monday, Tuesday, etc.
     */
    fun getLocalizedDayOfWeek(timestamp: Long): String {
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = timestamp
        val locale = getEffectiveLocale()
        val formatter = SimpleDateFormat("EEEE", locale)
        return formatter.format(calendar.time)
    }

    /**
     * Gets the abbreviated day of week name
     * Example: Mon, Tue, etc.
     */
    fun getLocalizedDayOfWeekShort(timestamp: Long): String {
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = timestamp
        val locale = getEffectiveLocale()
        val formatter = SimpleDateFormat("EEE", locale)
        return formatter.format(calendar.time)
    }

    /**
     * Formats a date according to relative time if recent, otherwise formatted date
     * Under 24 hours: relative time; one day: "Yesterday"; under a week: day of week;
     * otherwise the localized date
     */
    fun formatSmartDate(timestamp: Long, context: Context): String {
        val currentTime = System.currentTimeMillis()
        val diffInMillis = currentTime - timestamp
        // These come from elapsed time, not calendar days. So 24 to 47 hours counts as "Yesterday"
        // and 2 to 6 days shows the weekday name.
        val hours = TimeUnit.MILLISECONDS.toHours(diffInMillis)
        val days = TimeUnit.MILLISECONDS.toDays(diffInMillis)

        return when {
            // A future timestamp has negative hours and ends up as "just now" through
            // formatRelativeTime.
            hours < 24 -> formatRelativeTime(timestamp, context)
            days == 1L -> context.getString(R.string.yesterday)
            days < 7 -> getLocalizedDayOfWeek(timestamp)
            else -> formatLocalizedDate(timestamp)
        }
    }

    /**
     * Formats a timestamp based on how recent it is, similar to social media.
     *
     * Logic:
     * - Today: the localized time, or if alwaysRelative is true "Now" (under 1 minute),
     *   "X minutes ago" (under 1 hour) or "X hours ago"
     * - Under 7 days: "X days ago"
     * - Under 30 days: "X weeks ago"
     * - Under 365 days: "X months ago"
     * - Else: "X years ago"
     *
     * @param timestamp Unix timestamp in milliseconds (UTC)
     * @param context Android context for string resources
     * @param alwaysRelative If true, shows relative format for today's timestamps instead of the time
     * @return Formatted relative or time string
     */
    fun formatSocialMediaTimestamp(timestamp: Long, context: Context, alwaysRelative: Boolean = false): String {
        val currentTime = System.currentTimeMillis()
        val diffInMillis = currentTime - timestamp

        // With alwaysRelative, a timestamp less than a day ahead gives negative minutes, which is
        // below 1, so it shows "Now".
        if (diffInMillis < 0 && !alwaysRelative) {
            // Future timestamp, show as time
            return formatLocalizedTime(timestamp)
        }

        val minutes = TimeUnit.MILLISECONDS.toMinutes(diffInMillis)
        val hours = TimeUnit.MILLISECONDS.toHours(diffInMillis)
        val days = TimeUnit.MILLISECONDS.toDays(diffInMillis)
        // Weeks only matter for 7 to 29 days, giving 1 to 4. For example, 20 days gives 2 weeks.
        val weeks = days / 7
        // For 30 to 364 days this yields 1 to 12. For example, 360 to 364 days give 12.
        val months = days / 30
        val years = days / 365

        return when {
            // This means under 24 elapsed hours, not the same calendar date. Something 2 hours old
            // from just before midnight still lands here.
            days == 0L -> {
                // Today - check how many hours have elapsed
                if (alwaysRelative) {
                    when {
                        minutes < 1 -> context.getString(R.string.time_just_now) // "Now"
                        // The Long count is narrowed to Int only to pick the plural form. The
                        // displayed number is passed separately, already locale-formatted.
                        hours < 1 -> context.resources.getQuantityString(
                            R.plurals.time_minutes,
                            minutes.toInt(),
                            LocaleFormatterUtil.formatSimpleNumber(minutes)
                        ) // "X minutes ago"
                        else -> context.resources.getQuantityString(
                            R.plurals.time_hours,
                            hours.toInt(),
                            LocaleFormatterUtil.formatSimpleNumber(hours)
                        ) // "X hours ago"
                    }
                } else {
                    formatLocalizedTime(timestamp)
                }
            }
            days < 7 -> {
                // This week - show X days ago
                context.resources.getQuantityString(
                    R.plurals.time_days,
                    days.toInt(),
                    LocaleFormatterUtil.formatSimpleNumber(days)
                )
            }
            days < 30 -> {
                // This month - show X weeks ago
                context.resources.getQuantityString(
                    R.plurals.time_weeks,
                    weeks.toInt(),
                    LocaleFormatterUtil.formatSimpleNumber(weeks)
                )
            }
            days < 365 -> {
                // This year - show X months ago
                context.resources.getQuantityString(
                    R.plurals.time_months,
                    months.toInt(),
                    LocaleFormatterUtil.formatSimpleNumber(months)
                )
            }
            else -> {
                // Older - show X years ago
                context.resources.getQuantityString(
                    R.plurals.time_years,
                    years.toInt(),
                    LocaleFormatterUtil.formatSimpleNumber(years)
                )
            }
        }
    }

    /**
     * Formats a date range using short localized dates
     * Example: 12/1/24 - 12/15/24
     * Or if same day: 12/15/24
     */
    fun formatDateRange(startTimestamp: Long, endTimestamp: Long): String {
        val startDate = formatLocalizedDateShort(startTimestamp)
        val endDate = formatLocalizedDateShort(endTimestamp)
        // Same-day is judged by year plus day-of-year in the device time zone. Two instants on the
        // same local date give a single date instead of a range.
        val startCal = Calendar.getInstance().apply { timeInMillis = startTimestamp }
        val endCal = Calendar.getInstance().apply { timeInMillis = endTimestamp }

        return when {
            // Same day
            startCal.get(Calendar.YEAR) == endCal.get(Calendar.YEAR) &&
                    startCal.get(Calendar.DAY_OF_YEAR) == endCal.get(Calendar.DAY_OF_YEAR) -> {
                formatLocalizedDateShort(startTimestamp)
            }

            else -> {
                "$startDate - $endDate"
            }
        }
    }

    /**
     * Formats day and month (without year)
     * Example in English: December 15
     */
    fun formatLocalizedDayMonth(timestamp: Long): String {
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = timestamp

        val locale = getEffectiveLocale()
        val monthFormat = SimpleDateFormat("MMMM", locale)
        val currentMonth = monthFormat.format(Date(timestamp))

        val day = calendar.get(Calendar.DAY_OF_MONTH)
        // The day is formatted separately so its digits follow LocaleFormatterUtil rather than
        // SimpleDateFormat.
        val dayStr = LocaleFormatterUtil.formatSimpleNumber(day.toLong())

        // Different order for different languages
        return when (locale.language) {
            "en" -> "$currentMonth $dayStr"
            "ar" -> "$currentMonth $dayStr"
            else -> "$dayStr $currentMonth"
        }
    }

    /**
     * Formats month and year
     * Example in English: December 2024
     */
    fun formatLocalizedMonthYear(timestamp: Long): String {
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = timestamp

        val locale = getEffectiveLocale()
        val monthFormat = SimpleDateFormat("MMMM", locale)
        val month = monthFormat.format(Date(timestamp))

        val year = calendar.get(Calendar.YEAR)
        val yearStr = LocaleFormatterUtil.formatSimpleNumber(year.toLong())

        // Month then year for every locale. Only the month name and digits are localized.
        return "$month $yearStr"
    }

    /**
     * Formats a full date with specific components
     * Example in English: December 15, 2024
     */
    fun formatLocalizedFullDate(month: Int, day: Int, year: Int): String {
        val monthName = getLocalizedMonthName(month)
        val dayStr = LocaleFormatterUtil.formatSimpleNumber(day.toLong())
        val yearStr = LocaleFormatterUtil.formatSimpleNumber(year.toLong())

        // The order "month day, year" is fixed for all locales. Only the month name and digits
        // change.
        return "$monthName $dayStr, $yearStr"
    }

    /**
     * Formats month and year only
     * Example in English: December 2024
     */
    fun formatLocalizedMonthYear(month: Int, year: Int): String {
        val monthName = getLocalizedMonthName(month)
        val yearStr = LocaleFormatterUtil.formatSimpleNumber(year.toLong())

        return "$monthName $yearStr"
    }
}
