package ru.bratanor.waytaxi.domain.ui.rental_agreement

import ru.bratanor.waytaxi.domain.ui.banners.BannersHostFragment

/**
 * Adds nothing: shows only the inherited banner carousel.
 */
class RentalAgreementFragment : BannersHostFragment()
