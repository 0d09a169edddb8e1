package com.dorrero.guard.core.branding

/**
 * Tenant branding from bootstrap. Every field defaults to null, so an absent branding block gives
 * an empty TenantBranding.
 */
data class TenantBranding(
    val companyName: String? = null,
    val tradingName: String? = null,
    val logoUrl: String? = null,
    val faviconUrl: String? = null,
    val primaryColor: String? = null,
    val secondaryColor: String? = null,
    val supportEmail: String? = null,
    val supportPhone: String? = null,
    val websiteUrl: String? = null,
) {
    /**
     * The trading name, else the company name; null when both are missing or blank, so callers
     * choose their own fallback.
     */
    val displayName: String?
        get() = tradingName?.takeIf { it.isNotBlank() } ?: companyName?.takeIf { it.isNotBlank() }
}
