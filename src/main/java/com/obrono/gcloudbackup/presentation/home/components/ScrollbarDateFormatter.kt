package com.obrono.gcloudbackup.presentation.home.components

import com.obrono.gcloudbackup.presentation.home.viewmodel.PhotoDateGroup
import com.obrono.gcloudbackup.util.LocaleFormatterUtil
import java.time.Month
import java.time.format.TextStyle
import java.util.Locale
import timber.log.Timber

/**
 * Date formatter for timeline scrollbar
 * Density rules used for the multi-line display:
 * - Full format (Day + Month + Year) only when BOTH: >50 photos/month AND >10 days/month
 * - Month+Year when moderate density: >30 photos/year AND >3 months/year
 * - YEAR ONLY otherwise
 */
object ScrollbarDateFormatter {

    enum class DateFormat {
        FULL_DATE,      // For high-density months: "August 10" + "2021"
        MONTH_YEAR,     // For medium-density months: "August 2022"
        YEAR_ONLY       // For sparse periods: "2023"
    }

    /**
     * secondaryLine is non-null only for FULL_DATE. The other formats put everything on
     * primaryLine.
     */
    data class DateDisplay(
        val primaryLine: String,
        val secondaryLine: String?,
        val format: DateFormat
    )

    /**
     * Distribution analysis for determining timeline mode
     */
    data class DistributionAnalysis(
        val totalDays: Int,
        val totalMonths: Int,
        val totalYears: Int,
        val timelineMode: TimelineMode
    )

    /**
     * Timeline navigation modes based on photo distribution
     */
    enum class TimelineMode {
        /**
         * Also chosen when there are no photos at all, because analyzeDistribution tests totalDays
         * <= 1 before any other case.
         */
        HIDDEN,   // Only 1 day of photos - no scrollbar needed
        DAYS,     // Single month - navigate by individual days
        MONTHS,   // Single year - navigate by individual months
        YEARS     // Multiple years - navigate by years only
    }

    // Data class to hold calculated photo statistics for a specific date context
    private data class PhotoContext(
        val photosInMonth: Int,
        val daysWithPhotosInMonth: Int,
        val photosInYear: Int,
        val monthsWithPhotosInYear: Int
    )

    /**
     * Formats date for scrollbar as a full date
     *
     * @param year The year being navigated to
     * @param dateString The full date string in format "yyyy/MM/dd"
     * @param photoGroups All photo groups
     * @return Formatted full date, the year if the date string is empty, or the date string if it can't be parsed
     */
    fun formatDateForScrollbar(
        year: String,
        dateString: String,
        photoGroups: Map<String, List<PhotoDateGroup>>
    ): String {
        /**
         * An empty dateString returns year exactly as given, without the locale number formatting
         * used on the parsed path.
         */
        if (dateString.isEmpty()) return year

        // Parse the date string (format: "2021/08/10")
        val parts = dateString.split("/")
        /**
         * Any input that is not exactly three slash-separated parts is returned unchanged rather
         * than partly formatted.
         */
        if (parts.size != 3) return dateString

        val monthStr = parts[1]
        val dayStr = parts[2]
        /**
         * Only numeric parsing is checked here. A month outside 1..12 still gets through, and
         * getMonthName then prints it as a number.
         */
        val month = monthStr.toIntOrNull() ?: return dateString
        val day = dayStr.toIntOrNull() ?: return dateString

        /**
         * Day and month come from dateString, but the year shown is the year argument. The first
         * segment of dateString is never read, and photoGroups does not change the result.
         */
        return formatFullDate(month, day, year)
    }

