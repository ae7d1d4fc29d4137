/*
 * The single activity wraps its base context in the stored language, then hands the whole UI to
 * the Compose navigation graph. The locale is set in attachBaseContext, which runs before
 * onCreate, so every string the graph resolves already uses that language.
 */
package com.renlalio.anzhuangbao

import android.content.Context
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.navigation.compose.rememberNavController
import com.renlalio.anzhuangbao.core.util.LocaleManager
import com.renlalio.anzhuangbao.ui.navigation.AppNavGraph
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint(ComponentActivity::class)
class MainActivity : Hilt_MainActivity() {

    // The stored language applies to every start and to the screen recreated after a change.
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LocaleManager.applyLanguage(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            AppNavGraph(rememberNavController())
        }
    }
}
