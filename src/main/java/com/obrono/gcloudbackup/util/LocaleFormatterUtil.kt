package com.obrono.gcloudbackup.util

import java.text.DateFormat
import java.text.DecimalFormat
import java.text.NumberFormat
import java.util.Calendar
import java.util.Currency
import java.util.Locale

import timber.log.Timber

/**
 * Stateless helpers for the process default locale. The locale is read on every call, so a later
 * Locale.setDefault (as LocaleHelper does before Android 13) applies without a restart.
 */
object LocaleFormatterUtil {

    private fun getIntegerFormatter(): NumberFormat {
        val currentLocale = Locale.getDefault()
        // A bare "ar" locale with no country becomes ar_SA. Every other locale, including ar with
        // any country, is used as is.
        val effectiveLocale =
            if (currentLocale.language == "ar" && currentLocale.country.isEmpty()) {
                // If we have Arabic language but no country, assume Saudi Arabia for better number formatting
                Locale("ar", "SA")
            } else {
                currentLocale
            }

        Timber.tag("LOCALE_DEBUG").d(
            "getIntegerFormatter - Current: ${currentLocale.language}_${currentLocale.country}, " +
                    "Effective: ${effectiveLocale.language}_${effectiveLocale.country}"
        )

        // Each call builds a new formatter, so callers never share a NumberFormat instance, which
        // is not thread-safe. With grouping in en_US, 1234567 gives "1,234,567".
        return NumberFormat.getIntegerInstance(effectiveLocale).apply {
            isGroupingUsed = true // This makes sure thousand separators are used properly
        }
    }

    private fun getDecimalFormatter(): NumberFormat {
        val currentLocale = Locale.getDefault()
        val effectiveLocale =
            if (currentLocale.language == "ar" && currentLocale.country.isEmpty()) {
                Locale("ar", "SA")
            } else {
                currentLocale
            }

        Timber.tag("LOCALE_DEBUG").d(
            "getDecimalFormatter - Current: ${currentLocale.language}_${currentLocale.country}, " +
                    "Effective: ${effectiveLocale.language}_${effectiveLocale.country}"
        )

        // Unlike the integer instance, the number instance keeps fractions. formatDecimal sets the
        // digit limits.
        return NumberFormat.getNumberInstance(effectiveLocale).apply {
            isGroupingUsed = true // enables thousand separators
        }
    }
    private fun getPercentFormatter(): NumberFormat {
        var locale = Locale.getDefault()
        // If locale is ar but doesn't have a country, use SA instead
        if (locale.language == "ar" && locale.country.isEmpty()) {
            locale = Locale("ar", "SA")
        }
        // Percent formats multiply by 100, so callers pass a fraction: 0.25 gives "25%" in en_US.
        return NumberFormat.getPercentInstance(locale).apply {
            maximumFractionDigits = 0 // Default to whole percentages
        }
    }

    private fun getCurrencyFormatter(): NumberFormat {
        var locale = Locale.getDefault()
        // If locale is ar but doesn't have a country, use SA instead
        if (locale.language == "ar" && locale.country.isEmpty()) {
            locale = Locale("ar", "SA")
        }
        // The currency symbol and its fraction digits come from the locale's country.
        return NumberFormat.getCurrencyInstance(locale)
    }

    private fun getSimpleNumberFormatter(): NumberFormat {
        var locale = Locale.getDefault()
        if (locale.language == "ar" && locale.country.isEmpty()) {
            locale = Locale("ar", "SA")
        }
        // No grouping, so 12345 gives "12345" rather than "12,345" in en_US.
        return NumberFormat.getIntegerInstance(locale).apply {
            isGroupingUsed = false
        }
    }

    // Format a number according to current locale
    fun formatNumber(number: Int): String {
        // The Int and Long overloads share one formatter setup. Only the input width differs.
        val formatted = getIntegerFormatter().format(number)
        Timber.tag("LOCALE_DEBUG").d("formatNumber(Int) - Input: $number, Output: $formatted")
        return formatted
    }

    fun formatNumber(number: Long): String {
        val formatted = getIntegerFormatter().format(number)
        Timber.tag("LOCALE_DEBUG").d("formatNumber(Long) - Input: $number, Output: $formatted")
        return formatted
    }