    /**
     * Formats date components separately for multi-line display (2-line layout)
     *
     * @param dateString The full date string in format "yyyy/MM/dd"
     * @param photoGroups All photo groups for analyzing distribution
     * @return Formatted date display with components separated for multi-line layout
     */
    fun formatDateComponents(
        year: String,
        dateString: String,
        photoGroups: Map<String, List<PhotoDateGroup>>
    ): DateDisplay {
        // Unlike the low-density branch below, these early returns put the raw year string on
        // primaryLine without locale number formatting.
        if (dateString.isEmpty()) return DateDisplay(year, null, DateFormat.YEAR_ONLY)

        // Parse the date string (format: "2021/08/10")
        val parts = dateString.split("/")
        if (parts.size != 3) return DateDisplay(year, null, DateFormat.YEAR_ONLY)

        val monthStr = parts[1]
        val dayStr = parts[2]
        val month = monthStr.toIntOrNull() ?: return DateDisplay(year, null, DateFormat.YEAR_ONLY)
        val day = dayStr.toIntOrNull() ?: return DateDisplay(year, null, DateFormat.YEAR_ONLY)

        // Analyze photo density and distribution for this context
        val photoContext = analyzePhotoContext(year, month, photoGroups)
        // A non-numeric year shows as 0 in every branch below, because each uses
        // year.toIntOrNull() ?: 0.
        val monthName = getMonthName(month)

        // Apply density-based formatting rules with component separation
        return if (photoContext.photosInMonth > Thresholds.HIGH_DENSITY_PHOTOS_PER_MONTH &&
            photoContext.daysWithPhotosInMonth > Thresholds.HIGH_DENSITY_DAYS_PER_MONTH
        ) {
            // High density: "August 10" + "2021"
            DateDisplay(
                primaryLine = "$monthName ${LocaleFormatterUtil.formatSimpleNumber(day)}",
                secondaryLine = LocaleFormatterUtil.formatSimpleNumber(year.toIntOrNull() ?: 0),
                format = DateFormat.FULL_DATE
            )
        } else if (photoContext.photosInYear > Thresholds.MEDIUM_DENSITY_PHOTOS_PER_YEAR &&
            photoContext.monthsWithPhotosInYear > Thresholds.MEDIUM_DENSITY_MONTHS_PER_YEAR
        ) {
            // Medium density: "August 2022"
            DateDisplay(
                primaryLine = "$monthName ${LocaleFormatterUtil.formatSimpleNumber(year.toIntOrNull() ?: 0)}",
                secondaryLine = null,
                format = DateFormat.MONTH_YEAR
            )
        } else {
            // Low density: "2023"
            DateDisplay(
                primaryLine = LocaleFormatterUtil.formatSimpleNumber(year.toIntOrNull() ?: 0),
                secondaryLine = null,
                format = DateFormat.YEAR_ONLY
            )
        }
    }

    /**
     * Analyzes photo context for the given year/month combination
     */
    private fun analyzePhotoContext(
        year: String,
        month: Int,
        photoGroups: Map<String, List<PhotoDateGroup>>
    ): PhotoContext {
        // A year missing from the map gives all-zero counts, so the caller falls through to
        // YEAR_ONLY.
        val yearGroups = photoGroups[year] ?: emptyList()
        // For year "2021" and month 8 this is "2021/08/". The padding and the trailing slash match
        // only the month segment of "yyyy/MM/dd" strings.
        val monthPrefix = "$year/${month.toString().padStart(2, '0')}/"

        // Photos and days in the specific month
        val monthGroups = yearGroups.filter { it.dateString.startsWith(monthPrefix) }
        val photosInMonth = monthGroups.sumOf { it.photos.size }
        // Each group counts as one day, so two groups with the same date both count.
        val daysWithPhotosInMonth = monthGroups.size

        // Photos and months in the entire year
        val photosInYear = yearGroups.sumOf { it.photos.size }
        // Counts distinct month segment strings, so "8" and "08" would count separately. Groups
        // with fewer than two segments are skipped.
        val monthsWithPhotosInYear = yearGroups.mapNotNull { group ->
            val parts = group.dateString.split("/")
            if (parts.size >= 2) parts[1] else null
        }.distinct().size

        return PhotoContext(photosInMonth, daysWithPhotosInMonth, photosInYear, monthsWithPhotosInYear)
    }

    /**
     * Format as "August 10, 2021"
     */
    private fun formatFullDate(month: Int, day: Int, year: String): String {
        val monthName = getMonthName(month)
        // A non-numeric year is formatted as 0.
        return "$monthName ${LocaleFormatterUtil.formatSimpleNumber(day)}, ${LocaleFormatterUtil.formatSimpleNumber(year.toIntOrNull() ?: 0)}"
    }

    /**
     * Format as "August 2022"
     */
    private fun formatMonthYear(month: Int, year: String): String {
        val monthName = getMonthName(month)
        return "$monthName ${LocaleFormatterUtil.formatSimpleNumber(year.toIntOrNull() ?: 0)}"
    }

    /**
     * Gets the full month name for a given month number
     */
    private fun getMonthName(month: Int): String {
        return try {
            // Month.of throws for values outside 1..12. The catch then returns the plain number,
            // so formatting never fails.
            val monthObj = Month.of(month)
            // Month names follow the default locale at call time, so the label changes with the
            // device language.
            val locale = Locale.getDefault()
            monthObj.getDisplayName(TextStyle.FULL, locale)
        } catch (e: Exception) {
            Timber.e(e, "Error getting month name for month $month")
            month.toString()
        }
    }

