package ru.bratanor.waytaxi.domain.ui.request_payout

import ru.bratanor.waytaxi.domain.ui.banners.BannersHostFragment

/**
 * Adds nothing: shows only the inherited banner carousel.
 */
class RequestPayoutFragment : BannersHostFragment()