    // Create an integer formatter for a specific locale
    private fun integerFormatterFor(locale: Locale): NumberFormat {
        // An explicitly passed bare "ar" gets the same ar_SA mapping as the default-locale path.
        var effectiveLocale = locale
        // same fix in case you explicitly pass in Locale("ar")
        if (effectiveLocale.language == "ar" && effectiveLocale.country.isEmpty()) {
            effectiveLocale = Locale("ar", "SA")
        }
        return NumberFormat.getIntegerInstance(effectiveLocale).apply {
            isGroupingUsed = true
        }
    }
    /**
     * Formats for the given locale and ignores the process default.
     */
    fun formatNumber(number: Int, locale: Locale): String {
        return integerFormatterFor(locale).format(number)
    }
    fun formatNumber(number: Long, locale: Locale): String {
        return integerFormatterFor(locale).format(number)
    }
    // Format numbers without thousands separator for use in inputs or raw display
    fun formatSimpleNumber(number: Int): String {
        // In en_US, 1000 gives "1000", not "1,000".
        return getSimpleNumberFormatter().format(number)
    }

    fun formatSimpleNumber(number: Long): String {
        return getSimpleNumberFormatter().format(number)
    }

    // Format a decimal number according to current locale
    fun formatDecimal(number: Double, decimalPlaces: Int = 2): String {
        // A minimum of 0 drops trailing zeros: 2.0 gives "2", 2.5 gives "2.5", and 2.456 with two
        // places gives "2.46".
        val formatter = getDecimalFormatter().apply {
            minimumFractionDigits = 0 // Don't force decimal places
            maximumFractionDigits = decimalPlaces // Limit decimal places
        }
        val formatted = formatter.format(number)
        Timber.tag("LOCALE_DEBUG")
            .d("formatDecimal - Input: $number, DecimalPlaces: $decimalPlaces, Output: $formatted")
        return formatted
    }

    fun formatDecimal(number: Float, decimalPlaces: Int = 2): String {
        return formatDecimal(number.toDouble(), decimalPlaces)
    }

    // Format a percentage according to current locale
    fun formatPercent(value: Double, decimalPlaces: Int = 0): String {
        // Minimum equals maximum, so the digit count is fixed: 0.5 with one place gives "50.0%".
        val formatter = getPercentFormatter().apply {
            // Set the exact decimal places we want for percentages
            minimumFractionDigits = decimalPlaces
            maximumFractionDigits = decimalPlaces
        }

        return formatter.format(value)
    }

    fun formatPercent(value: Float, decimalPlaces: Int = 0): String {
        return formatPercent(value.toDouble(), decimalPlaces)
    }

    // Format a currency amount according to current locale
    fun formatCurrency(amount: Double): String {
        // Applies the ar_SA mapping, which the overload taking a currency code does not.
        return getCurrencyFormatter().format(amount)
    }

    // Format a currency with a specific currency code

    fun formatCurrency(amount: Double, currencyCode: String): String {
        // Currency.getInstance throws IllegalArgumentException for a code that is not a known ISO
        // 4217 code. The locale still decides symbol position and separators.
        val formatter = NumberFormat.getCurrencyInstance(Locale.getDefault())
        val currency = Currency.getInstance(currencyCode)
        formatter.currency = currency
        return formatter.format(amount)
    }


    // Format a phone number with appropriate grouping based on its length
    fun formatPhoneNumber(phoneNumber: String): String {
        // Remove all non-digit characters first
        val cleaned = phoneNumber.filter { it.isDigit() }

        // Input with no digits, including empty input, is returned unchanged. Char.isDigit also
        // keeps non-ASCII Unicode digits.
        if (cleaned.isEmpty()) return phoneNumber

        // Fewer than ten digits are grouped by threes from the left: "12345" gives "123 45".
        return when {
            // More than ten digits always gets a leading "+", even if the input had none, and the
            // last group may be shorter: "12345678901" gives "+123 456 789 01".
            cleaned.length > 10 -> {
                // International format: "+" followed by groups of three digits
                val builder = StringBuilder("+")
                cleaned.chunked(3).forEachIndexed { index, chunk ->
                    if (index > 0) builder.append(" ")
                    builder.append(chunk)
                }
                builder.toString()
            }

            // "5551234567" gives "555 123 4567".
            cleaned.length == 10 -> {
                // 10-digit: Format as XXX XXX XXXX
                val part1 = cleaned.substring(0, 3)
                val part2 = cleaned.substring(3, 6)
                val part3 = cleaned.substring(6)
                "$part1 $part2 $part3"
            }

            else -> {
                // For all other lengths: group by threes
                cleaned.chunked(3).joinToString(" ")
            }
        }
    }

