/*
 * Adds nothing to BannersHostFragment: shows the banner pager as is.
 */
package ru.bratanor.waytaxi.domain.ui.chats_list

import ru.bratanor.waytaxi.domain.ui.banners.BannersHostFragment

class ChatsListFragment : BannersHostFragment()