    /**
     * Analyzes the photo distribution to determine the optimal timeline mode.
     * 
     * Implementation follows the waterfall logic:
     * 1. Hidden: Single day with photos (totalDays <= 1)
     * 2. Days: Same month spanning multiple days (totalMonths == 1 && totalDays > 1)  
     * 3. Months: Same year spanning multiple months (totalYears == 1 && totalMonths > 1)
     * 4. Years: Multiple years (totalYears > 1)
     */
    fun analyzeDistribution(photoGroups: Map<String, List<PhotoDateGroup>>): DistributionAnalysis {
        Timber.tag("AdaptiveScrollbar").d("========== ANALYZER START ==========")
        Timber.tag("AdaptiveScrollbar").d("Analyzing ${photoGroups.size} year groups")
        
        // Counts map keys, including years whose list is empty.
        val totalYears = photoGroups.keys.size
        Timber.tag("AdaptiveScrollbar").d("Total unique years: $totalYears")
        Timber.tag("AdaptiveScrollbar").d("Years: ${photoGroups.keys.sorted()}")
        
        // Calculate totalMonths (unique month/year combinations)
        val uniqueMonthYears = mutableSetOf<String>()
        photoGroups.forEach { (year, dateGroups) ->
            Timber.tag("AdaptiveScrollbar").d("  Year $year has ${dateGroups.size} date groups")
            dateGroups.forEach { dateGroup ->
                val date = dateGroup.date
                // Months are keyed from each group's date value, for example "2021/08", not from
                // the map key or dateString.
                uniqueMonthYears.add("${date.year}/${date.monthValue.toString().padStart(2, '0')}")
            }
        }
        val totalMonths = uniqueMonthYears.size
        Timber.tag("AdaptiveScrollbar").d("Total unique months: $totalMonths")
        Timber.tag("AdaptiveScrollbar").d("Months: ${uniqueMonthYears.sorted()}")
        
        // Calculate totalDays (total number of date groups)
        val totalDays = photoGroups.values.sumOf { it.size }
        // totalDays is the number of date groups across all years.
        Timber.tag("AdaptiveScrollbar").d("Total unique days: $totalDays")
        
        Timber.tag("AdaptiveScrollbar").d("--- MODE DECISION ---")
        // Order matters. Empty input gives HIDDEN first, and the single-month test runs before the
        // year test, so one month always gives DAYS.
        val timelineMode = when {
            // Case 1 (Hidden): If photos exist on a single day
            totalDays <= 1 -> {
                Timber.tag("AdaptiveScrollbar").d("✓ CASE 1: totalDays=$totalDays <= 1")
                Timber.tag("AdaptiveScrollbar").d("RESULT: TimelineMode.HIDDEN")
                TimelineMode.HIDDEN
            }
            // Case 2 (Days): If all photos are in a single month but span multiple days
            totalMonths == 1 && totalDays > 1 -> {
                Timber.tag("AdaptiveScrollbar").d("✓ CASE 2: totalMonths=$totalMonths == 1 && totalDays=$totalDays > 1")
                Timber.tag("AdaptiveScrollbar").d("RESULT: TimelineMode.DAYS")
                TimelineMode.DAYS
            }
            // Case 3 (Months): If all photos are in a single year but span multiple months
            totalYears == 1 && totalMonths > 1 -> {
                Timber.tag("AdaptiveScrollbar").d("✓ CASE 3: totalYears=$totalYears == 1 && totalMonths=$totalMonths > 1")
                Timber.tag("AdaptiveScrollbar").d("RESULT: TimelineMode.MONTHS")
                TimelineMode.MONTHS
            }
            // Case 4 (Years): If photos span multiple years
            totalYears > 1 -> {
                Timber.tag("AdaptiveScrollbar").d("✓ CASE 4: totalYears=$totalYears > 1")
                Timber.tag("AdaptiveScrollbar").d("RESULT: TimelineMode.YEARS")
                TimelineMode.YEARS
            }
            // Fallback: Default to years mode (should not normally reach here with valid data)
            else -> {
                Timber.tag("AdaptiveScrollbar").d("✓ DEFAULT CASE")
                Timber.tag("AdaptiveScrollbar").d("  totalYears=$totalYears, totalMonths=$totalMonths, totalDays=$totalDays")
                Timber.tag("AdaptiveScrollbar").d("RESULT: TimelineMode.YEARS (default)")
                TimelineMode.YEARS
            }
        }
        
        Timber.tag("AdaptiveScrollbar").d("========== ANALYZER END: $timelineMode ==========")
        
        return DistributionAnalysis(
            totalDays = totalDays,
            totalMonths = totalMonths,
            totalYears = totalYears,
            timelineMode = timelineMode
        )
    }

    // Thresholds
    private object Thresholds {
        /**
         * Comparisons are strict. FULL_DATE needs at least 51 photos over at least 11 day groups
         * in the month. MONTH_YEAR needs at least 31 photos in at least 4 distinct months of the
         * year.
         */
        const val HIGH_DENSITY_PHOTOS_PER_MONTH = 50
        const val HIGH_DENSITY_DAYS_PER_MONTH = 10
        const val MEDIUM_DENSITY_PHOTOS_PER_YEAR = 30
        const val MEDIUM_DENSITY_MONTHS_PER_YEAR = 3
    }
}
