package ru.bratanor.waytaxi.domain.ui.park_user_detail

import ru.bratanor.waytaxi.domain.ui.banners.BannersHostFragment

/**
 * Adds only the carousel; MainActivity opens it when no screen extra is given.
 */
class ParkUserDetailFragment : BannersHostFragment()
