package ru.bratanor.waytaxi.domain.ui.news_list

import ru.bratanor.waytaxi.domain.ui.banners.BannersHostFragment

/**
 * Adds nothing: shows only the inherited banner carousel.
 */
class NewsListFragment : BannersHostFragment()
