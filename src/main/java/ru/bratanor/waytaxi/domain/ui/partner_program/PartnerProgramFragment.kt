package ru.bratanor.waytaxi.domain.ui.partner_program

import ru.bratanor.waytaxi.domain.ui.banners.BannersHostFragment

/**
 * Adds nothing: shows only the inherited banner carousel.
 */
class PartnerProgramFragment : BannersHostFragment()
