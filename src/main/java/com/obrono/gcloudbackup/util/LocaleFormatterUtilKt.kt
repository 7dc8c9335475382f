/*
 * Extension functions that forward numbers to LocaleFormatterUtil, so every result follows the
 * default locale read at call time; the JvmName sets the class name Java callers use.
 */
@file:JvmName("LocaleFormatterUtilKt")

package com.obrono.gcloudbackup.util

fun Int.toLocaleString(): String = LocaleFormatterUtil.formatNumber(this)

fun Long.toLocaleString(): String = LocaleFormatterUtil.formatNumber(this)

fun Double.toLocaleString(decimalPlaces: Int = 2): String =
    LocaleFormatterUtil.formatDecimal(this, decimalPlaces)

fun Float.toLocaleString(decimalPlaces: Int = 2): String =
    LocaleFormatterUtil.formatDecimal(this, decimalPlaces)

/**
 * The value is a fraction: 0.25 gives 25% in English locales.
 */
fun Double.toPercentString(decimalPlaces: Int = 0): String =
    LocaleFormatterUtil.formatPercent(this, decimalPlaces)

fun Float.toPercentString(decimalPlaces: Int = 0): String =
    LocaleFormatterUtil.formatPercent(this, decimalPlaces)

fun Double.toCurrencyString(): String = LocaleFormatterUtil.formatCurrency(this)

fun Double.toCurrencyString(currencyCode: String): String =
    LocaleFormatterUtil.formatCurrency(this, currencyCode)

/**
 * 999_950 gives "1M", since 0.99995 rounds to 1.
 */
fun Long.toCompactString(): String = LocaleFormatterUtil.formatCompactNumber(this)
