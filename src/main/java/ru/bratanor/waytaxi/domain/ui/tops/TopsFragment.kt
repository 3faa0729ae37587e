package ru.bratanor.waytaxi.domain.ui.tops

import ru.bratanor.waytaxi.domain.ui.banners.BannersHostFragment

/**
 * Adds nothing: shows only the inherited banner carousel.
 */
class TopsFragment : BannersHostFragment()
