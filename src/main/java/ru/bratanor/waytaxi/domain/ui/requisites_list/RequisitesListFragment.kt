package ru.bratanor.waytaxi.domain.ui.requisites_list

import ru.bratanor.waytaxi.domain.ui.banners.BannersHostFragment

/**
 * Adds nothing: shows only the inherited banner carousel.
 */
class RequisitesListFragment : BannersHostFragment()