    // Format a character count together with its maximum
    fun formatCharacterCount(current: Int, max: Int): String {
        // Both sides are ungrouped: 1500 of 2000 gives "1500/2000" in en_US.
        return "${formatSimpleNumber(current)}/${formatSimpleNumber(max)}"
    }

    // Format compact numbers (e.g., "10K" instead of "10,000" for large values)
    fun formatCompactNumber(number: Long): String {
        // Uses one decimal place with any trailing zero dropped: 999 gives "999", 12345 gives
        // "12.3K", 1500 gives "1.5K", and 2000000 gives "2M".
        return when {
            number < 1000L -> formatNumber(number.toInt())
            number < 999_950L -> "${formatDecimal(number / 1000.0, 1)}K"
            number < 999_950_000L -> "${formatDecimal(number / 1_000_000.0, 1)}M"
            else -> "${formatDecimal(number / 1_000_000_000.0, 1)}B"
        }
    }

    // Format a time according to user's locale with proper 12/24-hour format
    fun formatTime(hour: Int, minute: Int): String {
        var locale = Locale.getDefault()
        // If locale is ar but doesn't have a country, use SA instead
        if (locale.language == "ar" && locale.country.isEmpty()) {
            locale = Locale("ar", "SA")
        }

        // HOUR_OF_DAY takes 0-23. Calendar is lenient by default, so hour 25 rolls over and shows
        // as 1. Date and seconds come from the current time, but the SHORT style shows only hours
        // and minutes.
        val calendar = Calendar.getInstance().apply {
            set(Calendar.HOUR_OF_DAY, hour)
            set(Calendar.MINUTE, minute)
        }

        // The SHORT style takes 12- or 24-hour display from the locale, for example a 12-hour
        // clock with AM/PM in en_US.
        val formatter = DateFormat.getTimeInstance(DateFormat.SHORT, locale)
        val formatted = formatter.format(calendar.time)

        Timber.tag("LOCALE_DEBUG").d(
            "formatTime - Hour: $hour, Minute: $minute, " +
                    "Locale: ${locale.language}_${locale.country}, " +
                    "Output: $formatted"
        )

        return formatted
    }

    // Helper method to get current locale
    fun getCurrentLocale(): Locale {
        return Locale.getDefault()
    }

    // Helper method to check if current locale is RTL
    fun isRtlLocale(): Boolean {
        val locale = Locale.getDefault()
        // Decided by the language code alone. Country and script are not checked.
        return locale.language == "ar" || locale.language == "he" ||
                locale.language == "fa" || locale.language == "ur"
    }

    // Get the decimal separator for the current locale
    fun getDecimalSeparator(): Char {
        val locale = Locale.getDefault()
        // Reads the raw default locale, so a bare "ar" is not mapped to ar_SA here, unlike in
        // getLocalizedZero.
        val formatSymbols = DecimalFormat.getInstance(locale) as DecimalFormat
        return formatSymbols.decimalFormatSymbols.decimalSeparator
    }

    // Get the grouping separator for the current locale
    fun getGroupingSeparator(): Char {
        val locale = Locale.getDefault()
        val formatSymbols = DecimalFormat.getInstance(locale) as DecimalFormat
        return formatSymbols.decimalFormatSymbols.groupingSeparator
    }

    // Get the localized zero character (useful for input validation)
    fun getLocalizedZero(): Char {
        var locale = Locale.getDefault()
        // Uses the same ar_SA mapping as the formatters, so the zero matches the digits they
        // output.
        if (locale.language == "ar" && locale.country.isEmpty()) {
            locale = Locale("ar", "SA")
        }
        val formatSymbols = DecimalFormat.getInstance(locale) as DecimalFormat
        return formatSymbols.decimalFormatSymbols.zeroDigit
    }
}
