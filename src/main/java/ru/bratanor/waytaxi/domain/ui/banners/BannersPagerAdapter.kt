/*
 * Supplies ViewPager2 pages, each a BannerItemFragment built from the banner at that index.
 */
package ru.bratanor.waytaxi.domain.ui.banners

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

import ru.bratanor.waytaxi.data.remote.models.Banner

class BannersPagerAdapter(
    private val itemCount: Int,
    private val banners: List<Banner>,
    fragment: Fragment
) : FragmentStateAdapter(fragment) {
    /**
     * itemCount must not exceed banners.size, because createFragment indexes the list directly.
     */
    override fun getItemCount(): Int = itemCount

    override fun createFragment(position: Int): BannerItemFragment {
        return BannerItemFragment.newInstance(position, banners[position])
    }
}
