/*
 * Shows one fragment in R.id.container: the class named by the SCREEN_KEY extra, or
 * ParkUserDetailFragment when it is absent. All the launch extras become that fragment's
 * arguments.
 */
package ru.bratanor.waytaxi

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import ru.bratanor.waytaxi.domain.ui.park_user_detail.ParkUserDetailFragment

class MainActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // Only on a fresh start, because after recreation the fragment manager restores the
        // fragment itself and a second one would be stacked on top.
        if (savedInstanceState == null) {
            val screen = intent.getStringExtra(SCREEN_KEY) ?: ParkUserDetailFragment::class.java.name
            val fragment = supportFragmentManager.fragmentFactory.instantiate(classLoader, screen)
            fragment.arguments = intent.extras
            supportFragmentManager.beginTransaction().replace(R.id.container, fragment).commit()
        }
    }

    companion object {
        const val SCREEN_KEY = "screen"
    }
}
