/*
 * Entry activity: it turns on edge-to-edge drawing, then shows the app screen inside the theme on
 * a full-size parchment surface, backed by a PindouViewModel. When the launching intent carries a
 * manifest URL, a launched effect waits until the view model's update check is no longer running
 * and then starts a second check against that URL.
 */
package com.brasatro.app

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Surface
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.lifecycle.viewmodel.compose.viewModel
import com.brasatro.app.ui.BrasaTroScreen
import com.brasatro.app.ui.PindouViewModel
import com.brasatro.app.ui.theme.Theme
import com.brasatro.app.ui.theme.ParchmentBg as parchmentBg
import kotlinx.coroutines.flow.first

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        // Optional manifest URL from the launching intent; when present an update check runs at start
        val testManifestUrl = intent?.getStringExtra("test_update_manifest_url")
        setContent {
            Theme {
                Surface(modifier = Modifier.fillMaxSize(), color = parchmentBg) {
                    // viewModel() gives back the same instance across recompositions and
                    // configuration changes of this activity.
                    val vm: PindouViewModel = viewModel()

                    // The effect is keyed on the URL read once in onCreate, so it starts when the
                    // content first enters composition.
                    LaunchedEffect(testManifestUrl) {
                        if (!testManifestUrl.isNullOrBlank()) {
                            // checkForUpdate returns at once while the start-up check still runs.
                            vm.uiState.first { !it.isCheckingUpdate }
                            vm.checkForUpdate(true, testManifestUrl)
                        }
                    }
                    BrasaTroScreen(vm)
                }
            }
        }
    }
}
